package com.fenmevo.yxd.view.creatpdf;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The Fresco image view the PDF image screens build on; it loads the image of setImageURI through
 * Fresco's image pipeline.
 */
public class FrescoView extends SimpleDraweeView {

  public FrescoView(Context context) {
    super(context);
  }

  public FrescoView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
