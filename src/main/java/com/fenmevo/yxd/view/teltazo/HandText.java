package com.fenmevo.yxd.view.teltazo;

import android.graphics.Color;
import android.graphics.Path;

import app.teltazo.sign.widget.colordialog.DefaultTextStyle;

/** 
 * 手写文字类，包含笔触和颜色
 */
public class HandText {
	
	public enum TextType {
		NORMAL(0),
		BLUR(1),
		EMBOSS(2);
		
		public final int native_int;
		
		TextType(int v) {
			native_int = v;
		}
	}
	
	public static Path sharedPath = new Path();
	
	public Path path;
	public int  color;
	public HandText() {
		DefaultTextStyle style = DefaultTextStyle.INSTANCE;
		// Each instance owns its own Path, so a stroke added through one stays in that one.
		path = new Path();
		color = Color.BLACK;
		TextType type = TextType.NORMAL;
	}
}
