/*
 * Dialog that collects an outliner title and hands it to a registered callback. Its cancel and add
 * views are bound with click handling through the IOC annotations, so both clicks arrive in
 * onClick. Cancel clears the text and closes the dialog, while add only forwards the text and
 * leaves closing to the receiver.
 */
package com.garsalor.android.ui.outliner;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.view.Gravity;
import android.view.View;

import com.garsalor.android.R;
import com.garsalor.android.ui.extra.BaseAlertDialog;
import com.garsalor.diigobase.common.IOC;

public class AddOutLinerDialog extends BaseAlertDialog {

    @IOC(click = true, id = R.id.dialog_cancel)
    private View cancel;
    @IOC(click = true, id = R.id.dialog_add)
    private View add;
    @IOC(id = R.id.dialog_title_et)
    private AppCompatEditText titleEt;
    private AddOutlinerCallBack mCallBack;

    public interface AddOutlinerCallBack{
        void addOutliner(String title);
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
        getWindow().setGravity(Gravity.CENTER);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.dialog_cancel:
                // The text is cleared before dismissing so the next show starts with an empty
                // field.
                resetAllViews();
                dismiss();
                break;
            case R.id.dialog_add:
                if(mCallBack!=null){
                    // The dialog is not dismissed here, so a title the callback rejects, such as
                    // an empty one, keeps it open for editing.
                    mCallBack.addOutliner(titleEt.getText().toString());
                }
                break;

        }
    }

    public void resetAllViews(){
        titleEt.getText().clear();
    }

    public void setAddDialogCallback(AddOutlinerCallBack callback){
        this.mCallBack = callback;
    }

}
