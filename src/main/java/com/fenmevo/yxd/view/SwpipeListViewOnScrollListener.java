package com.fenmevo.yxd.view;

import android.view.View;
import android.widget.AbsListView;

import com.fenmevo.yxd.view.listview.RefreshLayout;

/**
 * Scroll listener of a ListView inside a RefreshLayout: pull-to-refresh is allowed only while the
 * list is at its top, and reaching the last row asks the layout for the next page.
 */
public class SwpipeListViewOnScrollListener implements AbsListView.OnScrollListener {

    private final RefreshLayout refreshLayout;

    public SwpipeListViewOnScrollListener(RefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        View first = view.getChildAt(0);
        refreshLayout.setEnabled(firstVisibleItem == 0 && (first == null || first.getTop() >= view.getPaddingTop()));
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            refreshLayout.loadMore();
        }
    }
}
