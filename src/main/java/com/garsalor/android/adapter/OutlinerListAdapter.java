/*
 * Lists Outliner records in one fixed row layout, each row showing its title, last-update time and
 * a background that marks selection. createHolder caches the three view ids once per holder.
 * bindHolder reads them back to fill each recycled row, so every field is set on each bind.
 */
package com.garsalor.android.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garsalor.android.R;
import com.garsalor.diigomodule.diigobaseUI.util.TimeUtil;
import com.garsalor.diigobase.adapter.BaseAdapter;
import com.garsalor.diigobase.widget.recyclerview.BaseViewHolder;

import dao.Outliner;

import java.util.List;

public class OutlinerListAdapter extends BaseAdapter {

    private List<Outliner> outlinerList;

    public OutlinerListAdapter(Context context, List<Outliner> outlinerList) {
        super(context);
        this.outlinerList = outlinerList;
    }

    @Override
    protected int itemCount() {
        return outlinerList.size();
    }

    @Override
    protected int itemLayoutResourceId() {
        return R.layout.recycler_item_outliner;
    }

    @Override
    protected void bindHolder(final BaseViewHolder holder, int position) {
        final Outliner outliner = outlinerList.get(position);

        View parentView = holder.get(R.id.outliner_item_parent);
        // A null isSelect counts as unselected, so the row keeps the plain white background unless
        // the flag is exactly true.
        if(outliner.getIsSelect() == null || !outliner.getIsSelect()) {
            parentView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shape_white));
        } else {
            parentView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shape_select));
        }

        TextView titleTv = holder.get(R.id.outliner_title_tv);
        titleTv.setText(outliner.getTitle());

        TextView timeTv = holder.get(R.id.outliner_time_tv);
        // TimeUtil converts the stored UTC update time to local time and formats it with the
        // numeric pattern "MM dd,yyyy". The result is prefixed with "Updated ".
        timeTv.setText("Updated " +TimeUtil.convertUTC2Locale("MM dd,yyyy", outliner.getUpdateTime()));

    }

    @Override
    public BaseViewHolder createHolder(View itemView) {
        BaseViewHolder holder = new BaseViewHolder(itemView);
        holder.caching(R.id.outliner_item_parent);
        holder.caching(R.id.outliner_title_tv);
        holder.caching(R.id.outliner_time_tv);

        return holder;
    }
}
