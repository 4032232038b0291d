/*
 * Renders the bullet point tree as a list for dragging, one row per show position under the given
 * root, using the layout and grab handle ids from the constructor. Rows show the expand icon, the
 * text or bookmark content, and an indent for depth. Tapping the icon toggles expansion in memory
 * and refreshes the list without any change record.
 */
package com.garsalor.diigomodule.ui.bulletpoint;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsalor.diigomodule.R;
import com.garsalor.diigobase.util.UIUtil;
import com.garsalor.diigomodule.diigobaseUI.widget.DBulletPointTextView;
import com.garsalor.diigomodule.diigobaseUI.widget.recyclerview.BulletPointLevelView;
import com.garsalor.diigomodule.ui.bulletpoint.dragList.DragItemAdapter;
import com.garsalor.diigomodule.ui.bulletpoint.model.BulletPointNode;

public class BulletPointDragAdapter extends DragItemAdapter<BulletPointDragAdapter.ViewHolder> implements DBulletPointTextView.BulletpointCallback {

    private int mLayoutId;
    private int mGrabHandleId;
    private boolean mDragOnLongPress;

    /**
     * Marks the root as the temporary root and hands it to setItemList. The temRootNode read by
     * the methods below is inherited from DragItemAdapter.
     */
    BulletPointDragAdapter(final BulletPointNode root, int layoutId, int grabHandleId, boolean dragOnLongPress) {
        mDragOnLongPress = dragOnLongPress;
        mLayoutId = layoutId;
        mGrabHandleId = grabHandleId;
        root.mTemRoot = true;
        // adapter binds data from temRootNode, which has multi level childrens
        setItemList(root);
    }

    @Override
    public long getUniqueItemId(int position) {
        // Item ids are the nodes' client ids, looked up by show position.
        return temRootNode.getChildByShowPosition(position).mBulletClientId;
    }

    @Override
    public BulletPointDragAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(mLayoutId, parent, false);
        return new BulletPointDragAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BulletPointDragAdapter.ViewHolder holder, final int position) {
        // The DragItemAdapter bind runs first; the node is then looked up by the same show
        // position.
        super.onBindViewHolder(holder, position);

        final BulletPointNode pointNode = temRootNode.getChildByShowPosition(position);

        if (pointNode.mChildrens.size() == 0) {
            // Leaves use shape_point here, while the editing adapter uses ic_dot.
            holder.actionType.setImageDrawable(holder.itemView.getContext().getResources().getDrawable(R.drawable.shape_point));
        } else {
            if (pointNode.mExpand) {
                holder.actionType.setImageDrawable(holder.itemView.getContext().getResources().getDrawable(R.drawable.shape_minus));
            } else {
                holder.actionType.setImageDrawable(holder.itemView.getContext().getResources().getDrawable(R.drawable.shape_plus));
            }
        }

        holder.actionType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expansion changes only in memory here and no listener is told; the full refresh
                // adds or drops the child rows.
                if (pointNode.mChildrens.size() > 0) {
                    if (pointNode.mExpand) {
                        pointNode.mExpand = false;
                    } else {
                        pointNode.mExpand = true;
                    }
                    notifyDataSetChanged();
                }
            }
        });

        holder.contentText.bulletpointCallback = this;
        // The transformation is cleared and LocalLinkMovementMethod is set so that touches on link
        // spans are handled; their callbacks reach this adapter's handlers.
        holder.contentText.setTransformationMethod(null);
        holder.contentText.setMovementMethod(DBulletPointTextView.LocalLinkMovementMethod.getInstance());
        // Plain content is set as raw text, while bookmark content goes through
        // setBulletPointWrapper.
        if (!pointNode.isBookmarkContent()) {
            holder.contentText.setText(pointNode.mContent);
        } else {
            holder.contentText.setBulletPointWrapper(pointNode);
        }

        // Same indent rule as the editing adapter: 24dp for each level above the first.
        int level = pointNode.getBulletPointLevel() - 1;
        if (level > 0) {
            holder.pointLevel.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = holder.pointLevel.getLayoutParams();
            params.width = UIUtil.dipToPx(holder.itemView.getContext(), 24) * level;
            holder.pointLevel.setLayoutParams(params);
            holder.backGround.setCount(level);
        } else {
            holder.backGround.setCount(0);
            holder.pointLevel.setVisibility(View.GONE);
        }
    }

    /**
     * Link and message callbacks are ignored in the drag list.
     */
    @Override
    public void clickItemUrl(String url, String content) {

    }

    @Override
    public void clickExternalUrl(String url) {

    }

    @Override
    public void showMsg(String msg) {

    }

    /**
     * Inner rather than static because its super call reads the outer mGrabHandleId and
     * mDragOnLongPress.
     */
    class ViewHolder extends DragItemAdapter.ViewHolder {

        RelativeLayout pointLevel;
        BulletPointLevelView backGround;
        ImageView actionType;
        TextView childCount;
        DBulletPointTextView contentText;

        public ViewHolder(final View itemView) {
            super(itemView, mGrabHandleId, mDragOnLongPress);
            actionType = itemView.findViewById(R.id.action_type);
            pointLevel = itemView.findViewById(R.id.point_level);
            backGround = itemView.findViewById(R.id.backgroud);
            childCount = itemView.findViewById(R.id.child_count_tv);
            contentText = itemView.findViewById(R.id.bullet_content);
        }

    }

}
