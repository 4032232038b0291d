/*
 * Receives taps and long presses on list rows, along with the row's holder and bound position.
 */
package com.garsalor.android.adapter;

import com.garsalor.diigobase.widget.recyclerview.BaseViewHolder;

public interface OnCardItemTouchCallBack {
    void onItemClick(BaseViewHolder holder, int position);

    void onItemLongClick(BaseViewHolder holder, int position);

}
