package com.garsalor.diigobase.widget.recyclerview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls loadMore when a downward scroll brings the end of the list near, for linear and grid
 * lists. The owner sets isLoading while a page loads and isLoadFinish once no pages are left. If
 * the callback also implements OnScrollStateChangeCallback it gets every scroll state change.
 */
public class OnScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Items left below the last visible one when the next page is asked for.
     */
    public static final int VISIBLE_THRESHOLD = 2;

    public boolean isLoading;
    public boolean isLoadFinish;

    private OnLoadMoreCallBack loadMoreCallBack;

    public OnScrollListener(OnLoadMoreCallBack callBack) {
        this.loadMoreCallBack = callBack;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (loadMoreCallBack instanceof OnScrollStateChangeCallback) {
            ((OnScrollStateChangeCallback) loadMoreCallBack).onScrollStateChange(newState);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy <= 0 || isLoading || isLoadFinish || loadMoreCallBack == null) {
            return;
        }
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) lm;
            int totalItemCount = layoutManager.getItemCount();
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            if (lastVisibleItem + VISIBLE_THRESHOLD >= totalItemCount - 1) {
                loadMoreCallBack.loadMore();
            }
        }
    }
}
