/*
 * Renders the presenter's outliner list as rows that show a title, a formatted update date and a
 * background marking selection, using BaseAdapter's hooks. Each holder caches the three views once
 * in createHolder, and bindHolder reads them for each position.
 */
package com.garsalor.diigomodule.ui.outliner;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garsalor.diigomodule.R;
import com.garsalor.diigomodule.database.model.Outliner;
import com.garsalor.diigomodule.diigobaseUI.adapter.BaseAdapter;
import com.garsalor.diigomodule.diigobaseUI.util.TimeUtil;
import com.garsalor.diigobase.widget.recyclerview.BaseViewHolder;

import java.util.List;

public class OutlinerListAdapter extends BaseAdapter {
    /**
     * The presenter's own list, read on every count and bind, so changes made there show after a
     * notify.
     */
    private List<Outliner> outlinerList;
    public OutlinerListAdapter(Context context,List<Outliner> outlinerList) {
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
    protected void bindHolder(BaseViewHolder holder, int position) {
        Outliner outliner= outlinerList.get(position);
        View parentView = holder.get(R.id.outliner_item_parent);
        // getIsSelect can return null; null counts as not selected and gets the white background.
        if(outliner.getIsSelect()!=null&&outliner.getIsSelect()){
            parentView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shape_select));
        }else{
            parentView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shape_white));
        }
        TextView title = (TextView) holder.get(R.id.outliner_title_tv);
        title.setText(outliner.getTitle());
        TextView time = (TextView) holder.get(R.id.outliner_time_tv);
        // The pattern gives a short month name, a two-digit day and a four-digit year.
        String timeString = TimeUtil.convertUTC2Locale("MMM dd, yyyy",outliner.getUpdateTime().longValue());
        time.setText(timeString);
    }

    @Override
    public BaseViewHolder createHolder(View view) {
        BaseViewHolder holder = new BaseViewHolder(view);
        holder.caching(R.id.outliner_item_parent);
        holder.caching(R.id.outliner_title_tv);
        holder.caching(R.id.outliner_time_tv);
        return holder;
    }
}
