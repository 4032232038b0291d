package com.garsalor.diigobase.widget.recyclerview;

/**
 * 滚动状态改变回调接口
 */

public interface OnScrollStateChangeCallback {

    /**
     * @param newState 新的状态
     */
    void onScrollStateChange(int newState);
}
