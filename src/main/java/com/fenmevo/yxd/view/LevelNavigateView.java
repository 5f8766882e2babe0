/*
 * A breadcrumb bar that inflates a layout holding a path TextView and keeps an ordered list of
 * levels, each an id with a name. initRoot, append and backParent edit that list, and each one
 * calls showPath, which rebuilds the whole text as spans. Tapping an earlier level trims the list
 * back to that level, redraws the path and reports to the listener.
 */
package com.fenmevo.yxd.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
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
  public LevelNavigateView(final Context context, AttributeSet attrs) {
    super(context, attrs);

    View view = LayoutInflater.from(context).inflate(R.layout.level_navigate_view,
      this, true);
    HorizontalScrollView pathScrollView = view.findViewById(R.id.path_hs);

    pathTextView = view.findViewById(R.id.path_tv);
    // LinkMovementMethod is what lets the ClickableSpan set in showPath receive taps.
    pathTextView.setMovementMethod(LinkMovementMethod.getInstance());
    // Returning true consumes long presses, so nothing else reacts to them.
    pathTextView.setOnLongClickListener(new OnLongClickListener() {

      @Override
      public boolean onLongClick(View v) {
        return true;
      }
    });


    levels = new LinkedList<>();
  }

  private LinkedList<Level> levels;
  private OnItemClickListener itemClickListener;

  private static class Level {
    final long id;
    final String name;

    Level(long id, String name) {
      this.id = id;
      this.name = name;
    }
  }

  public void setOnItemClickListener(OnItemClickListener itemClickListener) {
    this.itemClickListener = itemClickListener;
  }

  /** Starts the path again with only the root level. */
  public void initRoot(String name) {
    // The root always gets id 0.
    levels.clear();
    levels.add(new Level(0, name));
    showPath();
  }

  /** Adds a level at the end of the path. */
  public void append(int id, String name) {
    levels.add(new Level(id, name));
    showPath();
  }

  /** Drops the last level. */
  public void backParent() {
    // The root level is never removed; with only the root present this does nothing.
    if (levels.size() > 1) {
      levels.removeLast();
      showPath();
    }
  }

  /**
   * Shows "root > a > b": the last level grey, the ones before it blue and clickable. A click on
   * a level drops the levels after it and tells the listener the level's id and how many levels
   * were dropped.
   */
  private void showPath() {
    SpannableStringBuilder path = new SpannableStringBuilder();
    for (int i = 0; i < levels.size(); i++) {
      // This is a final copy of the loop index for the click callback to capture.
      final int index = i;
      int start = path.length();
      path.append(levels.get(i).name);
      if (i < levels.size() - 1) {
        path.setSpan(new ClickableSpan() {
          @Override
          public void onClick(View widget) {
            // The dropped count is taken before trimming. With root, a, b, c (size 4), tapping a
            // (index 1) gives 4 - 1 - 1 = 2, the loop removes c and b, and the listener receives
            // a's id and 2.
            int dropped = levels.size() - 1 - index;
            while (levels.size() > index + 1) {
              levels.removeLast();
            }
            showPath();
            if (itemClickListener != null) {
              // The listener runs after showPath, so the shown path is already trimmed when it is
              // called.
              itemClickListener.onClick(levels.get(index).id, dropped);
            }
          }

          @Override
          public void updateDrawState(TextPaint ds) {
            // Overriding without calling super sets only the colour, so the link keeps no default
            // underline.
            ds.setColor(BLUE_COLOR);
          }
        }, start, path.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The separator is appended after the span ends, so it is not clickable.
        path.append(" > ");
      } else {
        // The last level is the current one, so it gets a plain grey span with no click.
        path.setSpan(new ForegroundColorSpan(GREY_COLOR), start, path.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
    }
    pathTextView.setText(path);
  }

  public static interface OnItemClickListener {
    /**
     * The second argument receives the number of dropped levels, not the index of the level.
     */
    void onClick(long id, int position);
  }

}
