package com.garsalor.diigobase.widget.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.garsalor.diigobase.util.LogUtil;

/**
 * A LinearLayoutManager that survives a layout pass run while the adapter's data changed without
 * a notify (RecyclerView then throws IndexOutOfBoundsException); the next pass lays out again.
 */
public class DLinearLayoutManager extends LinearLayoutManager {

    public DLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            LogUtil.e("DLinearLayoutManager", e.getMessage());
        }
    }
}
