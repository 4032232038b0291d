package com.garsalor.diigobase.widget.recyclerview;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 加载更多工具类
 */

public class InfiniteScrollListener extends RecyclerView.OnScrollListener {

    //The minimum amount of items to have below your current scroll position before loading more.
    public static final int VISIBLE_THRESHOLD = 5;
    /**
     * Vertical lists only: the position checks below go through this manager, not through the
     * RecyclerView passed to onScrolled.
     */
    private LinearLayoutManager layoutManager;

    private boolean isLoading = false;

    private OnLoadMoreCallBack loadMoreCallBack;

    private boolean isCanLoadMore = true;

    public InfiniteScrollListener(@NonNull LinearLayoutManager layoutManager, OnLoadMoreCallBack callBack) {
        this.layoutManager = layoutManager;
        this.loadMoreCallBack = callBack;
    }

    /**
     * Nothing here sets isLoading, so loadMore fires on every downward scroll inside the threshold
     * until the caller calls isLoadData(true).
     */
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        if (!isCanLoadMore) return;

        if (dy > 0 && !isLoading) {//dy<0 means scroll up. dy>0 means scroll down

            int totalItemCount = layoutManager.getItemCount();//The total number of items in the adapter
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();//The adapter position of the last visible view.

            // With 20 items and position 15 as the last one visible, 20 <= 15 + 5, so more are
            // loaded.
            if (totalItemCount <= (lastVisibleItem + VISIBLE_THRESHOLD)) {
                if (loadMoreCallBack != null) {
                    loadMoreCallBack.loadMore();
                }
            }
        }
    }

    public void isLoadData(boolean isLoading) {
        this.isLoading = isLoading;
    }

    /**
     * Passing false stops all further loadMore calls until it is set back to true.
     */
    public void setCanLoadMore(boolean canLoadMore) {
        isCanLoadMore = canLoadMore;
    }
}
