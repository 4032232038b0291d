/*
 * A BaseDialog subclass whose layoutResource returns 0 and whose onCreateBase does no setup, so it
 * adds nothing beyond what BaseDialog itself provides.
 */
package com.garsalor.diigomodule.ui.read.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.garsalor.diigobase.BaseDialog;

public class SettingDialog extends BaseDialog implements View.OnClickListener {

    public SettingDialog(Context context) {
        super(context);
    }

    @Override
    protected int layoutResource() {
        return 0;
    }

    @Override
    protected void onCreateBase(@Nullable Bundle savedInstanceState) {
    }
}
