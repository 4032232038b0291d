package com.garsalor.diigomodule.ui.bulletpoint.dragList;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garsalor.diigomodule.ui.bulletpoint.model.BulletPointNode;

/**
 * Base adapter of the drag list: the rows are the visible descendants of a temporary root node,
 * each with a stable id given by the subclass.
 */
public abstract class DragItemAdapter<VH extends DragItemAdapter.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected BulletPointNode temRootNode;

    public void setItemList(BulletPointNode root) {
        temRootNode = root;
        notifyDataSetChanged();
    }

    public abstract long getUniqueItemId(int position);

    @Override
    public int getItemCount() {
        // The root itself is not a row.
        return temRootNode == null ? 0 : temRootNode.calShowSize() - 1;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.itemId = getUniqueItemId(position);
    }

    public static abstract class ViewHolder extends RecyclerView.ViewHolder {
        public View grabView;
        public boolean dragOnLongPress;
        public long itemId;

        /**
         * grabHandleId names the view inside the row that starts a drag; with dragOnLongPress a
         * long press starts it instead of a touch.
         */
        public ViewHolder(View itemView, int grabHandleId, boolean dragOnLongPress) {
            super(itemView);
            grabView = itemView.findViewById(grabHandleId);
            this.dragOnLongPress = dragOnLongPress;
        }
    }
}
