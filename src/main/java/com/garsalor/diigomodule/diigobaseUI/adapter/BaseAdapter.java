/*
 * Abstract RecyclerView adapter that leaves item count, row layout, holder creation and binding to
 * subclasses, and can append one extra progress row at the end of the list. getItemCount and
 * getItemViewType both check isLoadMore. From the view type, onCreateViewHolder picks the normal
 * or the load-more layout, and onBindViewHolder passes every row except that progress row to
 * bindHolder. Click and long-click listeners are wired when a holder is created, so they must be
 * set before rows are built.
 */
package com.garsalor.diigomodule.diigobaseUI.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garsalor.diigomodule.R;
import com.garsalor.diigomodule.diigobaseUI.util.ToastUtil;
import com.garsalor.diigobase.widget.recyclerview.BaseViewHolder;

public abstract class BaseAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    protected Context mContext;

    // data size
    protected abstract int itemCount();

    // view holder bind data
    protected abstract void bindHolder(BaseViewHolder baseViewHolder, int position);

    // create view Holder
    public abstract BaseViewHolder createHolder(View itemView);

    // item layout resource id
    protected abstract int itemLayoutResourceId();


    // item click & long click Listener
    private OnItemClickListener mItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemLongClickListener mItemLongClickListener;

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    public static final int ITEM_TYPE_NORMAL = 1;
    public static final int ITEM_TYPE_PROGRESS = 2;

    /**
     * 是否需要上拉加载更多，一般不需要。
     * 如果您有此类需求，需要您自己在adapter添加
     * @see BaseAdapter#itemCount()
     */
    public boolean isLoadMore;

    public BaseAdapter(Context context) {
        mContext = context;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {
            case ITEM_TYPE_NORMAL:

                View itemView = LayoutInflater.from(mContext).inflate(itemLayoutResourceId(), parent, false);

                final BaseViewHolder viewHolder = createHolder(itemView);

                // Listeners are attached only at creation time; a holder created while a listener
                // is null never gets one, even if the setter is called later.
                if (mItemClickListener != null) {

                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // getLayoutPosition is read when the click happens, so the reported
                            // index follows inserts and removals made after this holder was
                            // created.
                            mItemClickListener.onItemClick(itemView, viewHolder.getLayoutPosition());

                        }
                    });
                }
                if (mItemLongClickListener != null) {

                    itemView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {

                            mItemLongClickListener.onItemLongClick(itemView, viewHolder.getLayoutPosition());

                            // Returning true consumes the long press, so the normal click listener
                            // does not also fire for the same gesture.
                            return true;
                        }
                    });
                }

                return viewHolder;

            case ITEM_TYPE_PROGRESS:

                View loadView = LayoutInflater.from(mContext).inflate(R.layout.recycler_item_load_more, parent, false);

                // The progress row also goes through the subclass's createHolder, so that method
                // must cope with the load-more layout too; no click listeners are set on it.
                BaseViewHolder loadHolder = createHolder(loadView);

                return loadHolder;
        }

        return null;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {

        // Skips the trailing progress row. With itemCount() 5 and isLoadMore true there are 6
        // rows: positions 0-4 are bound and 5 is not. With isLoadMore false, all 5 positions are
        // bound.
        if (position < getItemCount() - 1 || (!isLoadMore && position == getItemCount() - 1)) {

            bindHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        if (isLoadMore) {
            return itemCount() + 1;
        }
        return itemCount();
    }

    @Override
    public int getItemViewType(int position) {

        int viewType = ITEM_TYPE_NORMAL;

        if (isLoadMore){
            if (position == getItemCount() - 1) {
                viewType = ITEM_TYPE_PROGRESS;
            }
        }

        return viewType;
    }

    public void setItemLongClickListener(OnItemLongClickListener listener) {
        this.mItemLongClickListener = listener;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    /**
     * Only stores the flag and sends no change notification to the RecyclerView.
     */
    public void setLoadMore(boolean isLoadMore) {
        this.isLoadMore = isLoadMore;
    }

    public boolean getLoadMoreStatus() {
        return isLoadMore;
    }

    // 上拉加载完成后 调用此方法
    public void loadMoreFinish() {
        this.isLoadMore = false;
        // Runs after the flag is cleared, so getItemCount() now equals itemCount(), which is the
        // index the progress row held: with 5 data items the row at position 5 is removed.
        notifyItemRemoved(getItemCount());
    }

    /*
    *
    *  Toast Utils Method
    * */
    protected void toast(@Nullable String msg) {
        // Both overloads only delegate to ToastUtil.
        ToastUtil.toast(msg);
    }
    protected void toast(@StringRes int msg) {
        ToastUtil.toast(msg);
    }

}
