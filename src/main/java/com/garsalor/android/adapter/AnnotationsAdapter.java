/*
 * RecyclerView adapter that shows annotations in two row styles. Annotations of type 8 are shown
 * as an image loaded through one shared Glide request builder. Every other type is shown as a
 * highlight with its text, a color strip, a note dot tinted to match and an optional inline note.
 * Per position, itemType picks the style; createHolder caches the views of that layout; bindHolder
 * fills them. Clicks and long presses on highlight rows go to an optional callback set through
 * setOnItemTouchCallBack.
 */
package com.garsalor.android.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.garsalor.android.R;
import com.garsalor.android.base.glide.GlideFactory;
import com.garsalor.android.base.glide.mode.ImageModel;
import com.garsalor.android.base.util.ColorUtil;
import com.garsalor.android.base.widget.RectangleImageView;
import com.garsalor.diigobase.adapter.BaseMultiTypeAdapter;
import com.garsalor.diigobase.widget.recyclerview.BaseViewHolder;

import dao.Annotation;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AnnotationsAdapter extends BaseMultiTypeAdapter {

    public static final int ANNOTATION_ITEM = 3;       // item view type
    public static final int ANNOTATION_IMAGE_ITEM = 4; // item view type
    /**
     * Held by reference, so changes the caller makes to the list show up after a notify.
     */
    private List<Annotation> annotations;

    private OnCardItemTouchCallBack mCallback;

    private DrawableRequestBuilder<ImageModel> glideBuilder;

    public AnnotationsAdapter(Context context, List<Annotation> annotations) {
        super(context);
        this.annotations = annotations;
        // One request builder is created per adapter and reused for every image row.
        this.glideBuilder = GlideFactory.getGlideBuilder(context);
    }

    @Override
    protected int itemCount() {
        return annotations.size();
    }

    @Override
    protected int itemType(int position) {
        // Uses the same type-8 test as bindHolder; the two must agree so each row is bound with
        // the views its layout contains.
        return 8 == annotations.get(position).getType() ?
            ANNOTATION_IMAGE_ITEM:ANNOTATION_ITEM;
    }

    @Override
    protected int[] itemLayoutResourceIds() {
        // Index 0 pairs with ANNOTATION_ITEM and index 1 with ANNOTATION_IMAGE_ITEM in
        // itemTypeIds.
        return new int[] {
            R.layout.recycler_item_annotation,
            R.layout.recycler_item_annotation_image,
        };
    }

    @Override
    protected int[] itemTypeIds() {
        return new int[] {
            ANNOTATION_ITEM,
            ANNOTATION_IMAGE_ITEM,
        };
    }

    @Override
    protected void bindHolder(final BaseViewHolder holder, int position) {

        Annotation annotation = annotations.get(position);

        if (8 == annotation.getType()) {
            bindImageData(holder, position, annotation);
        } else {
            bindHighlightData(holder, position, annotation);
        }
    }

    private void bindImageData(final BaseViewHolder holder, int position, Annotation annotation) {
        RectangleImageView imageView = (RectangleImageView)holder.get(R.id.annotation_iv);
        // The annotation content is passed as the image source. Image rows get no click listeners.
        glideBuilder.load(new ImageModel(annotation.getContent())).into(imageView);
    }

    private void bindHighlightData(final BaseViewHolder holder, final int position, Annotation annotation) {
        String content = annotation.getContent();
        // Html.fromHtml drops the markup, so "<b>key</b> point " is shown as "key point" after the
        // trim.
        String showContent = Html.fromHtml(content).toString();
        ((TextView)holder.get(R.id.item_annotation_tv)).setText(showContent.trim());

        // annotation color
        int color = mContext.getResources().getColor(getAnnotationColor(annotation));
        holder.get(R.id.item_annotation_color).setBackgroundColor(color);

        // annotation note dot color and visibility
        View dotView = holder.get(R.id.item_annotation_note_dot);
        Drawable dotDrawable = dotView.getBackground();
        DrawableCompat.setTint(dotDrawable, color);
        // The note area is shown only for a non-null, non-empty inline note and is hidden
        // otherwise, so a recycled row does not keep an earlier note.
        if (annotation.getInlineContent() != null && annotation.getInlineContent().length() > 0) {
            holder.get(R.id.item_annotation_note_area).setVisibility(View.VISIBLE);
            ((TextView)holder.get(R.id.item_annotation_note_tv)).setText(annotation.getInlineContent());
        } else {
            holder.get(R.id.item_annotation_note_area).setVisibility(View.GONE);
        }

        // The position is captured when the row is bound, so the callback receives the bind-time
        // position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mCallback != null){
                    mCallback.onItemClick(holder, position);
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(mCallback != null){
                    mCallback.onItemLongClick(holder, position);
                }
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
    }

    @Override
    public BaseViewHolder createHolder(View view, int itemType) {
        BaseViewHolder holder = new BaseViewHolder(view);
        switch (itemType) {
            case ANNOTATION_IMAGE_ITEM:
                holder.caching(R.id.annotation_iv);
                break;
            case ANNOTATION_ITEM:
                holder.caching(R.id.item_annotation_tv);
                holder.caching(R.id.item_annotation_color);
                holder.caching(R.id.item_annotation_note_tv);
                holder.caching(R.id.item_annotation_note_area);
                holder.caching(R.id.item_annotation_note_dot);
                break;
        }
        return holder;
    }

    /**
     * Reads the "color" key from the extra JSON: an extra of {"color":"blue"} gives
     * getHighlightColor("blue"). A null extra, malformed JSON or a missing key all fall back to
     * yellow.
     */
    private int getAnnotationColor(Annotation annotation) {
        String color;
        if (annotation.getExtra() == null) {
            return ColorUtil.getHighlightColor("yellow");
        }
        try {
            color = (new JSONObject(annotation.getExtra())).getString("color");
        } catch (JSONException e) {
            e.printStackTrace();
            // yellow as default color
            color = "yellow";
        }
        return ColorUtil.getHighlightColor(color);
    }

    public void setOnItemTouchCallBack(OnCardItemTouchCallBack mCallback) {
        this.mCallback = mCallback;
    }
}
