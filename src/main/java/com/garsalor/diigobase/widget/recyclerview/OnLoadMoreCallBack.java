/*
 * Contract for a listener that is asked to fetch the next page.
 */
package com.garsalor.diigobase.widget.recyclerview;

/**
 * 加载更多回调接口
 */

public interface OnLoadMoreCallBack {

    public void loadMore();

}
