package com.fenmevo.yxd.view;

import android.content.Context;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmevo.yxd.R;

import java.util.LinkedList;

public class LevelNavigateView extends LinearLayout {
  private final static int                  BLUE_COLOR           = Color.parseColor("#3585FF");//蓝色
  private final static int                  GREY_COLOR            =  Color.parseColor("#868686");//灰色

  public     TextView pathTextView;
  public LevelNavigateView(Context context) {
    super(context);
  }
  /**
   * Only this constructor inflates the layout; with the one-argument constructor pathTextView
   * stays null.
   */
  public LevelNavigateView(final Context context, AttributeSet attrs) {
    super(context, attrs);

    View view = LayoutInflater.from(context).inflate(R.layout.level_navigate_view,
      this, true);
    HorizontalScrollView pathScrollView = (HorizontalScrollView) view.findViewById(R.id.path_hs);

    pathTextView = (TextView) view.findViewById(R.id.path_tv);
    // LinkMovementMethod lets clickable spans in the path text react to taps.
    pathTextView.setMovementMethod(LinkMovementMethod.getInstance());
    pathTextView.setOnLongClickListener(new OnLongClickListener() {

      @Override
      public boolean onLongClick(View v) {
        // Returning true consumes long presses, so no selection or context menu opens on the path
        // text.
        return true;
      }
    });


    new LinkedList<>();
  }

  public void setOnItemClickListener(ItemClickListener itemClickListener) {

  }

  public static interface ItemClickListener {
  }

}
