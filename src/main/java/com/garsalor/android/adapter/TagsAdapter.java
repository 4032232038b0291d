/*
 * Shows a list of tag strings, one text row each. The owner can replace the whole list through
 * setTagList and read it back through getTagList.
 */
package com.garsalor.android.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garsalor.android.R;
import com.garsalor.diigobase.adapter.BaseAdapter;
import com.garsalor.diigobase.widget.recyclerview.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class TagsAdapter extends BaseAdapter {
    /**
     * Replaced by the constructor argument. getTagList returns this same list object, not a copy.
     */
    List<String> tagList = new ArrayList<>();

    public TagsAdapter(Context context, List<String> tagList) {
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
        TextView tag = holder.get(R.id.tag_text_view);
        tag.setText(tagList.get(position));
    }

    @Override
    public BaseViewHolder createHolder(View itemView) {
        BaseViewHolder holder = new BaseViewHolder(itemView);
        holder.caching(R.id.tag_text_view);
        return holder;
    }

    public void setTagList(List<String> tagList) {
        this.tagList = tagList;
        // The whole list has been swapped, so every row is refreshed rather than a single changed
        // range.
        notifyDataSetChanged();
    }

    public List<String> getTagList() {
        return tagList;
    }
}
