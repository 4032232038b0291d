/*
 * Turns a list of library items into RecyclerView rows and adds one "no more" footer row when
 * paging has ended. The base adapter asks this class for the row count, the type of each position,
 * the layout for each type and the child views each holder caches. bindHolder then fills a row by
 * calling bindCommon and one per-type binder. The per-type binders share the tag, star and
 * annotation-count helpers. Click and long-click handling is passed to the card callback and the
 * tag callback, which the owner sets after construction. The outliner mode is fixed by the
 * constructor and changes selection display, time, tag clicks and annotation counts.
 */
package com.garsalor.diigomodule.ui.library;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garsalor.diigomodule.Constants;
import com.garsalor.diigomodule.R;
import com.garsalor.diigomodule.database.model.Item;
import com.garsalor.diigomodule.diigobaseUI.BaseActivity;
import com.garsalor.diigomodule.diigobaseUI.OnCardItemTouchCallBack;
import com.garsalor.diigomodule.diigobaseUI.adapter.BaseMultiTypeAdapter;
import com.garsalor.diigomodule.diigobaseUI.glide.mode.ImageModel;
import com.garsalor.diigobase.util.ListUtil;
import com.garsalor.diigobase.util.LogUtil;
import com.garsalor.diigomodule.diigobaseUI.util.TextUtil;
import com.garsalor.diigomodule.diigobaseUI.util.TimeUtil;
import com.garsalor.diigomodule.diigobaseUI.util.TrackerUtil;
import com.garsalor.android.base.widget.DFlowLayout;
import com.garsalor.android.base.widget.DTextView;
import com.garsalor.diigobase.widget.recyclerview.BaseViewHolder;
import com.garsalor.diigomodule.ui.annotation.AnnotationsActivity;
import com.garsalor.diigomodule.ui.library.view.HighlightAreaView;
import com.garsalor.diigomodule.ui.tag.TagResultActivity;

import java.util.Arrays;
import java.util.List;

/**
 * Library item adapter
 */

public class LibraryAdapter extends BaseMultiTypeAdapter {
    /**
     * When true and isLoadMore is false, itemCount adds one row past the list and itemType reports
     * it as the no-more footer.
     */
    public boolean isNoMoreStatus = false;
    private OnCardItemTouchCallBack mCallBack;
    /**
     * Read on each tag click; while its action mode is on, a tag click is passed to the card
     * callback instead of opening tag results.
     */
    public OnTagTouchCallBack tagTouchCallBack;
    /**
     * Built once per adapter with center-crop, cross-fade and full disk caching, so each image row
     * only supplies its model and target.
     */
    private DrawableRequestBuilder<ImageModel> mGlideBuilder;
    private List<Item> mLibraries;
    private Drawable offlineDrawable;
    private BaseActivity mActivity;
    private boolean showHighlights = false;
    private boolean showTime = true;
    /**
     * Set only through the three-argument constructor. When true, rows show the outliner selection
     * badge and hide the time and annotation count, and tags get no click listener.
     */
    private boolean addToOutliner = false;

    /**
     * The context must be a BaseActivity, because the cast here throws otherwise, and mActivity is
     * later used to start the tag and annotation screens.
     */
    public LibraryAdapter(Context context, List<Item> libraries) {
        super(context);
        mLibraries = libraries;
        mActivity = (BaseActivity) context;

        mGlideBuilder = Glide.with(context).from(ImageModel.class)
                .centerCrop()
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        offlineDrawable = mContext.getResources().getDrawable(R.drawable.ic_offline);
        int iconPadding = 8;
        // The bounds start at 8 on both axes but end at the intrinsic size, so a 24x24 icon gets
        // bounds (8, 8, 24, 24) and is drawn as 16x16.
        offlineDrawable.setBounds(iconPadding, iconPadding, offlineDrawable.getIntrinsicWidth(), offlineDrawable.getIntrinsicHeight());
    }

    /**
     * Does the same setup as the two-argument constructor and also fixes outliner mode.
     */
    public LibraryAdapter(Context context, List<Item> libraries, boolean isAddToOutliner) {
        super(context);
        mLibraries = libraries;
        addToOutliner = isAddToOutliner;
        mActivity = (BaseActivity) context;
        mGlideBuilder = Glide.with(context).from(ImageModel.class)
                .centerCrop()
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        offlineDrawable = mContext.getResources().getDrawable(R.drawable.ic_offline);
        int iconPadding = 8;
        offlineDrawable.setBounds(iconPadding, iconPadding, offlineDrawable.getIntrinsicWidth(), offlineDrawable.getIntrinsicHeight());
    }

    public void setShowHighlights(boolean showHighlights) {
        this.showHighlights = showHighlights;
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    /**
     * With 20 items, isNoMoreStatus true and isLoadMore false, this returns 21, and position 20
     * becomes the footer.
     */
    @Override
    protected int itemCount() {
        if (isNoMoreStatus && !isLoadMore) {
            return mLibraries.size() + 1;
        }
        return mLibraries.size();
    }

    // View types: 100 bookmark, 101 pdf, 102 image, 103 note, 106 no-more footer, 108 kindle
    @Override
    protected int itemType(int position) {
        // Only the last position, after the extra footer slot has been counted, is the footer, so
        // positions 0 to size-1 always index mLibraries.
        if (isNoMoreStatus && !isLoadMore && position == getItemCount() - 1) {
            return Constants.LIBRARY_TYPE_NO_MORE;
        }
        // Item types that are unknown fall back to the bookmark layout. A null type string would
        // throw here, because a switch on a String calls its hashCode.
        String type = mLibraries.get(position).getItemType();
        switch (type) {
            case "bookmark":
                return Constants.LIBRARY_TYPE_BOOKMARK;
            case "pdf":
                return Constants.LIBRARY_TYPE_PDF;
            case "image":
            case "image_attachment":
                return Constants.LIBRARY_TYPE_IMAGE;
            case "note":
                return Constants.LIBRARY_TYPE_NOTE;
            case "kindle":
                return Constants.LIBRARY_TYPE_KINDLE;
            default:
                return Constants.LIBRARY_TYPE_BOOKMARK;
        }
    }

    /**
     * Each layout sits at the same index as its type in itemTypeIds, so kindle at the last index
     * reuses the pdf layout.
     */
    @Override
    protected int[] itemLayoutResourceIds() {
        return new int[]{R.layout.recycler_item_library_bookmark,
                R.layout.recycler_item_library_image,
                R.layout.recycler_item_library_note,
                R.layout.recycler_item_library_pdf,
                R.layout.layout_nomore_status,
                R.layout.recycler_item_library_pdf
        };
    }

    @Override
    protected int[] itemTypeIds() {
        return new int[]{Constants.LIBRARY_TYPE_BOOKMARK,
                Constants.LIBRARY_TYPE_IMAGE,
                Constants.LIBRARY_TYPE_NOTE,
                Constants.LIBRARY_TYPE_PDF,
                Constants.LIBRARY_TYPE_NO_MORE,
                Constants.LIBRARY_TYPE_KINDLE
        };
    }

    /**
     * The tag is inflated with attachToRoot false, so the caller must still add it to the flow
     * layout.
     */
    private TextView createTag(ViewGroup parent) {
        return (TextView) LayoutInflater.from(mContext)
                .inflate(R.layout.view_library_tag, parent, false);
    }

    public void setCardItemTouchCallBack(OnCardItemTouchCallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * The footer row has no backing item, so it returns before mLibraries.get, which would go out
     * of range. Each other row gets the common bindings, then the title and the data for its type.
     */
    @Override
    protected void bindHolder(final BaseViewHolder holder, final int position) {
        if (isNoMoreStatus && position == getItemCount() - 1) {
            return;
        }
        final Item item = mLibraries.get(position);

        bindCommon(holder, position, item);

        // Kindle rows share the pdf binder, which picks the icon from the item type string.
        switch (getItemViewType(position)) {
            case Constants.LIBRARY_TYPE_BOOKMARK:
                bindTitleInfo(holder, item, true);
                bindBookmarkData(holder, position, item);
                break;
            case Constants.LIBRARY_TYPE_IMAGE:
                bindTitleInfo(holder, item, false);
                bindImageData(holder, position, item);
                break;
            case Constants.LIBRARY_TYPE_PDF:
            case Constants.LIBRARY_TYPE_KINDLE:
                bindTitleInfo(holder, item, true);
                bindPdfData(holder, position, item);
                break;
            case Constants.LIBRARY_TYPE_NOTE:
                bindTitleInfo(holder, item, false);
                bindNoteData(holder, position, item);
                break;
            default:
                break;
        }
    }

    /**
     * Click and long-click listeners capture the position at bind time and forward it to
     * mCallBack. Without a callback, a long click returns false, so the event is not consumed.
     */
    private void bindCommon(final BaseViewHolder holder, final int position, final Item item) {
        final View view = holder.get(R.id.library_item_view);
        if (addToOutliner) {
            AppCompatTextView outliner_select = holder.get(R.id.outliner_select);
            outliner_select.setVisibility(View.VISIBLE);
            if (mCallBack != null) {
                // A positive index shows that number on a focused badge. Zero or less clears the
                // text and shows the gray round badge. Without a callback, the badge keeps
                // whatever text and background it had before.
                int select = mCallBack.getSelectIndex(item.getLink_id());
                if (select > 0) {
                    outliner_select.setText(String.valueOf(select));
                    outliner_select.setBackgroundResource(R.drawable.shape_page_focused);
                } else {
                    outliner_select.setText("");
                    outliner_select.setBackgroundResource(R.drawable.shape_round_gray);
                }
            }

        } else {
            // A null isSelect counts as not selected. The selection background is applied only
            // outside outliner mode.
            if (item.getIsSelect() != null && item.getIsSelect()) {
                view.setBackgroundResource(R.drawable.shape_select);
            } else {
                view.setBackgroundResource(R.drawable.bg_white_to_dark);
            }
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallBack != null) {
                    mCallBack.onItemClick(holder, position);
                }
            }
        });

        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mCallBack != null) {
                    mCallBack.onItemLongClick(holder, position);
                    return true;
                }
                return false;
            }
        });


        // A nonzero action id shows the unsynced icon.
        View unSyncIcon = holder.get(R.id.unsync_iv);
        unSyncIcon.setVisibility(item.getActionId() != 0 ? View.VISIBLE : View.GONE);
        TextView time = holder.get(R.id.library_time);
        // The update time is shown only when the time is enabled and outliner mode is off,
        // formatted with the "MMM dd, yyyy" pattern by convertUTC2Locale.
        if (showTime && !addToOutliner) {
            time.setVisibility(View.VISIBLE);
            time.setText(TimeUtil.convertUTC2Locale("MMM dd, yyyy", item.getUpdateTime()));
        } else {
            time.setVisibility(View.GONE);
        }
    }

    /**
     * Only the title is set. The isOrigin flag is passed by callers but is not read here.
     */
    private void bindTitleInfo(BaseViewHolder holder, Item item, boolean isOrigin) {
        DTextView titleTv = holder.get(R.id.library_title_tv);
        titleTv.setText(item.getTitle());
    }

    /**
     * Bookmark rows get tags, star, annotation count, optional highlights and the URL's domain as
     * their origin line.
     */
    private void bindBookmarkData(BaseViewHolder holder, int position, Item item) {
        setupTagView(holder, position, item);
        setupStarView(holder, item);
        setupAnnotationCountView(holder, item);
        if (showHighlights) {
            HighlightAreaView highlightArea = holder.get(R.id.highlight_area);
            highlightArea.bindData(item.getAnnotaions(), item.getUrl());
        }
        TextView origin = holder.get(R.id.library_origin_tv);
        origin.setText(TextUtil.urlToDomain(item.getUrl()));


    }

    /**
     * Pdf and kindle rows use the bookmark bindings except the origin line. The icon switch sets
     * no icon for any other type string.
     */
    private void bindPdfData(BaseViewHolder holder, int position, Item item) {
        setupTagView(holder, position, item);
        setupStarView(holder, item);
        setupAnnotationCountView(holder, item);
        if (showHighlights) {
            HighlightAreaView highlightArea = holder.get(R.id.highlight_area);
            highlightArea.bindData(item.getAnnotaions(), item.getUrl());
        }
        // A null item type would throw in this switch. bindHolder only reaches this method for
        // types that itemType mapped from "pdf" or "kindle".
        String type = item.getItemType();
        ImageView icon = holder.get(R.id.icon);
        switch (type) {
            case "pdf":
                icon.setImageResource(R.drawable.ic_pdf);
                break;
            case "kindle":
                icon.setImageResource(R.drawable.ic_kindle);
                break;
        }
    }

    /**
     * The image model is keyed by the item's link id. A non-empty prepare-upload path is set as
     * local_path on the model, so a local file can be given to Glide.
     */
    private void bindImageData(BaseViewHolder holder, int position, Item item) {
        ImageView imgView = holder.get(R.id.library_image_iv);
        ImageModel imageModel = new ImageModel(String.valueOf(item.getLink_id()));
        if (!TextUtils.isEmpty(item.getPrepareuploadpath())) {
            imageModel.local_path = item.getPrepareuploadpath();
        }
        // thumbnail(0.5f) first loads a half-size version while the full image loads into the same
        // view.
        mGlideBuilder
                .load(imageModel)
                .thumbnail(0.5f)
                .into(imgView);
        setupTagView(holder, position, item);
    }

    private void bindNoteData(BaseViewHolder holder, int position, Item item) {
        setupTagView(holder, position, item);
    }

    /**
     * The star is visible only when getStared() equals Integer 0, and is INVISIBLE otherwise, so
     * it keeps its space. A null stared value would throw here.
     */
    private void setupStarView(BaseViewHolder holder, Item item) {
        holder.get(R.id.item_star).setVisibility(item.getStared().equals(0) ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Rebuilds the tag chips on every bind. removeAllViews is needed because holders are recycled,
     * and without it the chips of earlier items would pile up.
     */
    private void setupTagView(final BaseViewHolder holder, final int position, Item item) {
        DFlowLayout tagLayout = holder.get(R.id.library_tag_fl);
        tagLayout.removeAllViews();
        tagLayout.setVisibility(View.VISIBLE);
        // Null tags, the "no_tag" marker, or a string of one character or less hide the whole flow
        // layout.
        if (item.getTags() == null || "no_tag".equals(item.getTags()) || item.getTags().length() <= 1) {
            tagLayout.setVisibility(View.GONE);
            return;
        }
        tagLayout.setVisibility(View.VISIBLE);
        // Splits on commas and ignores the spaces around them, so "java , android,ui" becomes
        // three chips: java, android and ui.
        for (String tagName : Arrays.asList(item.getTags().split("\\s*,\\s*"))) {
            final TextView tagTv = createTag(tagLayout);
            tagTv.setText(tagName);
            if (!addToOutliner) {
                tagTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtil.d("testTag", tagTv.getText());
                        String tagName = tagTv.getText().toString();
                        // Opens tag results only when the tag text is non-empty, a tag callback
                        // exists and its action mode is off. Otherwise, with action mode on or no
                        // tag callback, the click goes to the card callback as an item click.
                        if (!TextUtils.isEmpty(tagName) && tagTouchCallBack != null && !tagTouchCallBack.getActionModeSatus()) {
                            mActivity.startActivity(TagResultActivity.newIntent(mContext, tagName, ""));
                        } else if ((tagTouchCallBack == null || tagTouchCallBack.getActionModeSatus())
                                && mCallBack != null) {
                            mCallBack.onItemClick(holder, position);
                        }
                        // The "click tag" action is tracked on every tag click, whichever branch
                        // ran.
                        TrackerUtil.sendAction("click tag");
                    }
                });
            }
            tagLayout.addView(tagTv);
        }
    }

    /**
     * The click listener is set on every bind. Visibility alone decides whether the annotations
     * screen can be reached, and it opens with the item URL and the "isFromMain" extra.
     */
    private void setupAnnotationCountView(BaseViewHolder holder, final Item item) {
        TextView annCount = holder.caching(R.id.ann_count_tv);
        View anClickView = holder.caching(R.id.ann_click_view);
        anClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = AnnotationsActivity.newIntent(item.getUrl(), 1);
                intent.putExtra("isFromMain", true);
                mActivity.startActivity(intent
                        , AnnotationsActivity.class, false);
            }
        });
        // A null or zero ann_count, or outliner mode, hides the count and its click area.
        if (item.getAnn_count() != null && item.getAnn_count() > 0 && !addToOutliner) {
            annCount.setVisibility(View.VISIBLE);
            anClickView.setVisibility(View.VISIBLE);
            int count;
            // Loaded annotations take priority. With 3 loaded annotations, the count shown is 3,
            // whatever ann_count says.
            if (!ListUtil.isEmpty(item.getAnnotaions()) && item.getAnnotaions().size() > 0) {
                count = item.getAnnotaions().size();
            } else {
                // Without loaded annotations, a pdf subtracts one from ann_count, so ann_count 1
                // on a pdf gives 0 and the count is hidden.
                count = item.getAnn_count();
                if (item.getItemType().equals("pdf") && count > 0) {
                    count -= 1;
                }
            }
            if (count > 0) {
                annCount.setText(String.valueOf(count));
            } else {
                annCount.setVisibility(View.INVISIBLE);
                anClickView.setVisibility(View.GONE);
            }
        } else {
            annCount.setVisibility(View.INVISIBLE);
            anClickView.setVisibility(View.GONE);
        }
    }


    /**
     * Caches the child views that the binders look up for each type. Every type caches the item
     * view, unsync icon, time and outliner badge that bindCommon reads. Image and note rows cache
     * no star or annotation views, because they are never bound. The footer type caches nothing.
     */
    @Override
    public BaseViewHolder createHolder(View itemView, int viewType) {
        BaseViewHolder viewHolder = new BaseViewHolder(itemView);
        switch (viewType) {
            case Constants.LIBRARY_TYPE_BOOKMARK:
                viewHolder.caching(R.id.highlight_area);
                viewHolder.caching(R.id.library_tag_fl);
                viewHolder.caching(R.id.ann_click_view);
                viewHolder.caching(R.id.library_item_view);
                viewHolder.caching(R.id.library_title_tv);
                viewHolder.caching(R.id.library_origin_tv);
                viewHolder.caching(R.id.ann_count_tv);
                viewHolder.caching(R.id.item_star);
                viewHolder.caching(R.id.unsync_iv);
                viewHolder.caching(R.id.library_time);
                viewHolder.caching(R.id.outliner_select);
                break;
            case Constants.LIBRARY_TYPE_NOTE:
                viewHolder.caching(R.id.library_tag_fl);
                viewHolder.caching(R.id.library_title_tv);
                viewHolder.caching(R.id.library_item_view);
                viewHolder.caching(R.id.item_star);
                viewHolder.caching(R.id.unsync_iv);
                viewHolder.caching(R.id.library_time);
                viewHolder.caching(R.id.outliner_select);
                break;
            case Constants.LIBRARY_TYPE_PDF:
                viewHolder.caching(R.id.highlight_area);
                viewHolder.caching(R.id.library_tag_fl);
                viewHolder.caching(R.id.ann_click_view);
                viewHolder.caching(R.id.library_title_tv);
                viewHolder.caching(R.id.library_item_view);
                viewHolder.caching(R.id.ann_count_tv);
                viewHolder.caching(R.id.item_star);
                viewHolder.caching(R.id.unsync_iv);
                viewHolder.caching(R.id.library_time);
                viewHolder.caching(R.id.icon);
                viewHolder.caching(R.id.outliner_select);
                break;
            case Constants.LIBRARY_TYPE_IMAGE:
                viewHolder.caching(R.id.library_image_iv);
                viewHolder.caching(R.id.library_title_tv);
                viewHolder.caching(R.id.library_tag_fl);
                viewHolder.caching(R.id.library_item_view);
                viewHolder.caching(R.id.item_star);
                viewHolder.caching(R.id.unsync_iv);
                viewHolder.caching(R.id.library_time);
                viewHolder.caching(R.id.outliner_select);
                break;
            case Constants.LIBRARY_TYPE_KINDLE:
                viewHolder.caching(R.id.highlight_area);
                viewHolder.caching(R.id.library_tag_fl);
                viewHolder.caching(R.id.ann_click_view);
                viewHolder.caching(R.id.library_title_tv);
                viewHolder.caching(R.id.library_item_view);
                viewHolder.caching(R.id.ann_count_tv);
                viewHolder.caching(R.id.item_star);
                viewHolder.caching(R.id.unsync_iv);
                viewHolder.caching(R.id.library_time);
                viewHolder.caching(R.id.icon);
                viewHolder.caching(R.id.outliner_select);
                break;
            default:
                break;
        }
        return viewHolder;
    }

    /**
     * Lets the owner report whether action mode is active, which decides what a tag click does.
     */
    public interface OnTagTouchCallBack {
        Boolean getActionModeSatus();
    }
}
