/*
 * Shows chosen items as rows with a title, a type icon and, for images only, a preview image.
 * bindHolder fills the title and hands the icon and preview to setIconAndImage, which switches on
 * the item's type string. A single Glide builder, made in the constructor, serves every preview.
 * Rows are recycled, so each branch sets the preview's visibility itself.
 */
package com.garsalor.android.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garsalor.android.R;
import com.garsalor.android.base.glide.mode.ImageModel;
import com.garsalor.diigobase.adapter.BaseAdapter;
import com.garsalor.diigobase.widget.recyclerview.BaseViewHolder;

import dao.Item;

import java.util.ArrayList;
import java.util.List;

/**
 * 选中的 bookmark 列表
 */

public class SelectBMAdapter extends BaseAdapter {

    /**
     * The initial empty list is replaced by the constructor argument, which is then used by
     * reference.
     */
    List<Item> itemList = new ArrayList<>();

    private DrawableRequestBuilder<ImageModel> mGlideBuilder;

    public SelectBMAdapter(Context context, List<Item> itemList) {
        super(context);
        this.itemList = itemList;

        // Built once with centerCrop, cross-fade and full disk caching; each image row supplies
        // only a new model.
        mGlideBuilder = Glide.with(context).from(ImageModel.class).centerCrop().crossFade().diskCacheStrategy(DiskCacheStrategy.ALL);
    }

    @Override
    protected int itemCount() {
        return itemList.size();
    }

    @Override
    protected int itemLayoutResourceId() {
        return R.layout.layout_select_bm_item;
    }

    @Override
    protected void bindHolder(BaseViewHolder holder, int position) {
        TextView titleTv = holder.get(R.id.title);
        ImageView iconIv = holder.get(R.id.icon);
        ImageView image_Iv = holder.get(R.id.image);
        Item item = itemList.get(position);
        titleTv.setText(item.getTitle());
        setIconAndImage(item, iconIv, image_Iv);
    }

    @Override
    public BaseViewHolder createHolder(View itemView) {
        BaseViewHolder holder = new BaseViewHolder(itemView);
        holder.caching(R.id.title);
        holder.caching(R.id.icon);
        holder.caching(R.id.image);
        return holder;
    }

    public void setIconAndImage(Item item, ImageView iconTv, ImageView imageTv) {
        // The webpage icon is the starting value, so the default branch for unknown types ends up
        // showing it.
        int resIcon = R.drawable.ic_webpage;
        // A String switch requires a non-null type string, or it throws NullPointerException.
        switch (item.getItemType()) {

            case "bookmark":
                resIcon = R.drawable.ic_webpage;
                imageTv.setVisibility(View.GONE);
                break;

            case "pdf":
                resIcon = R.drawable.ic_pdf;
                imageTv.setVisibility(View.GONE);
                break;

            case "image":
                resIcon = R.drawable.ic_image;
                imageTv.setVisibility(View.VISIBLE);
                // Only the link id goes into the model, and local_path stays unset.
                ImageModel model = new ImageModel(String.valueOf(item.getLink_id()));
                mGlideBuilder.load(model).into(imageTv);
                break;

            case "note":
                resIcon = R.drawable.ic_note;
                imageTv.setVisibility(View.GONE);
                break;

            default:
                // Only the unknown-type branch clears any pending Glide request on the preview
                // before hiding it.
                Glide.clear(imageTv);
                imageTv.setVisibility(View.GONE);
                break;
        }
        iconTv.setImageResource(resIcon);
    }
}
