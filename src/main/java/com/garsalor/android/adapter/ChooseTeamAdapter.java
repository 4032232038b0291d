/*
 * List adapter for picking teams. It reads the team list from the presenter on every call, so the
 * count and the rows follow the presenter's current list. Teams already added show an "Added"
 * label in a muted color and ignore taps. Other teams toggle their isSelect flag when tapped and
 * show a check view while selected.
 */
package com.garsalor.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garsalor.android.R;
import com.garsalor.android.base.util.ColorUtil;
import com.garsalor.android.ui.share.EditInfoContractExtra;
import com.garsalor.android.ui.share.TeamWrapper;

public class ChooseTeamAdapter extends BaseAdapter {

    private Context context;
    private EditInfoContractExtra presenter;

    public ChooseTeamAdapter(Context context, EditInfoContractExtra presenter) {
        this.context = context;
        this.presenter = presenter;
    }

    @Override
    public int getCount() {
        return presenter.getTeamList().size();
    }

    @Override
    public Object getItem(int position) {
        // Teams are reached through presenter.getTeamList() instead, so getItem and getItemId
        // return fixed values.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final TeamWrapper teamWrapper = presenter.getTeamList().get(position);
        if (convertView == null) {
            // Reuses the outliner row layout, with the team's display name shown in its title
            // view.
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_choose_outliner_item, parent, false);
        }

        TextView title = (TextView) convertView.findViewById(R.id.outliner_title);
        final TextView status = (TextView) convertView.findViewById(R.id.add_status);
        final View selectView = convertView.findViewById(R.id.select_iv);
        title.setText(teamWrapper.team.getDisplay_name());
        View view = convertView.findViewById(R.id.parent_view);

        // Each branch sets visibility and colors explicitly, because a recycled row keeps the
        // previous team's state.
        if (teamWrapper.isAdded) {
            status.setText("Added");
            title.setTextColor(ColorUtil.getColor(R.color.black3_clr));
            status.setTextColor(ColorUtil.getColor(R.color.black3_clr));
            status.setVisibility(View.VISIBLE);
            selectView.setVisibility(View.GONE);
        } else {
            status.setVisibility(View.GONE);
            title.setTextColor(ColorUtil.getColor(R.color.black2_clr));
            if (teamWrapper.isSelect) {
                selectView.setVisibility(View.VISIBLE);
            } else {
                selectView.setVisibility(View.GONE);
            }
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!teamWrapper.isAdded) {
                    boolean select = !teamWrapper.isSelect;
                    // The flag is written into the presenter's list, and the check view is toggled
                    // in place without rebinding the list.
                    presenter.getTeamList().get(position).isSelect = select;
                    if (select) {
                        selectView.setVisibility(View.VISIBLE);
                    } else {
                        selectView.setVisibility(View.GONE);
                    }
                }
            }
        });
        return convertView;
    }
}
