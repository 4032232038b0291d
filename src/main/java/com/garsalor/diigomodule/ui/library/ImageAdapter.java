/*
 * Binds a grid of library Item images to square cells, reading directly from the list passed to
 * the constructor so later changes to that list show after a notify call. createHolder caches the
 * four view ids that bindHolder looks up. bindHolder then wires clicks, the selection overlay, the
 * image load and the unsynced badge for one position. Taps and long presses go to the callback set
 * through setOnItemTouchCallBack; with none set they are ignored.
 */
package com.garsalor.diigomodule.ui.library;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.garsalor.diigomodule.R;
import com.garsalor.diigomodule.database.model.Item;
import com.garsalor.diigomodule.diigobaseUI.OnCardItemTouchCallBack;
import com.garsalor.diigomodule.diigobaseUI.adapter.BaseAdapter;
import com.garsalor.diigomodule.diigobaseUI.glide.mode.ImageModel;
import com.garsalor.android.base.widget.DSquareImageView;
import com.garsalor.diigobase.widget.recyclerview.BaseViewHolder;

import java.util.List;

public class ImageAdapter extends BaseAdapter {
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
        final Item item = mImages.get(position);
        DSquareImageView image = (DSquareImageView) holder.get(R.id.item_image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != mCallback)
                    mCallback.onItemClick(holder,position);
            }
        });
        image.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(null != mCallback)
                    mCallback.onItemLongClick(holder,position);
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        View markup = holder.get(R.id.markup);
        // A null selection flag counts as unselected, so the overlay is hidden in that case.
        if(item.getIsSelect() != null && item.getIsSelect() ){
            markup.setAlpha(0.8f);
            markup.setVisibility(View.VISIBLE);
        }else{
            markup.setVisibility(View.GONE);
        }
        // The image is keyed by the item's link id, and when a pending upload path is non-empty
        // that path is also set as local_path on the model.
        ImageModel model = new ImageModel(String.valueOf(mImages.get(position).getLink_id()));
        if(!TextUtils.isEmpty(mImages.get(position).getPrepareuploadpath())){
            model.local_path = mImages.get(position).getPrepareuploadpath();
        }
        Glide.with(mContext)
            .from(ImageModel.class)
            .load(model)
            .centerCrop()
            .crossFade(250)
                .into(image);

        //未同步
        View imageView = holder.get(R.id.unsync_iv);
        // Only an action id of exactly 0 hides the badge; any other value shows it.
        imageView.setVisibility(item.getActionId() == 0 ? View.GONE : View.VISIBLE);

    }

    @Override
    public BaseViewHolder createHolder(View view) {
        // Each id cached here is fetched later with get, either by bindHolder or by the fragment's
        // click handler.
        BaseViewHolder holder = new BaseViewHolder(view);
        holder.caching(R.id.item_image);
        holder.caching(R.id.markup);
        holder.caching(R.id.image_item_view);
        holder.caching(R.id.unsync_iv);//未同步
        return holder;
    }

    public void setOnItemTouchCallBack(OnCardItemTouchCallBack callback) {
        mCallback = callback;
    }
}
