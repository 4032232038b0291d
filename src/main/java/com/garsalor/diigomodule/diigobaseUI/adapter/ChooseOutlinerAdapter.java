/*
 * ListView adapter that lists the presenter's outliner wrappers, each with a title and either an
 * "Added" label or a selection marker. getView reads the wrapper at each position straight from
 * presenter.getOutlinerList() and styles the row by its isAdded and isSelect flags. A tap on a row
 * that is not added toggles isSelect on that list element and shows or hides the marker at once.
 * getItem and getItemId return null and 0 for every position.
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
import com.garsalor.diigomodule.ui.editPage.OutlinerWrapper;

public class ChooseOutlinerAdapter extends android.widget.BaseAdapter {

    private EditInfoContractExtra presenter;
    private Context context;

    public ChooseOutlinerAdapter(Context context, EditInfoContractExtra presenter) {
        this.context = context;
        this.presenter = presenter;
    }

    @Override
    public int getCount() {
        // Reads the list size on each call, so the row count follows the presenter's current list.
        return presenter.getOutlinerList().size();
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
        final OutlinerWrapper outlinerWrapper = presenter.getOutlinerList().get(position);
        // A recycled row is reused as is; both branches below reset the title color and the label
        // and marker visibility, so state from the previous row does not carry over.
        if (convertView == null) convertView = LayoutInflater.from(context).inflate(R.layout.layout_choose_outliner_item, parent, false);
        TextView oulinerTitle = (TextView) convertView.findViewById(R.id.outliner_title);
        final TextView addStatus = (TextView) convertView.findViewById(R.id.add_status);
        final View selectIv = convertView.findViewById(R.id.select_iv);
        oulinerTitle.setText(outlinerWrapper.outliner.getTitle());
        View parentView = convertView.findViewById(R.id.parent_view);
        // Added outliners are shown greyed, with the label and no marker, and cannot be toggled.
        if (outlinerWrapper.isAdded) {
            addStatus.setText("Added");
            oulinerTitle.setTextColor(ColorUtil.getColor(R.color.black3_clr));
            addStatus.setTextColor(ColorUtil.getColor(R.color.black3_clr));
            addStatus.setVisibility(View.VISIBLE);
            selectIv.setVisibility(View.GONE);
        } else {
            addStatus.setVisibility(View.GONE);
            oulinerTitle.setTextColor(ColorUtil.getColor(R.color.black2_clr));
            if (outlinerWrapper.isSelect) {
                selectIv.setVisibility(View.VISIBLE);
            } else {
                selectIv.setVisibility(View.GONE);
            }
        }
        // A fresh listener is set on each getView, so a recycled row's tap acts on its current
        // position.
        parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!outlinerWrapper.isAdded) {
                    // Flips the flag: false becomes true and shows the marker, true becomes false
                    // and hides it.
                    boolean isSelect = !outlinerWrapper.isSelect;
                    // The flag is written to the list element, so the selection persists when the
                    // row is rebuilt. The marker is updated directly, with no
                    // notifyDataSetChanged.
                    presenter.getOutlinerList().get(position).isSelect = isSelect;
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
