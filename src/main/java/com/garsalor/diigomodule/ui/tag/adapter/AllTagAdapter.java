/*
 * Binds a list of tags to rows grouped by index letter. Each row compares its letter with the
 * previous row and the next row. The letter header and divider show only where a new letter group
 * starts, and the line under a row shows only when the next row shares its letter, so groups are
 * contiguous only if the list is ordered by letter. createHolder caches the four view ids that
 * bindHolder looks up.
 */
package com.garsalor.diigomodule.ui.tag.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garsalor.diigomodule.R;
import com.garsalor.diigomodule.database.model.Tag;
import com.garsalor.diigomodule.diigobaseUI.adapter.BaseAdapter;
import com.garsalor.diigobase.widget.recyclerview.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class AllTagAdapter extends BaseAdapter {

    /**
     * The initializer is replaced by the constructor argument, so the adapter reads the caller's
     * list directly.
     */
    List<Tag> tagList = new ArrayList<>();

    public AllTagAdapter(Context mContext, List<Tag> tagList) {
        super(mContext);
        this.tagList = tagList;
    }

    @Override
    protected int itemCount() {
        return this.tagList.size();
    }

    @Override
    protected int itemLayoutResourceId() {
        return R.layout.layout_item_all_tag;
    }

    @Override
    protected void bindHolder(BaseViewHolder holder, int position) {

        Tag tag = tagList.get(position);

        TextView tagName = (TextView) holder.get(R.id.tag_name_tv);
        TextView indexLetter = (TextView)holder.get(R.id.index_letter_tv);
        View divider = holder.get(R.id.divider_view);
        View line = holder.get(R.id.line_view);

        tagName.setText(tag.getName());

        // The first row always shows its letter header and has no divider above it.
        if (position == 0) {

            indexLetter.setVisibility(View.VISIBLE);
            divider.setVisibility(View.GONE);

            indexLetter.setText(tag.getLetter());

        } else if (position > 0 && !TextUtils.isEmpty(tag.getLetter())) {

            // Same letter as the previous row hides the header with INVISIBLE, keeping its space
            // so the names stay aligned. For letters A, A, B, row 1 hides its letter, and row 2
            // shows B with a divider.
            if (tag.getLetter().equals(tagList.get(position - 1).getLetter())) {
                indexLetter.setVisibility(View.INVISIBLE);
                divider.setVisibility(View.GONE);
            } else {

                divider.setVisibility(View.VISIBLE);
                indexLetter.setVisibility(View.VISIBLE);
                indexLetter.setText(tag.getLetter());
            }
        } else {
            // A row with an empty letter gets no visible header and no divider.
            indexLetter.setVisibility(View.INVISIBLE);
            divider.setVisibility(View.GONE);
            indexLetter.setText(tag.getLetter());
        }

        // For letters A, A, B, the line shows under row 0 only; rows 1 and 2 hide it, and the last
        // row never shows it. TextUtils.equals also treats two null letters as equal.
        if (position < tagList.size() - 1) {
            if (TextUtils.equals(tag.getLetter(), tagList.get(position + 1).getLetter())) {

                line.setVisibility(View.VISIBLE);

            } else {

                line.setVisibility(View.GONE);
            }

        } else {
            line.setVisibility(View.GONE);
        }

    }

    @Override
    public BaseViewHolder createHolder(View v) {
        BaseViewHolder holder = new BaseViewHolder(v);

        // Caches each view id that bindHolder fetches with holder.get.
        holder.caching(R.id.index_letter_tv);
        holder.caching(R.id.tag_name_tv);
        holder.caching(R.id.divider_view);
        holder.caching(R.id.line_view);
        return holder;
    }
}
