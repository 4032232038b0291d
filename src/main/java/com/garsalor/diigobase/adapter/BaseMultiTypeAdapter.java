/*
 * Works like the single-layout base adapter, but lets a subclass map each position to its own view
 * type and layout while still appending one loading row when isLoadMore is set. getItemViewType
 * asks itemType for real positions and returns ITEM_TYPE_PROGRESS for the extra last slot.
 * onCreateViewHolder then finds the type's index in itemTypeIds and inflates the layout at the
 * same index of itemLayoutResourceIds. Binding and counting skip the loading row, so subclasses
 * only handle real positions.
 */
package com.garsalor.diigobase.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garsalor.diigobase.R;
import com.garsalor.diigobase.util.ToastUtil;
import com.garsalor.diigobase.widget.recyclerview.BaseViewHolder;

/**
 * 基类适配器
 * 1、自动添加加载布局
 * 2、连接点击事件|长按事件
 * 3、屏蔽加载布局，只需关注实际item的获取和绑定即可
 * 4、支持多类型的Item布局 -> {@link #itemLayoutResourceIds()}
 */
public abstract class BaseMultiTypeAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    protected Context mContext;

    /**
     * Only holders created after a listener is set get that listener wired; earlier holders keep
     * what they had.
     */
    private OnItemClickListener mItemClickListener;
    private OnItemLongClickListener mItemLongClickListener;

    //Load More
    public boolean isLoadMore = false;

    //Item type
    public static final int ITEM_TYPE_NORMAL = 1;
    public static final int ITEM_TYPE_PROGRESS = 2;

    //===================================== Must be override
    //
    //              BEGIN
    //
    //=====================================

    public abstract BaseViewHolder createHolder(View itemView, int itemType);

    /**
     * Parallel to itemLayoutResourceIds: the type at index i uses the layout at index i, so both
     * arrays need matching order and length.
     */
    protected abstract int[] itemTypeIds();

    protected abstract int[] itemLayoutResourceIds();

    /**
     * Only asked about real positions; a value equal to ITEM_TYPE_PROGRESS would be given the
     * loading layout and no click listeners, so real types need other numbers.
     */
    protected abstract int itemType(int position);

    protected abstract int itemCount();

    protected abstract void bindHolder(final BaseViewHolder holder, int position);

    //===================================== END =======================

    public BaseMultiTypeAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder = null;
        // The loading row is handled first, so its type never goes through the lookup below.
        if (viewType == ITEM_TYPE_PROGRESS) {
            //Create item view
            final View loadMoreView = LayoutInflater.from(mContext).inflate(R.layout.layout_load_more_item, parent, false);
            viewHolder = createHolder(loadMoreView, viewType);

        } else {
            // Starts at 0, so a viewType missing from itemTypeIds falls back to the first layout;
            // the loop never stops early, so with duplicate ids the last match wins. With ids {10,
            // 20} and layouts {A, B}, viewType 20 leaves index 1 and inflates B.
            int targetTypePos = 0;
            for (int i = 0; i < itemTypeIds().length; i++) {
                if (itemTypeIds()[i] == viewType) {
                    targetTypePos = i;
                }
            }

            //Create item view
            final View view = LayoutInflater.from(mContext).inflate(itemLayoutResourceIds()[targetTypePos], parent, false);

            //Create viewHolder
            viewHolder = createHolder(view, viewType);

            //Register click listener
            if (mItemClickListener != null) {
                // The holder is captured so the listener reads getLayoutPosition when clicked, not
                // the position at creation.
                final BaseViewHolder viewHolder1 = viewHolder;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mItemClickListener.onItemClick(view, viewHolder1.getLayoutPosition());
                    }
                });
            }

            //Register long click listener
            if (mItemLongClickListener != null) {
                final BaseViewHolder viewHolder1 = viewHolder;
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        mItemLongClickListener.onItemLongClick(view, viewHolder1.getLayoutPosition());
                        // Consumes the long press so no click follows it.
                        return true;
                    }
                });
            }

        }

        return viewHolder;
    }

    /**
     * Skips only the loading row. With 3 real items and isLoadMore true, the count is 4 and
     * positions 0 to 2 bind; without loading, the count is 3 and all three bind.
     */
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        //Binding View Must Before the bottom view
        if (position < getItemCount() - 1) {
            bindHolder(holder, position);

        } else if (!isLoadMore && position == getItemCount() - 1) {
            bindHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        if (isLoadMore) {
            return itemCount() + 1;//加载更多数据
        } else {
            return itemCount();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The progress check runs first, so itemType is never asked about the extra slot at index
        // itemCount().
        if (isLoadMore && position == getItemCount() - 1) {
            return ITEM_TYPE_PROGRESS;
        } else {
            return itemType(position);
        }
    }

    //===================================== Click methods

    public void setItemLongClickListener(OnItemLongClickListener itemLongClickListener) {
        this.mItemLongClickListener = itemLongClickListener;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int postion);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int postion);
    }

    //===================================== Load More methods

    public void setLoadMore(boolean isLoadMore) {
        // Sets the flag without notifying the RecyclerView, so the count and the rows on screen
        // differ until a notify call follows.
        this.isLoadMore = isLoadMore;
    }

    public boolean getLoadMoreStatus() {
        return isLoadMore;
    }

    public void loadMoreFinish() {
        // Cleared before the count is read, so the removed index equals itemCount(), the loading
        // row's old slot.
        isLoadMore = false;
        // The progress item sat right after the last real item
        notifyItemRemoved(getItemCount());
    }

    //====================================== Tip methods

    protected void toast(@Nullable String str) {
        // Fails with ToastUtil's NullPointerException when register was never called.
        ToastUtil.toast(str);
    }

    protected void toast(@StringRes int resId) {
        ToastUtil.toast(resId);
    }
}
