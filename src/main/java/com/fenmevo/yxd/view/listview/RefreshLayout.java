package com.fenmevo.yxd.view.listview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * The app's pull-to-refresh container used in the home page layouts. Lists that page also load
 * more at their end: SwpipeListViewOnScrollListener calls loadMore when the last row shows, which
 * asks the OnLoadListener once until setLoading(false) says the page arrived.
 */
public class RefreshLayout extends SwipeRefreshLayout {

    public RefreshLayout(Context context) {
        super(context);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private OnLoadListener onLoadListener;
    private boolean loading;

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }

    /** Asks for the next page unless one is being loaded or a refresh runs. */
    public void loadMore() {
        if (onLoadListener != null && !loading && !isRefreshing()) {
            loading = true;
            onLoadListener.onLoad();
        }
    }

    public interface OnLoadListener {
        void onLoad();
    }
}
