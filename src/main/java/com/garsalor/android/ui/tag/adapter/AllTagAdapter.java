/*
 * Binds a list of Tag records into rows of an alphabetical index, where each row shows the tag
 * name. Each row's letter is compared with its neighbours to decide whether it shows the index
 * letter, a divider above a new group, and a line below it. BaseAdapter drives the binding through
 * itemCount, itemLayoutResourceId, createHolder and bindHolder, and createHolder caches the four
 * views that bindHolder looks up.
 */
package com.garsalor.android.ui.tag.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garsalor.android.R;
import com.garsalor.diigobase.adapter.BaseAdapter;
import com.garsalor.diigobase.widget.recyclerview.BaseViewHolder;

import dao.Tag;

import java.util.ArrayList;
import java.util.List;

/**
 * 包含索引的标签列表适配器
 * */
public class AllTagAdapter extends BaseAdapter {

    List<Tag> tagList = new ArrayList<>();  // 数据

    public AllTagAdapter(Context context, List<Tag> tagList) {
        super(context);
        this.tagList = tagList;
    }

    @Override
    protected int itemCount() {
        return tagList.size();
    }

    @Override
    protected int itemLayoutResourceId() {
        return R.layout.layout_item_all_tag;
    }

    @Override
    protected void bindHolder(BaseViewHolder holder, int position) {

        Tag tag = tagList.get(position);

        TextView tagNameTv = (TextView) holder.get(R.id.tag_name_tv);
        TextView indexLetterTv = (TextView) holder.get(R.id.index_letter_tv);
        View dividerView = holder.get(R.id.divider_view);
        View lineView = holder.get(R.id.line_view);

        tagNameTv.setText(tag.getName());

        // Every branch sets all visibilities because holders are reused. For letters A, A, B: row
        // 0 shows A with no divider, row 1 hides its letter because it matches row 0, and row 2
        // shows B with a divider because it starts a new group.
        if (position == 0) {
            indexLetterTv.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.GONE);
            indexLetterTv.setText(tag.getLetter());


        }else if (position > 0 && !TextUtils.isEmpty(tag.getLetter())){
            if (tag.getLetter().equals(tagList.get(position - 1).getLetter())) {

                // INVISIBLE rather than GONE keeps the letter's space, so names stay aligned with
                // the group's first row.
                indexLetterTv.setVisibility(View.INVISIBLE);
                dividerView.setVisibility(View.GONE);
            }else {

                dividerView.setVisibility(View.VISIBLE);
                indexLetterTv.setVisibility(View.VISIBLE);
                indexLetterTv.setText(tag.getLetter());
            }
        }else {
            indexLetterTv.setText(tag.getLetter());
            indexLetterTv.setVisibility(View.INVISIBLE);
            dividerView.setVisibility(View.GONE);
        }

        // The line below a row shows only while the next row shares its letter, so it separates
        // rows inside a group. With A, A, B only row 0 gets it, and the last row never does.
        if (position < tagList.size() - 1) {

            if (TextUtils.equals(tag.getLetter(), tagList.get(position + 1).getLetter())) {
                lineView.setVisibility(View.VISIBLE);
            }else {

                lineView.setVisibility(View.GONE);
            }

        }else {
            lineView.setVisibility(View.GONE);
        }



    }

    @Override
    public BaseViewHolder createHolder(View view) {

        BaseViewHolder holder = new BaseViewHolder(view);
        holder.caching(R.id.index_letter_tv);
        holder.caching(R.id.tag_name_tv);
        holder.caching(R.id.divider_view);
        holder.caching(R.id.line_view);
        return holder;
    }

}
