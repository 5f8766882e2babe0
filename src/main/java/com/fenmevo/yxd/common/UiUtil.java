package com.fenmevo.yxd.common;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Placeholder views for lists: one while loading, one when there is nothing to show. The views
 * fill the given parent's size and are not attached to it.
 */
public class UiUtil {

    public static View getLoadingView(Context context, ViewGroup parent) {
        LinearLayout layout = newContainer(context, parent);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText("正在加载…");
        layout.addView(text);
        return layout;
    }

    public static View getEmptyView(Context context, ViewGroup parent) {
        LinearLayout layout = newContainer(context, parent);
        TextView text = new TextView(context);
        text.setText("暂无文档");
        layout.addView(text);
        return layout;
    }

    private static LinearLayout newContainer(Context context, ViewGroup parent) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                parent.getHeight() > 0 ? parent.getHeight() : ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }
}
