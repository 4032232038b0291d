/*
 * Shows a list of Item records as square image tiles, one fixed layout per row. createHolder
 * caches the three view ids once per holder, and bindHolder looks them up to wire click handlers,
 * show or hide the selection overlay and start the Glide load. Taps and long presses go to an
 * optional OnCardItemTouchCallBack. The listeners read mCallback when they fire, so
 * setOnItemTouchCallBack works whether it is called before or after rows are bound.
 */
package com.garsalor.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.garsalor.android.R;
import com.garsalor.android.base.glide.mode.ImageModel;
import com.garsalor.android.base.widget.DSquareImageView;
import com.garsalor.diigobase.adapter.BaseAdapter;
import com.garsalor.diigobase.widget.recyclerview.BaseViewHolder;

import dao.Item;

import java.util.List;

public class ImageAdapter extends BaseAdapter {
    /**
     * Kept by reference from the constructor, so the row count and contents follow the caller's
     * list.
     */
    private List<Item> mImages;
    private OnCardItemTouchCallBack mCallback;

    public ImageAdapter(Context context, List<Item> images) {
        super(context);
        mImages = images;
    }

    @Override
    protected int itemCount() {
        return mImages.size();
    }

    @Override
    protected int itemLayoutResourceId() {
        return R.layout.recycler_item_image;
    }

    @Override
    protected void bindHolder(final BaseViewHolder holder, final int position) {
        // Both listeners below pass this bind-time position rather than a value looked up at click
        // time.
        Item item = mImages.get(position);
        DSquareImageView mImageView = holder.get(R.id.item_image);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCallback != null) {
                    mCallback.onItemClick(holder, position);
                }
            }
        });
        mImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mCallback != null) {
                    mCallback.onItemLongClick(holder, position);
                }
                // The long press is consumed, so releasing it does not also fire the click listener.
                return mCallback != null;
            }
        });

        View markUpView = holder.get(R.id.markup);
        // A null isSelect counts as unselected, so the overlay shows only when the flag is exactly
        // true.
        if(item.getIsSelect() == null || !item.getIsSelect()) {
            markUpView.setVisibility(View.GONE);
        } else {
            // The overlay is drawn at 80% opacity, so the image stays visible beneath it.
            markUpView.setAlpha(0.8f);
            markUpView.setVisibility(View.VISIBLE);
        }

        // The model is keyed by the link id as a string. local_path is filled only for a non-empty
        // upload path, so null and "" both leave it unset.
        ImageModel model = new ImageModel(String.valueOf(mImages.get(position).getLink_id()));
        if (!TextUtils.isEmpty(mImages.get(position).getPrepareuploadpath())) {
            model.local_path = mImages.get(position).getPrepareuploadpath();
        }
        // centerCrop fills the square view, and crossFade(250) fades each new image in over 250
        // ms.
        Glide.with(mContext).from(ImageModel.class).load(model).centerCrop().crossFade(250).into(mImageView);
    }

    @Override
    public BaseViewHolder createHolder(View itemView) {
        BaseViewHolder holder = new BaseViewHolder(itemView);
        holder.caching(R.id.item_image);
        holder.caching(R.id.markup);
        holder.caching(R.id.image_item_view);
        return holder;
    }

    public void setOnItemTouchCallBack(OnCardItemTouchCallBack listener) {
        mCallback = listener;
    }
}
