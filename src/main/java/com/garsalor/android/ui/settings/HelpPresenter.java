package com.garsalor.android.ui.settings;

import com.garsalor.android.Garsalor;
import com.garsalor.android.base.common.MPresenter;

import dao.Item;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter for the help screen, tied to its view and the Garsalor application through MPresenter.
 * backupItems starts as an empty list.
 */
public class HelpPresenter extends MPresenter<HelpContract.View, Garsalor> implements HelpContract.Presenter {
    private List<Item> backupItems = new ArrayList<>();


    public HelpPresenter(HelpContract.View view, Garsalor application) {
        super(view, application);
    }


    @Override
    public void checkOldData() {
    }

    @Override
    public void backupData() {
    }
}
