package com.garsalor.diigomodule.diigobaseUI.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.garsalor.diigobase.util.ImeUtil;
import com.garsalor.diigomodule.R;
import com.garsalor.diigomodule.diigobaseUI.adapter.ChooseOutlinerAdapter;
import com.garsalor.diigomodule.diigobaseUI.adapter.ChooseTeamAdapter;
import com.garsalor.diigomodule.ui.editPage.EditInfoContractExtra;

/**
 * The module's share rows: the app's DInnerShareView (same layout, rows and labels) with the
 * choice dialogs built on the module's adapters and presenter. Being a subclass, one edit-info
 * layout serves both the app's and the module's screen: until the module's setPresenter has run,
 * the rows and the notify calls are the app's own (the app's screen calls the app's setPresenter).
 */
public class DInnerShareView extends com.garsalor.android.base.widget.DInnerShareView {

    private AlertDialog outlinerDialog;
    private AlertDialog teamDialog;

    private ChooseOutlinerAdapter outlinerAdapter;
    private ChooseTeamAdapter teamAdapter;
    private EditInfoContractExtra extraPresenter;

    public DInnerShareView(Context context) {
        super(context);
    }

    public DInnerShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DInnerShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Builds both dialogs and their adapters; must run before either row is clicked or either
     * notify method is called. OK and CANCEL only report to the presenter; the dialog dismisses
     * itself.
     */
    public void setPresenter(EditInfoContractExtra presenter) {
        this.extraPresenter = presenter;

        ListView outlinerListView = (ListView) LayoutInflater.from(getContext()).inflate(R.layout.layout_listview, null, false);
        outlinerAdapter = new ChooseOutlinerAdapter(getContext(), extraPresenter);
        outlinerListView.setAdapter(outlinerAdapter);
        outlinerDialog = new AlertDialog.Builder(getContext(), R.style.DAlertDialog)
                .setTitle("Choose Outliner")
                .setView(outlinerListView)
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
    public void onClick(View v) {
        if (extraPresenter == null) {
            super.onClick(v);
            return;
        }
        int id = v.getId();
        if (id == R.id.share_to_outliner_textview) {
            outlinerDialog.show();
            // Hides the soft keyboard once the dialog is shown.
            ImeUtil.hideIme(v);
        } else if (id == R.id.share_to_group_textview) {
            teamDialog.show();
            ImeUtil.hideIme(v);
        }
    }

    @Override
    public void notifyOutlinerAdapter() {
        if (extraPresenter == null) {
            super.notifyOutlinerAdapter();
            return;
        }
        outlinerAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyTeamAdapter() {
        if (extraPresenter == null) {
            super.notifyTeamAdapter();
            return;
        }
        teamAdapter.notifyDataSetChanged();
    }
}
