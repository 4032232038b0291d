/*
 * Adapter that shows a list of annotations in two row kinds: image annotations, whose content is
 * loaded as an image through a Glide builder, and text highlights, which get a colour bar, plain
 * text and an optional note. It keeps a list of selected positions, changed by recordSelectStatus
 * or selectAllHighlight and drawn as a row background during binding. Clicks and long clicks on
 * highlight rows go to the OnCardItemTouchCallBack set through setOnItemTouchCallBack. When the
 * selection becomes empty, UpdateActionStatusCallBack is told to end the action mode.
 */
package com.garsalor.diigomodule.ui.annotation;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.garsalor.diigomodule.R;
import com.garsalor.diigomodule.database.model.Annotation;
import com.garsalor.diigomodule.diigobaseUI.OnCardItemTouchCallBack;
import com.garsalor.diigomodule.diigobaseUI.adapter.BaseMultiTypeAdapter;
import com.garsalor.diigomodule.diigobaseUI.glide.GlideFactory;
import com.garsalor.diigomodule.diigobaseUI.glide.mode.ImageModel;
import com.garsalor.android.base.util.ColorUtil;
import com.garsalor.android.base.widget.RectangleImageView;
import com.garsalor.diigobase.widget.recyclerview.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AnnotationsAdapter extends BaseMultiTypeAdapter{
    public final static int ANNOTATION_ITEM = 3;
    public final static int ANNOTATION_IMAGE_ITEM = 4;

    /**
     * Held by reference, so changes made by the caller to this list show up on the next bind.
     * Every row-type and binding decision reads the element at the same position.
     */
    private List<Annotation> annotations;
    private DrawableRequestBuilder<ImageModel> glideBuilder;
    private OnCardItemTouchCallBack mCallback;
    /**
     * Stores adapter positions, not annotation ids, so the entries only stay valid while the list
     * keeps its order.
     */
    private List<Integer> mSelectRecords = new ArrayList<>();

    public int selectPosition = -1;
    public UpdateActionStatusCallBack updateActionStatusCallBack;

    public AnnotationsAdapter(Context context,List<Annotation> list){
        super(context);
        this.annotations = list;
        glideBuilder = GlideFactory.getGlideBuilder(context);
    }

    /**
     * Swaps in the new list and redraws every row; the selection records are left as they are.
     */
    public void updateAnnotations(List<Annotation> list){
        this.annotations = list;
        notifyDataSetChanged();
    }

    public List<Integer> getmSelectRecords() {
        return mSelectRecords;
    }

    /**
     * Toggles one position, e.g. records {1,4} and pos 4 give {1}, then pos 1 gives {} and fires
     * controlActionMode(false). The Integer cast makes remove drop the value 4 rather than the
     * element at index 4.
     */
    public void recordSelectStatus(int pos){
        if (mSelectRecords.contains(pos)){
            mSelectRecords.remove((Integer)pos);
        }else {
            mSelectRecords.add(pos);
        }
        notifyItemChanged(pos);
        // The callback fires only on the change to an empty selection, never when items are added.
        if (mSelectRecords.size() == 0 && updateActionStatusCallBack != null){
            updateActionStatusCallBack.controlActionMode(false);
        }
    }

    /**
     * Example: rows [highlight, image, highlight] with {2} already selected end as {2,0}. The
     * image row is skipped and no duplicate is added. The action-mode callback is not called here.
     */
    public void selectAllHighlight(){
        int size = annotations.size();
        for (int i = 0; i< size; i++){
            // type 8 is an image annotation, which is not selectable
            if (8 != annotations.get(i).getType() && !mSelectRecords.contains(i)){
                mSelectRecords.add(i);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * No notify is issued, so the caller must refresh the rows to drop the selected backgrounds.
     */
    public void clearSelect(){
        mSelectRecords.clear();
    }

    @Override
    protected int itemCount() {
         return annotations.size();
    }

    @Override
    protected int itemType(int position) {
        // Type 8 maps to the image row kind and any other type to the highlight kind; bindHolder
        // uses the same test to pick its binder.
        if (8 == (annotations.get(position)).getType()){
            return ANNOTATION_IMAGE_ITEM;
        }else {
            return ANNOTATION_ITEM;
        }
    }

    @Override
    protected int[] itemLayoutResourceIds() {
        // This array and itemTypeIds list the highlight entry first and the image entry second, in
        // matching order.
        return new int[]{R.layout.recycler_item_annotation, R.layout.recycler_item_annotation_image};
    }

    @Override
    protected int[] itemTypeIds() {
        return new int[]{ANNOTATION_ITEM,ANNOTATION_IMAGE_ITEM};
    }

    @Override
    protected void bindHolder(BaseViewHolder holder, int position) {
        Annotation annotationItem = annotations.get(position);
        if (8 == annotationItem.getType()) {
            bindImageData(holder, position, annotationItem);
        }else {
            bindHighlightData(holder, position, annotationItem);
        }
    }

    private void bindImageData(BaseViewHolder holder, int position, Annotation annotation){
        RectangleImageView iv = (RectangleImageView) holder.get(R.id.annotation_iv);
        glideBuilder.load(new ImageModel(annotation.getContent())).into(iv);
    }

    private void bindHighlightData(final BaseViewHolder holder, final int position, Annotation annotation) {
        // The HTML markup is dropped to plain text, and the surrounding whitespace is trimmed when
        // the text is set.
        String highlightTv = Html.fromHtml(annotation.getContent()).toString();
        int h_color = mContext.getResources().getColor(getAnnotationColor(annotation));
        holder.get(R.id.item_annotation_color).setBackgroundColor(h_color);
        ((TextView)holder.get(R.id.item_annotation_tv)).setText(highlightTv.trim());

        // Both branches set visibility because rows are recycled, so a note area shown for an
        // earlier item must be hidden again.
        if (null != annotation.getInlineContent() && annotation.getInlineContent().length() > 0) {
            holder.get(R.id.item_annotation_note_area).setVisibility(View.VISIBLE);
            ((TextView)holder.get(R.id.item_annotation_note_tv)).setText(annotation.getInlineContent());
        }else {
            holder.get(R.id.item_annotation_note_area).setVisibility(View.GONE);
        }

        // The listener captures the position at bind time and does nothing until a touch callback
        // has been set.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCallback != null) {
                    mCallback.onItemClick(holder,position);
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view)
            {
                if (mCallback != null) {
                    mCallback.onItemLongClick(holder,position);
                }
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });

        View v = holder.get(R.id.library_item_view);
        // The background is set on every bind so that a recycled row never keeps another
        // position's selection look.
        if (mSelectRecords.contains(position)){
            v.setBackgroundResource(R.drawable.shape_select);
        }else {
            v.setBackgroundResource(R.drawable.bg_white_to_dark);
        }

    }

    @Override
    public BaseViewHolder createHolder(View view, int viewType) {
        BaseViewHolder holder = new BaseViewHolder(view);
        // Each view id that the bind methods read through holder.get is cached here for its row
        // kind.
        switch (viewType) {
            case ANNOTATION_ITEM:
                holder.caching(R.id.library_item_view);
                holder.caching(R.id.item_annotation_tv);
                holder.caching(R.id.item_annotation_color);
                holder.caching(R.id.item_annotation_note_tv);
                holder.caching(R.id.item_annotation_note_area);
                holder.caching(R.id.item_annotation_note_dot);
                break;
            case ANNOTATION_IMAGE_ITEM:
                holder.caching(R.id.annotation_iv);
                break;
        }
        return holder;
    }

    private int getAnnotationColor(Annotation annotation) {
        JSONObject jsonObject = null;
        // Yellow is the fallback when extra is null, is not valid JSON, or has no "color" key,
        // because getString throws JSONException for a missing key.
        String strColor = "yellow";
        if (annotation.getExtra() == null) {
            return ColorUtil.getHighlightColor(strColor);
        }
        try {
            jsonObject = new JSONObject(annotation.getExtra());
            strColor = jsonObject.getString("color");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ColorUtil.getHighlightColor(strColor);
    }

    public void setOnItemTouchCallBack(OnCardItemTouchCallBack mCallBack) {
        this.mCallback = mCallBack;
    }

    public interface UpdateActionStatusCallBack{
       public void controlActionMode(boolean isShowFab);
    }
}
