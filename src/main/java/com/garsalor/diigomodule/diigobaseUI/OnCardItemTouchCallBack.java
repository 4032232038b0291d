/*
 * Callbacks for a card list: click and long click with holder and position, and a selection index
 * looked up by id.
 */
package com.garsalor.diigomodule.diigobaseUI;

import com.garsalor.diigobase.widget.recyclerview.BaseViewHolder;

public interface OnCardItemTouchCallBack {

    void onItemLongClick(BaseViewHolder viewHolder, int position);

    void onItemClick(BaseViewHolder holder, int position);

    Integer getSelectIndex(Long id);
}
