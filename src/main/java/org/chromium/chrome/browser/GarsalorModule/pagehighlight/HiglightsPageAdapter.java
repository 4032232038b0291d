/*
 * Maps a list of annotations to a single row type for the highlight popup's RecyclerView. It
 * builds on a multi-type base adapter that asks for counts, layouts, types and bindings.
 * updateAnnotations swaps in the list reference and refreshes every row. bindHolder fills each row
 * either as an image entry or as colored, truncated text with an optional note, and wires the row
 * click to the ItemTouchCallback with the annotation's MD5.
 */
package org.chromium.chrome.browser.GarsalorModule.pagehighlight;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garsalor.diigomodule.database.model.Annotation;
import com.garsalor.diigomodule.diigobaseUI.adapter.BaseMultiTypeAdapter;
import com.garsalor.android.base.util.ColorUtil;
import com.garsalor.diigobase.widget.recyclerview.BaseViewHolder;

import java.util.List;

import org.chromium.chrome.R;
import org.json.JSONException;
import org.json.JSONObject;

public class HiglightsPageAdapter extends BaseMultiTypeAdapter {

    /**
     * Null until the first update, and while null itemCount reports zero rows.
     */
    private List<Annotation> annotations;
    public static final int ANNOTATION_ITEM = 3;


    public HiglightsPageAdapter(Context mContext) {
        super(mContext);
    }


    public void updateAnnotations(List<Annotation> annotations) {
        this.annotations = annotations;
        // Refreshes every row without diffing, since the whole list may have been replaced.
        notifyDataSetChanged();
    }


    @Override
    protected int itemCount() {
        if (annotations != null) {
            return annotations.size();
        }

        return 0;
    }


    @Override
    protected int[] itemLayoutResourceIds() {
        return new int[]{R.layout.recycler_item_annotation};
    }

    @Override
    protected int[] itemTypeIds() {
        return new int[3];
    }

    @Override
    protected int itemType(int position) {
        return ANNOTATION_ITEM;
    }


    @Override
    protected void bindHolder(BaseViewHolder holder, int position) {
        final Annotation annotation = annotations.get(position);

        // image highlight
        if (8 == annotation.getType().intValue()) {
            holder.get(R.id.item_annotation_color).setVisibility(View.INVISIBLE);
            holder.get(R.id.item_annotation_note_area).setVisibility(View.GONE);
            TextView tv = ((TextView) holder.get(R.id.item_annotation_tv));
            tv.setText("Attach Image");
        } else {
            // Strips the HTML markup to plain text, then trims it and shows it in at most four
            // lines with a trailing ellipsis.
            String content = Html.fromHtml(annotation.getContent()).toString();

            int colorId = getAnnotationColor(annotation);
            int color = mContext.getResources().getColor(colorId);
            holder.get(R.id.item_annotation_color).setBackgroundColor(color);

            TextView tv = ((TextView) holder.get(R.id.item_annotation_tv));
            tv.setMaxLines(4);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setText(content.trim());
            // The note area shows only for a non-empty inline note. The else branch hides it
            // again, because a recycled holder can still carry the previous row's visibility.
            if (annotation.getInlineContent()!=null && annotation.getInlineContent().length()>0) {

                holder.get(R.id.item_annotation_note_area).setVisibility(View.VISIBLE);
                TextView annoTv = (TextView) holder.get(R.id.item_annotation_note_tv);
                annoTv.setText(annotation.getInlineContent());
            } else {
                holder.get(R.id.item_annotation_note_area).setVisibility(View.GONE);
            }
        }
        holder.get(R.id.divider_view).setVisibility(View.GONE);
        // The listener captures this row's annotation, and mCallback is read at click time. A
        // callback set after binding therefore still receives taps.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mCallback != null){
                    mCallback.onItemClick(annotation.getAnnMD5());
                }
            }
        });
    }

    @Override
    public BaseViewHolder createHolder(View itemView, int viewType) {

        // Registers the row's views by id with the holder, and bindHolder later fetches them back
        // through holder.get.
        BaseViewHolder holder = new BaseViewHolder(itemView);
        holder.caching(R.id.library_item_view);
        holder.caching(R.id.item_annotation_tv);
        holder.caching(R.id.item_annotation_color);
        holder.caching(R.id.item_annotation_note_tv);
        holder.caching(R.id.item_annotation_note_area);
        holder.caching(R.id.item_annotation_note_dot);
        holder.caching(R.id.divider_view);
        return holder;
    }

    /**
     * Defaults to yellow. A null extra returns yellow at once, and extra JSON with no string color
     * key keeps yellow after the JSONException is logged. For example, extra {"color":"blue"}
     * passes blue to ColorUtil. The result is a resource id, which bindHolder resolves to an
     * actual color.
     */
    private int getAnnotationColor(Annotation annotation) {
        String color = "yellow";
        if (annotation.getExtra() == null) {
            return ColorUtil.getHighlightColor(color);
        }
        try {
            JSONObject extra = new JSONObject(annotation.getExtra());
            color = extra.getString("color");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ColorUtil.getHighlightColor(color);
    }

    /**
     * Null until setmCallback is called. While it is null, row taps are ignored.
     */
    ItemTouchCallback mCallback;

    public void setmCallback(ItemTouchCallback callback){
        this.mCallback = callback;
    }


    /**
     * Row-click hook that receives the tapped annotation's MD5.
     */
    interface ItemTouchCallback {
        void onItemClick(String annMd5);

    }


}
