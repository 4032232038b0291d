/*
 * Shows a library as a multi-type list in which each Item becomes a bookmark, PDF, image or note
 * row, with an optional trailing footer row. itemType maps each item's type string to a view type.
 * itemTypeIds and itemLayoutResourceIds list the layout for each view type, and createHolder
 * caches the ids that layout's binder reads. bindHolder applies the shared selection background,
 * click forwarding and title, then dispatches by view type to a per-type binder for tags, star,
 * annotation count or thumbnail. The footer is counted only while isNoMoreStatus is true and
 * isLoadMore is false.
 */
package com.garsalor.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garsalor.android.Constants;
import com.garsalor.android.R;
import com.garsalor.android.base.glide.mode.ImageModel;
import com.garsalor.android.base.util.TextUtil;
import com.garsalor.android.base.widget.DTextView;
import com.garsalor.android.base.widget.FlowLayout;
import com.garsalor.android.ui.annotation.AnnotationsActivity;
import com.garsalor.diigobase.BaseActivity;
import com.garsalor.diigobase.adapter.BaseMultiTypeAdapter;
import com.garsalor.diigobase.util.ListUtil;
import com.garsalor.diigobase.widget.recyclerview.BaseViewHolder;

import dao.Item;

import java.util.Arrays;
import java.util.List;

/**
 * 书签、PDF、图片、笔记列表 adapter
 */

public class LibraryAdapter extends BaseMultiTypeAdapter {
    /**
     * The caller's list, used by reference. The footer row has no entry here, so its position is
     * one past the list's last index.
     */
    private List<Item> mLibraries;
    /**
     * Built once with centerCrop, cross-fade and full disk caching, then reused for every image
     * row with a different model.
     */
    private DrawableRequestBuilder<ImageModel> mGlideBuilder;
    /**
     * The constructor casts the context to BaseActivity, so any other Context type throws
     * ClassCastException at construction.
     */
    private BaseActivity mActivity;
    private OnCardItemTouchCallBack mCallBack;
    /**
     * Public flag set by the owner. When true, and isLoadMore is false, one extra footer row is
     * counted and typed.
     */
    public boolean isNoMoreStatus = false;


    public LibraryAdapter(Context context, List<Item> libraries) {
        super(context);
        mLibraries = libraries;
        mActivity = (BaseActivity) context;
        mGlideBuilder = Glide.with(context).from(ImageModel.class).centerCrop().crossFade().diskCacheStrategy(DiskCacheStrategy.ALL);
    }

    @Override
    protected int itemCount() {
        // Example: 20 items with isNoMoreStatus true and isLoadMore false gives 21 rows, and row
        // 20 is the footer.
        if (isNoMoreStatus && !isLoadMore) {
            return mLibraries.size() + 1;
        }
        return mLibraries.size();
    }

    @Override
    protected int itemType(int position) {
        int type;
        // 处理没有更多状态
        if(isNoMoreStatus && !isLoadMore && position == getItemCount() - 1){
            type = Constants.LIBRAY_TYPE_NOMORE;
        } else {
            // The type string must be non-null for equals. "image" and "image_attachment" share
            // the image layout, and any other string falls back to the bookmark layout.
            String itemType = mLibraries.get(position).getItemType();
            if (itemType.equals("bookmark")) {
                type = Constants.LIBRARY_TYPE_BOOKMARK;
            }  else if (itemType.equals("pdf")) {
                type = Constants.LIBRARY_TYPE_PDF;
            }  else if (itemType.equals("image") ||
                    itemType.equals("image_attachment")) {
                type = Constants.LIBRARY_TYPE_IMAGE;
            } else if (itemType.equals("note"))  {
                type = Constants.LIBRARY_TYPE_NOTE;
            } else {
                type = Constants.LIBRARY_TYPE_BOOKMARK;

            }
        }

        return type;
    }

    @Override
    protected int[] itemLayoutResourceIds() {
        // Kept in the same order as itemTypeIds below (bookmark, image, note, pdf, footer), so
        // entry i of each array describes the same row kind.
        return new int[]{R.layout.recycler_item_library_bookmark, R.layout.recycler_item_library_image,
                R.layout.recycler_item_library_note,R.layout.recycler_item_library_pdf, R.layout.layout_nomore_status};
    }

    @Override
    protected int[] itemTypeIds() {
        return new int[]{Constants.LIBRARY_TYPE_BOOKMARK, Constants.LIBRARY_TYPE_IMAGE, Constants.LIBRARY_TYPE_NOTE, Constants.LIBRARY_TYPE_PDF, Constants.LIBRAY_TYPE_NOMORE};
    }

    private TextView createTag(ViewGroup parent) {
        // The tag is inflated against the parent but not attached, so it gets the FlowLayout's
        // layout params, and the caller adds it itself.
        TextView textView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.view_library_tag, parent, false);
        return textView;
    }


    public void setCardItemTouchCallBack(OnCardItemTouchCallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    protected void bindHolder(final BaseViewHolder holder, final int position) {
        // The footer row has no Item behind it, so binding stops here, before mLibraries.get would
        // index past the end.
        if(isNoMoreStatus && position == getItemCount() - 1)
            return;

        Item item = mLibraries.get(position);

        // Selection background, click wiring and title are set for every item row before the
        // type-specific binder runs.
        bindItemTouchCallBack(holder, position, item);

        int type = getItemViewType(position);

        // The footer type has no case because that row already returned above.
        switch (type) {
            case Constants.LIBRARY_TYPE_BOOKMARK:
                bindBookmarkData(holder, position, item);
                break;
            case Constants.LIBRARY_TYPE_IMAGE:
                bindImageData(holder, position, item);
                break;
            case Constants.LIBRARY_TYPE_NOTE:
                bindNoteData(holder, position, item);
                break;
            case Constants.LIBRARY_TYPE_PDF:
                bindPdfData(holder, position, item);
                break;

        }
    }



    private void bindItemTouchCallBack(final BaseViewHolder holder, final int position, Item item) {
        View itemView = holder.get(R.id.library_item_view);
        // A null isSelect counts as unselected and gets the normal background.
        if (item.getIsSelect() == null || !item.getIsSelect()) {
            itemView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_white_to_dark));
        } else {
            itemView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shape_select));
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position passed is the one captured when this row was bound.
                if (mCallBack != null) {
                    mCallBack.onItemClick(holder, position);
                }
            }
        });

        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The method returns true only when a callback took the press, so with no callback
                // the long press is left unconsumed.
                boolean isLongClick = false;

                if (mCallBack != null) {
                    mCallBack.onItemLongClick(holder, position);
                    isLongClick = true;
                }

                return isLongClick;
            }
        });

        DTextView mTitleTV = (DTextView) holder.get(R.id.library_title_tv);
        mTitleTV.setText(item.getTitle());
    }

    private void bindBookmarkData(BaseViewHolder holder, int position, Item item) {

        //处理tag
        setupTagView(holder, item);


        // 处理星标
        setupStarView(holder, item);

        // 处理评注
        setupAnnotationCountView(holder, item);


        TextView mOriginTV = holder.get(R.id.library_origin_tv);
        // The origin line shows only the domain that TextUtil.urlToDomain derives from the item
        // URL.
        mOriginTV.setText(TextUtil.urlToDomain(item.getUrl()));


    }

    /**
     * A PDF row gets tags, star and annotation count like a bookmark row, but has no origin-domain
     * line.
     */
    private void bindPdfData(BaseViewHolder holder, int position, Item item) {

        setupTagView(holder, item);

        // 处理星标
        setupStarView(holder, item);

        // 处理评注
        setupAnnotationCountView(holder, item);

    }

    private void bindImageData(BaseViewHolder holder, int position, Item item) {

        ImageView mImageView = (ImageView) holder.get(R.id.library_image_iv);
        // The thumbnail model is keyed by link id. A non-empty pending upload path is also stored
        // as local_path.
        ImageModel model = new ImageModel(String.valueOf(item.getLink_id()));
        if (!TextUtils.isEmpty(item.getPrepareuploadpath())) {
            model.local_path = item.getPrepareuploadpath();
        }

        // thumbnail(0.5f) asks Glide for a half-size preview that is loaded alongside the full
        // image.
        mGlideBuilder.load(model).thumbnail(0.5f).into(mImageView);

        // 处理tag
        setupTagView(holder, item);
    }

    private void bindNoteData(BaseViewHolder holder, int position, Item item) {
        // 处理tag
        setupTagView(holder, item);
    }

    private void setupStarView(BaseViewHolder holder, Item item) {
        // 处理星标
        View item_star = holder.get(R.id.item_star);
        // Uses INVISIBLE rather than GONE when hidden, so the star keeps its space in the row.
        item_star.setVisibility(item.getStared().equals(0) ? View.VISIBLE : View.INVISIBLE);
    }

    private void setupTagView(BaseViewHolder holder, Item item) {
        FlowLayout mFlowLayout = (FlowLayout) holder.get(R.id.library_tag_fl);
        // Rows are recycled, so chips from an earlier item are removed first and visibility is
        // reset before the tags are checked.
        mFlowLayout.removeAllViews();
        mFlowLayout.setVisibility(View.VISIBLE);

        //处理tag
        if (item.getTags() != null && !"no_tag".equals(item.getTags()) && item.getTags().length() > 1) {
            mFlowLayout.setVisibility(View.VISIBLE);

            // The split consumes whitespace around each comma. For example, "java, android ,ui"
            // gives java, android and ui, each inflated as its own chip.
            List<String> tags = Arrays.asList(item.getTags().split("\\s*,\\s*"));
            for (String text : tags) {
                TextView textView = createTag(mFlowLayout);
                textView.setText(text);
                mFlowLayout.addView(textView);
            }
        } else {
            mFlowLayout.setVisibility(View.GONE);
        }
    }

    private void setupAnnotationCountView(BaseViewHolder holder, Item item) {
        // Only bookmark and PDF rows reach this method, and createHolder cached both ids for those
        // two types.
        TextView mAnnCountTV = (TextView) holder.caching(R.id.ann_count_tv);
        View ann_click_view = holder.caching(R.id.ann_click_view);

        // The tap opens AnnotationsActivity for this bound item's URL, with isFromMain set on the
        // intent.
        ann_click_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = AnnotationsActivity.newIntent(item.getUrl(), 1);
                intent.putExtra("isFromMain", true);
                mActivity.startActivity(intent, AnnotationsActivity.class, false);

            }
        });
        // A null or zero ann_count hides the count text and the tap area, as in the final else.
        if (item.getAnn_count() != null && item.getAnn_count() > 0) {
            mAnnCountTV.setVisibility(View.VISIBLE);
            ann_click_view.setVisibility(View.VISIBLE);

            // 处理annotaion count 显示，pdf 要手动去掉1
            int count;
            // A loaded annotations list takes priority over the stored ann_count. ListUtil.isEmpty
            // already covers the size check.
            if(!ListUtil.isEmpty(item.getAnnotaions()) && item.getAnnotaions().size() > 0){
                count = item.getAnnotaions().size();
            } else {
                // Worked example for a PDF with no loaded list: ann_count 1 becomes 0 and hides
                // the views, while ann_count 3 shows 2.
                count = item.getAnn_count();
                // 处理pdf 评论个数
                if (item.getItemType().equals("pdf") && count > 0)
                    count -= 1;
            }

            // A count that ends at zero is treated like a missing count.
            if(count > 0){
                mAnnCountTV.setText(String.valueOf(count));
            } else {
                mAnnCountTV.setVisibility(View.INVISIBLE);
                ann_click_view.setVisibility(View.GONE);
            }

        } else {
            // The count text becomes INVISIBLE and keeps its space. The tap area becomes GONE, so
            // it takes no space and gets no clicks.
            mAnnCountTV.setVisibility(View.INVISIBLE);
            ann_click_view.setVisibility(View.GONE);
        }
    }

    @Override
    public BaseViewHolder createHolder(View itemView, int viewType) {
        BaseViewHolder holder = new BaseViewHolder(itemView);

        // Each case caches the ids its binder reads. The footer type caches nothing because
        // bindHolder returns before touching it.
        switch (viewType) {
            case Constants.LIBRARY_TYPE_BOOKMARK:
                holder.caching(R.id.library_tag_fl);
                holder.caching(R.id.ann_click_view);
                holder.caching(R.id.library_item_view);
                holder.caching(R.id.library_title_tv);
                holder.caching(R.id.library_origin_tv);
                holder.caching(R.id.ann_count_tv);
                holder.caching(R.id.item_star);
                break;
            case Constants.LIBRARY_TYPE_IMAGE:
                holder.caching(R.id.library_image_iv);
                holder.caching(R.id.library_title_tv);
                holder.caching(R.id.library_tag_fl);
                holder.caching(R.id.library_item_view);
                holder.caching(R.id.item_star);
                break;
            case Constants.LIBRARY_TYPE_NOTE:
                holder.caching(R.id.library_tag_fl);
                holder.caching(R.id.library_title_tv);
                holder.caching(R.id.library_item_view);
                holder.caching(R.id.item_star);
                break;

            case Constants.LIBRARY_TYPE_PDF:
                holder.caching(R.id.library_tag_fl);
                holder.caching(R.id.ann_click_view);
                holder.caching(R.id.library_title_tv);
                holder.caching(R.id.library_item_view);
                holder.caching(R.id.ann_count_tv);
                holder.caching(R.id.item_star);
                break;
        }

        return holder;
    }
}
