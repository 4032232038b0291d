/*
 * Share panel with two text rows, one for choosing outliners and one for choosing a group.
 * setPresenter builds a dialog for each row, holding a ListView whose adapter is fed by the
 * presenter. Each dialog's OK and CANCEL buttons forward to the presenter's commit and cancel
 * methods. Tapping a row opens its dialog and hides the keyboard, and the presenter reports
 * choices back through the update and notify methods. setPresenter must run before any row is
 * tapped or any notify method is called, since the dialogs and adapters are null until then.
 */
package com.garsalor.android.base.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garsalor.android.R;
import com.garsalor.android.adapter.ChooseOutlinerAdapter;
import com.garsalor.android.adapter.ChooseTeamAdapter;
import com.garsalor.android.ui.share.EditInfoContractExtra;
import com.garsalor.diigobase.util.ImeUtil;

public class DInnerShareView extends FrameLayout implements View.OnClickListener {

    private TextView shareToOutliner;
    private TextView shareToTeam;

    private AlertDialog outlinerDialog;
    private AlertDialog teamDialog;

    private ChooseOutlinerAdapter outlinerAdapter;
    private ChooseTeamAdapter teamAdapter;
    private EditInfoContractExtra extraPresenter;

    public DInnerShareView(Context context) {
        this(context, null);
    }

    public DInnerShareView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DInnerShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Children are inflated here, but the row fields and their click listeners are set only in
        // onFinishInflate, which runs when this view is inflated from XML; built with new, the
        // rows stay unwired.
        inflate(context, R.layout.view_share_garsalor_inner, this);
    }


    public void setPresenter(EditInfoContractExtra presenter) {
        this.extraPresenter = presenter;

        // Inflated without a parent because the dialog takes the list as its custom view.
        ListView outlinerRV = (ListView) LayoutInflater.from(getContext()).inflate(R.layout.layout_listview, null, false);
        outlinerAdapter = new ChooseOutlinerAdapter(getContext(), extraPresenter);
        outlinerRV.setAdapter(outlinerAdapter);
        outlinerDialog = new AlertDialog.Builder(getContext(), R.style.DAlertDialog)
                .setTitle("Choose Outliner")
                .setView(outlinerRV)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        extraPresenter.onCommitOutliner();
                    }
                })
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        extraPresenter.onCancelOutliner();
                    }
                })
                .create();

        ListView teamListView = (ListView) LayoutInflater.from(getContext()).inflate(R.layout.layout_listview, null, false);
        teamAdapter = new ChooseTeamAdapter(getContext(), extraPresenter);
        teamListView.setAdapter(teamAdapter);
        teamDialog = new AlertDialog.Builder(getContext(), R.style.DAlertDialog)
                .setTitle("Choose Group")
                .setView(teamListView)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        extraPresenter.onCommitTeam();
                    }
                })
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        extraPresenter.onCancelTeam();
                    }
                })
                .create();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        shareToOutliner = (TextView) findViewById(R.id.share_to_outliner_textview);
        shareToTeam = (TextView) findViewById(R.id.share_to_group_textview);

        shareToOutliner.setOnClickListener(this);
        shareToTeam.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_to_outliner_textview:
                outlinerDialog.show();
                ImeUtil.hideIme(shareToOutliner);
                break;

            case R.id.share_to_group_textview:
                teamDialog.show();
                ImeUtil.hideIme(shareToTeam);
                break;
        }
    }

    /**
     * Empty content restores the default label; otherwise the last character is dropped, so "abcd"
     * shows "abc". A one-character string leaves the current text unchanged.
     */
    public void updateOutlinerTextView(String content) {
        if (TextUtils.isEmpty(content)) {
            shareToOutliner.setText("Share to outliner");
        } else {
            String s = content.substring(0, content.length() - 1);
            if (!TextUtils.isEmpty(s)) {
                shareToOutliner.setText(s);
            }
        }
    }


    /**
     * Same rule as the outliner row, applied to the group row.
     */
    public void updateTeamTextView(String content) {
        if (TextUtils.isEmpty(content)) {
            shareToTeam.setText("Share to Group");
        } else {
            String s = content.substring(0, content.length() - 1);
            if (!TextUtils.isEmpty(s)) {
                shareToTeam.setText(s);
            }
        }
    }


    /**
     * Call after the presenter's outliner data changes so the list in the dialog redraws with it.
     */
    public void notifyOutlinerAdapter() {
        outlinerAdapter.notifyDataSetChanged();
    }

    public void notifyTeamAdapter() {
        teamAdapter.notifyDataSetChanged();
    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden row also frees its space.
     */
    public void setTeamViewShown(boolean shown) {
        if (shown) {
            shareToTeam.setVisibility(VISIBLE);
        } else {
            shareToTeam.setVisibility(GONE);
        }
    }
}
