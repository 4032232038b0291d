/*
 * Collects a title for a new outliner in a centered dialog and reports the outcome through
 * AddOutlinerCallBack. The add button passes the current text to addOutliner but leaves the dialog
 * open, so the receiver decides when to close it. Cancel clears the text and dismisses. Every
 * dismiss, whatever its cause, clears the field and then calls cancelAdd before the base dialog
 * closes.
 */
package com.garsalor.diigomodule.ui.outliner;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.garsalor.diigomodule.R;
import com.garsalor.diigobase.BaseDialog;

public class AddOutLinerDialog extends BaseDialog {
    private AppCompatEditText titleEt;
    private View cancel;
    private View add;

    /**
     * Null until setAddDialogCallback is called, and every callback call is skipped while it is
     * null.
     */
    private AddOutlinerCallBack mCallBack;

    public interface AddOutlinerCallBack{
        void cancelAdd();
        void addOutliner(String string);
    }


    public AddOutLinerDialog(Context context) {
        super(context);
    }

    @Override
    protected int layoutResource() {
        return R.layout.dialog_add_outliner;
    }

    @Override
    protected void onCreateBase(@Nullable Bundle savedInstanceState) {
        stepViews();
        getWindow().setGravity(Gravity.CENTER);
        // allow the dialog to take focus and show the soft keyboard
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    /**
     * Binds the views from dialog_add_outliner, so it must run after the layout is set;
     * resetAllViews relies on the titleEt found here.
     */
    private void stepViews(){
        titleEt = (AppCompatEditText) findViewById(R.id.dialog_title_et);
        cancel = findViewById(R.id.dialog_cancel);
        cancel.setOnClickListener(this::onClick);
        add = findViewById(R.id.dialog_add);
        add.setOnClickListener(this::onClick);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.dialog_add) {
            if(mCallBack!=null){
                mCallBack.addOutliner(titleEt.getText().toString());
            }
        } else if (id == R.id.dialog_cancel) {
            resetAllViews();
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        // Clearing here as well means the next show starts with an empty field, whether the dialog
        // closed by cancel, through showAddDialog(false) after an add, or any other way.
        resetAllViews();
        if(mCallBack!=null){
            mCallBack.cancelAdd();
        }
        super.dismiss();
    }

    public void resetAllViews(){
        titleEt.getText().clear();
    }

    public void setAddDialogCallback(AddOutlinerCallBack callback){
        this.mCallBack = callback;
    }
}
