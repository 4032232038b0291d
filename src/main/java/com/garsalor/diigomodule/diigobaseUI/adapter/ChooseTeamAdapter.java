/*
 * ListView adapter for choosing teams from presenter.getTeamList(), showing each team's display
 * name. Teams already added get an "Added" label, and selected ones get a marker. A tap on a team
 * not yet added flips the wrapper's isSelect flag in the presenter's list and updates the marker
 * in place. getItem and getItemId return null and 0.
 */
package com.garsalor.diigomodule.diigobaseUI.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsalor.diigomodule.R;
import com.garsalor.android.base.util.ColorUtil;
import com.garsalor.diigomodule.ui.editPage.EditInfoContractExtra;
import com.garsalor.diigomodule.ui.editPage.TeamWrapper;

public class ChooseTeamAdapter extends android.widget.BaseAdapter {

    private EditInfoContractExtra presenter;
    private Context context;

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
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final TeamWrapper teamWrapper = presenter.getTeamList().get(position);
        // Reuses the outliner row layout and its view ids; a recycled row is refreshed by
        // resetting color and visibility in both branches below.
        if (convertView == null) convertView = LayoutInflater.from(context).inflate(R.layout.layout_choose_outliner_item, parent, false);
        TextView oulinerTitle = (TextView) convertView.findViewById(R.id.outliner_title);
        final TextView addStatus = (TextView) convertView.findViewById(R.id.add_status);
        final View selectIv = convertView.findViewById(R.id.select_iv);
        oulinerTitle.setText(teamWrapper.team.getDisplay_name());
        View parentView = convertView.findViewById(R.id.parent_view);
        // Added teams are greyed out, with the label shown and no marker.
        if (teamWrapper.isAdded) {
            addStatus.setText("Added");
            oulinerTitle.setTextColor(ColorUtil.getColor(R.color.black3_clr));
            addStatus.setTextColor(ColorUtil.getColor(R.color.black3_clr));
            addStatus.setVisibility(View.VISIBLE);
            selectIv.setVisibility(View.GONE);
        } else {
            addStatus.setVisibility(View.GONE);
            oulinerTitle.setTextColor(ColorUtil.getColor(R.color.black2_clr));
            if (teamWrapper.isSelect) {
                selectIv.setVisibility(View.VISIBLE);
            } else {
                selectIv.setVisibility(View.GONE);
            }
        }
        // Rebound on every getView, so the listener refers to this row's current position and
        // wrapper.
        parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Added teams ignore taps.
                if (!teamWrapper.isAdded) {
                    boolean isSelect = !teamWrapper.isSelect;
                    // Stored on the list element so the choice survives row recycling; for
                    // example, false flips to true and the marker is shown.
                    presenter.getTeamList().get(position).isSelect = isSelect;
                    if (isSelect) {
                        selectIv.setVisibility(View.VISIBLE);
                    } else {
                        selectIv.setVisibility(View.GONE);
                    }
                }
            }
        });
        return convertView;
    }
}
