/*
 * Abstract RecyclerView adapter for lists with several row kinds. Subclasses supply the count, a
 * per-position type, and two parallel arrays mapping type ids to layout resources. getItemViewType
 * returns the progress type for the extra last row when isLoadMore is set, and otherwise asks
 * itemType. onCreateViewHolder turns that type into a layout by its index in itemTypeIds, then
 * hands the view and type to createHolder. Binding goes to bindHolder for every row but the
 * progress row, and click listeners apply only to holders created after they are set.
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

public abstract class BaseMultiTypeAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    // data size
    protected abstract int itemCount();

    // view holder bind data
    protected abstract void bindHolder(BaseViewHolder baseViewHolder, int position);

    // create view Holder
    public abstract BaseViewHolder createHolder(View inflate, int viewType);

    // different item layout resource id
    protected abstract int[] itemLayoutResourceIds();

    // different cell view type
    protected abstract int[] itemTypeIds();

    // cell view type
    protected abstract int itemType(int position);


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
     * @see BaseMultiTypeAdapter#itemCount()
     */
    public boolean isLoadMore = false;
    protected Context mContext;

    public BaseMultiTypeAdapter(Context context) {
        this.mContext = context;

    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Checked before the type lookup, so a subclass type id equal to 2 is also given the
        // load-more layout.
        if (viewType == ITEM_TYPE_PROGRESS) {

            View loadView = LayoutInflater.from(mContext).inflate(R.layout.recycler_item_load_more, parent, false);

            // The progress view gets no click listeners, and createHolder receives
            // ITEM_TYPE_PROGRESS here, so it must handle that type.
            return createHolder(loadView, viewType);
        }

        // Falls back to index 0, the first layout, when viewType is not found in itemTypeIds.
        int id = 0;

        for (int i = 0; i < itemTypeIds().length; i++) {

            // The arrays are parallel: with itemTypeIds {10, 20} and layouts {A, B}, type 20
            // matches at i = 1 and inflates B. If an id repeats, the last match wins because the
            // loop does not break.
            if (itemTypeIds()[i] == viewType) {

                id = i;
            }
        }

        View itemView = LayoutInflater.from(mContext).inflate(itemLayoutResourceIds()[id], parent, false);

        final BaseViewHolder viewHolder = createHolder(itemView, viewType);

        if (mItemClickListener != null) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Position is read when the click happens, so it reflects later changes to the
                    // list.
                    mItemClickListener.onItemClick(itemView, viewHolder.getLayoutPosition());

                }
            });
        }

        if (mItemLongClickListener != null) {

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    mItemLongClickListener.onItemLongClick(itemView, viewHolder.getLayoutPosition());

                    return true;
                }
            });
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {

        // The last row is left unbound only while isLoadMore is set, because it is then the
        // progress row.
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

        if (isLoadMore) {

            if (position == getItemCount() - 1) {

                return ITEM_TYPE_PROGRESS;
            }
        }

        return itemType(position);
    }

    public void setItemLongClickListener(OnItemLongClickListener listener) {
        this.mItemLongClickListener = listener;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public void setLoadMore(boolean isLoadMore) {
        this.isLoadMore = isLoadMore;
    }

    public boolean getLoadMoreStatus() {
        return isLoadMore;
    }

    // 上拉加载完成后 调用此方法
    public void loadMoreFinish() {
        // Taken before the flag is cleared, while the progress row is still counted: with 4 data
        // items getItemCount() is 5, so position 4 is removed.
        int progressPosition = getItemCount() - 1;
        this.isLoadMore = false;
        notifyItemRemoved(progressPosition);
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
