/*
 * Shows a list of tag strings in a recycler list, one layout_tag_item row per string, by filling
 * in BaseAdapter's hooks. The count and each row's text come from the held list, and each holder
 * caches the row's TextView once so that every bind can look it up.
 */
package com.garsalor.diigomodule.ui.note;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garsalor.diigomodule.R;
import com.garsalor.diigomodule.diigobaseUI.adapter.BaseAdapter;
import com.garsalor.diigobase.widget.recyclerview.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class TagsAdapter extends BaseAdapter {
    /**
     * The constructor and setTagList assign the caller's list itself, so the adapter reads that
     * list directly and its owner must call setTagList or notify after changing it.
     */
    List<String> tagList = new ArrayList<>();
    public TagsAdapter(Context context,List<String> tagList) {
        super(context);
        this.tagList = tagList;
    }

    @Override
    protected int itemCount() {
        return tagList.size();
    }

    @Override
    protected int itemLayoutResourceId() {
        return R.layout.layout_tag_item;
    }

    @Override
    protected void bindHolder(BaseViewHolder holder, int position) {
        TextView tagView = (TextView) holder.get(R.id.tag_text_view);
        tagView.setText(tagList.get(position));
    }

    @Override
    public BaseViewHolder createHolder(View view) {
        BaseViewHolder holder = new BaseViewHolder(view);
        holder.caching(R.id.tag_text_view);
        return holder;
    }

    public void setTagList(List<String> tagList) {
        this.tagList = tagList;
        notifyDataSetChanged();
    }

    public List<String> getTagList(){
        return tagList;
    }
}
