/*
 * Adapter for the help page that pairs the help_title and help_content string arrays by position,
 * so each row shows one title and its content.
 */
package com.garsalor.android.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garsalor.android.R;
import com.garsalor.diigobase.adapter.BaseAdapter;
import com.garsalor.diigobase.widget.recyclerview.BaseViewHolder;

/**
 * 帮助页面adapter
 */
public class HelpAdapter extends BaseAdapter {


    private String[] titles;
    private String[] contents;

    public HelpAdapter(Context context) {
        super(context);
        titles = context.getResources().getStringArray(R.array.help_title);
        contents = context.getResources().getStringArray(R.array.help_content);
    }

    @Override
    protected int itemCount() {
        // The row count follows titles alone, so contents needs at least as many entries, or
        // binding the last rows fails with an index out of range.
        return titles.length;
    }

    @Override
    protected int itemLayoutResourceId() {
        return R.layout.layout_help_item;
    }

    @Override
    protected void bindHolder(BaseViewHolder holder, int position) {
        TextView title = (TextView) holder.get(R.id.title);
        TextView content = (TextView) holder.get(R.id.content);

        // Both arrays are indexed by the same position, so their entries must stay in matching
        // order.
        title.setText(titles[position]);
        content.setText(contents[position]);
    }

    @Override
    public BaseViewHolder createHolder(View view) {
        BaseViewHolder holder = new BaseViewHolder(view);
        holder.caching(R.id.title);
        holder.caching(R.id.content);
        holder.caching(R.id.parent_view);
        return holder;
    }
}
