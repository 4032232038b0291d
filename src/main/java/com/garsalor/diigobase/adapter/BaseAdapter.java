/*
 * Turns a subclass's single item layout and item count into a RecyclerView adapter that can append
 * one extra loading row at the end. The isLoadMore flag is the shared state: getItemCount adds a
 * slot for it, getItemViewType marks that slot as ITEM_TYPE_PROGRESS, onCreateViewHolder inflates
 * the loading layout for it, and onBindViewHolder skips it. As a result, bindHolder only sees real
 * positions. Click and long-click listeners are wired to each normal item view when its holder is
 * created, and they report the holder's layout position at the moment of the click.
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
 * 3、屏蔽加载布局，只需关注实际item的获取和绑定即可 -> {@link #bindHolder(BaseViewHolder, int)}
 * 4、支持单一类型的Item布局
 */
public abstract class BaseAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * Used only to get a LayoutInflater for new item views.
     */
    protected Context mContext;

    /**
     * Read once per holder in onCreateViewHolder, so setting or replacing a listener afterwards
     * does not reach holders that were already created.
     */
    private OnItemClickListener mItemClickListener;
    private OnItemLongClickListener mItemLongClickListener;

    //Load More
    public boolean isLoadMore;

    //Item type
    public static final int ITEM_TYPE_NORMAL = 1;
    public static final int ITEM_TYPE_PROGRESS = 2;

    //===================================== Must be override
    //
    //              BEGIN
    //
    //=====================================

    public abstract BaseViewHolder createHolder(View itemView);

    protected abstract int itemLayoutResourceId();

    /**
     * Number of real items, not counting the loading row; getItemCount adds one to it while
     * isLoadMore is true.
     */
    protected abstract int itemCount();

    /**
     * Called only for real positions, from 0 to itemCount() - 1; the loading row is never passed
     * here.
     */
    protected abstract void bindHolder(final BaseViewHolder holder, int position);

    //===================================== END =======================

    public BaseAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder = null;

        switch (viewType) {
            // Inflates against the parent without attaching to it, then lets the subclass wrap the
            // view in its own holder.
            case ITEM_TYPE_NORMAL:
                //Create item view
                final View view = LayoutInflater.from(mContext).inflate(itemLayoutResourceId(), parent, false);

                //Create holder
                viewHolder = createHolder(view);

                //Register click listener
                if (mItemClickListener != null) {
                    // The holder is captured instead of the creation position, so each click asks
                    // getLayoutPosition at that moment and stays correct after items move.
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
                            // Returning true consumes the long press, so the click listener does
                            // not also fire for it.
                            return true;
                        }
                    });
                }
                break;

            case ITEM_TYPE_PROGRESS:
                //Create item view
                final View loadMoreView = LayoutInflater.from(mContext).inflate(R.layout.layout_load_more_item, parent, false);
                // The loading row gets its holder from the same createHolder, so a subclass's
                // holder has to accept this layout too; no click listeners are attached to it.
                viewHolder = createHolder(loadMoreView);
                break;

            default:
                break;
        }

        return viewHolder;
    }

    /**
     * Every position except the last is real in both modes. With 5 real items and isLoadMore true,
     * the count is 6: positions 0 to 4 bind in the first branch, and position 5, the loading row,
     * is skipped. With isLoadMore false, the count is 5 and position 4 binds through the second
     * branch.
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
        // The count follows isLoadMore directly, so flipping the flag changes the adapter size
        // immediately.
        if (isLoadMore) {
            return itemCount() + 1;//加载更多数据
        } else {
            return itemCount();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last slot, and only while loading, is the progress type; every other position
        // is ITEM_TYPE_NORMAL, since this adapter has one item layout.
        if (isLoadMore && position == getItemCount() - 1) {
            return ITEM_TYPE_PROGRESS;
        } else {
            return ITEM_TYPE_NORMAL;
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
        // Only stores the flag; no notify call is made here, so the extra row appears once the
        // RecyclerView is told of the change.
        this.isLoadMore = isLoadMore;
    }

    public boolean getLoadMoreStatus() {
        return isLoadMore;
    }

    public void loadMoreFinish() {
        // Cleared first so that getItemCount below returns just itemCount(), which is the index
        // the loading row had; with 5 real items, position 5 is removed.
        isLoadMore = false;
        // The progress item sat right after the last real item
        notifyItemRemoved(getItemCount());
    }

    //====================================== Tip methods

    protected void toast(@Nullable String str) {
        // Delegates to ToastUtil, which throws if ToastUtil.register has not been called.
        ToastUtil.toast(str);
    }

    protected void toast(@StringRes int resId) {
        ToastUtil.toast(resId);
    }
}
