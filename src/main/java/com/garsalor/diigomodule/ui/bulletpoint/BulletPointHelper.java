/*
 * Drives drag-to-reorder and horizontal swipe for bullet rows through ItemTouchHelper and reports
 * the results to a HelperCallback. During a drag, onMove reports each step with drop id -1 and the
 * update flag true, and it remembers the item id of the last target. clearView then reports the
 * whole move, from the start position to the final one, with that id and the flag false, and
 * resets the positions. A swipe is clamped at 80dp; once released past that limit, it calls
 * updateItemIn with whether it went left. The row's level view is hidden while dragging.
 */
package com.garsalor.diigomodule.ui.bulletpoint;

import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.garsalor.diigomodule.R;
import com.garsalor.diigobase.util.LogUtil;
import com.garsalor.diigobase.util.UIUtil;
import com.garsalor.diigobase.widget.recyclerview.BaseViewHolder;
import com.garsalor.diigomodule.diigobaseUI.widget.recyclerview.BulletPointLevelView;

public class BulletPointHelper extends ItemTouchHelper.Callback{


    /**
     * Set in getMovementFlags and cleared in clearView; onChildDraw reads it to hide or show the
     * level view.
     */
    private boolean isInDragging;
    /**
     * Guards the swipe callback in onChildDraw so that a released swipe calls updateItemIn only
     * until getMovementFlags sets this again.
     */
    private boolean isActive = true;
    /**
     * The adapter position where the gesture began, used both for canDropItem and for the final
     * onItemMove.
     */
    private int sartPosition=-1;
    /**
     * The item id of the last onMove target. A value of -1 means no move happened, and then
     * clearView reports nothing.
     */
    private long dropPosition=-1;
    private int toPosition=-1;

    /**
     * True when the last onMove went to an equal or lower position, that is, toward the top.
     */
    private boolean isDragUp=false;

    public interface HelperCallback{

        /**
         * Called with dropid -1 and isneedupdate true for each step, and once with the target id
         * and false when the drag ends.
         */
        void onItemMove(int fromPosition, int toPosition, long dropid,boolean dragup, boolean isneedupdate);

        void updateDragStatus(boolean isInDragging);

        boolean canDropItem(int fromPosition,int toPosition);

        void updateItemIn(int position, boolean isChangeTree);
    }

    private HelperCallback helperCallback;

    /**
     * Returns this so the call can be chained.
     */
    public BulletPointHelper setHelperCallback(HelperCallback callback){

        helperCallback = callback;

        return this;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

        // ItemTouchHelper calls this as a gesture may start, so it also records the start position
        // and disables the row.
        isInDragging = true;
        isActive = true;
        sartPosition = viewHolder.getAdapterPosition();

        viewHolder.itemView.setEnabled(false);
        int  movementFlags = makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN ,
                                              ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);

        return  movementFlags;
    }


    @Override
    public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {

        // Without a callback, every target is accepted.
        if(helperCallback!=null){

            int topos = target.getAdapterPosition();
            boolean dropsuccess= helperCallback.canDropItem(sartPosition,topos);
            if(dropsuccess){

                toPosition =topos;
            }
            return dropsuccess;
        }
        return true;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder vh1, RecyclerView.ViewHolder vh2) {

        // get the viewHolder's and target's positions in the adapter data

        int fromPosition = vh1.getAdapterPosition();
        int toPosition = vh2.getAdapterPosition();

        // Equal positions count as dragging up.
        if(toPosition>fromPosition){

            isDragUp = false;
        }else {

            isDragUp = true;
        }

        if(helperCallback!=null){

            helperCallback.onItemMove( fromPosition,toPosition,-1,isDragUp,true);

        }
        // Every row is assumed to be a BaseViewHolder; its itemId becomes the drop id that
        // clearView reports.
        BaseViewHolder droptarget = (BaseViewHolder)vh2;
        this.toPosition = toPosition;
        dropPosition= droptarget.itemId;

        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {


        // Only logs; the visible effect of a swipe comes from onChildDraw.
        LogUtil.d("test","direction "+ i);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // helperCallback is used without a check, so it must be set before any row is selected. On
        // idle the holder can be null, hence the check below.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            viewHolder.itemView.setBackgroundColor(Color.LTGRAY);
            helperCallback.updateDragStatus(true);
            viewHolder.itemView.setEnabled(false);
        }else{

            helperCallback.updateDragStatus(false);
            if(viewHolder!=null){

                viewHolder.itemView.setEnabled(true);

            }

        }

        super.onSelectedChanged(viewHolder, actionState);

    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {


        BaseViewHolder holder = (BaseViewHolder)viewHolder;
        final BulletPointLevelView leveView =(BulletPointLevelView) holder.get(R.id.backgroud);
        if(isInDragging){

            leveView.setShowLevel(false);
        }else {

            leveView.setShowLevel(true);
        }
        if (actionState== ItemTouchHelper.ACTION_STATE_SWIPE) {
            // The 80dp pixel value both caps how far the row scrolls and marks how far a swipe
            // must travel to count.
            int maxFlingVelocity = UIUtil.dipToPx(viewHolder.itemView.getContext(), 80);
            if (Math.abs(dX) > maxFlingVelocity) {

                // On release past the limit, the row snaps back. updateItemIn gets true for a left
                // swipe (negative dX) and false for a right one.
                if (!isCurrentlyActive) {

                    if(isActive){
                        isActive = false;
                        viewHolder.itemView.scrollTo(0,0);
                        helperCallback.updateItemIn(viewHolder.getAdapterPosition(), (dX>0?false:true));
                    }

                } else {
                    // While the finger is still down past the limit, the row is held at the limit
                    // in the swipe direction.
                    viewHolder.itemView.scrollTo((dX > 0 ? -maxFlingVelocity : maxFlingVelocity), 0);
                }
            } else {
                if (isCurrentlyActive) {
                    // Below the limit, the content follows the finger by scrolling opposite to dX;
                    // a release there triggers nothing.
                    viewHolder.itemView.scrollTo(-((int) dX), 0);
                }
            }
        } else{
            // Drags use the default translation drawing.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }


    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
        viewHolder.itemView.setEnabled(true);
        isInDragging =false;

        BaseViewHolder holder = (BaseViewHolder)viewHolder;
        final BulletPointLevelView leveView =(BulletPointLevelView) holder.get(R.id.backgroud);
        leveView.setShowLevel(true);
        // update status of dragging;
        helperCallback.updateDragStatus(false);
        // Clears any scroll left by a swipe so the holder starts unshifted.
        viewHolder.itemView.setScrollX(0);
        // Only a drag that reached onMove has a drop id, so a plain press or a swipe ends without
        // calling onItemMove.
        if(dropPosition!=-1&&helperCallback!=null){

           helperCallback.onItemMove(sartPosition ,toPosition,this.dropPosition, isDragUp, false);
            // Resetting these stops a later gesture from reusing this drag's positions.
            sartPosition = -1;
            dropPosition = -1;
            toPosition = -1;
        }

        super.clearView(recyclerView, viewHolder);
    }

    @Override
    public boolean isLongPressDragEnabled(){
        // A long press starts a drag of the pressed row.
        return true;
    }

}
