/*
 * A TextView subclass that only passes its two constructors through to TextView and adds nothing
 * more.
 */
package com.fenmevo.yxd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class IconFontTextView extends TextView {
    public IconFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public IconFontTextView(Context context) {
        super(context);
    }
}
