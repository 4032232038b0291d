/*
 * Centred dialog with one URL input and two buttons, Add and Cancel. The base class inflates the
 * layout from layoutResource, and onCreateBase calls stepViews to bind the views and route both
 * clicks to this dialog's onClick. That means onClick and resetAllViews depend on onCreateBase
 * having run first. The result leaves the dialog only through the callback registered with
 * setAddDialogCallback, and the dialog never checks or changes the URL text itself.
 */
package com.garsalor.diigomodule.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.garsalor.diigomodule.R;
import com.garsalor.diigomodule.diigobaseUI.BaseAlertDialog;

public class AddBookmarkDialog extends BaseAlertDialog {
    private AppCompatEditText urlEt;
    private View add;
    private View cancel;

    private AddBookmarkCallBack mCallBack;

    public AddBookmarkDialog(Context context) {
        super(context);
    }

    @Override
    protected int layoutResource() {
        return R.layout.dialog_add_bookmark;
    }

    /**
     * Binds the three views and registers this dialog as their click listener, then focuses the
     * input so typing can start at once.
     */
    private void stepViews() {
        urlEt = findViewById(R.id.dialog_url_et);
        cancel = findViewById(R.id.dialog_cancel);
        add = findViewById(R.id.dialog_add);
        cancel.setOnClickListener(this);
        add.setOnClickListener(this);
        urlEt.requestFocus();
    }

    @Override
    protected void onCreateBase(@Nullable Bundle savedInstanceState) {
        stepViews();
        //设置dialog居中
        getWindow().setGravity(Gravity.CENTER);
        //让输入框能获取焦点并弹出输入法
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // With no callback set, pressing Add does nothing: the text stays and the dialog stays
        // open. With a callback, the text is handed over and then cleared, but the dialog is not
        // dismissed here.
        if (vid == R.id.dialog_add) {
            if (mCallBack != null) {
                mCallBack.addBookmark(urlEt.getText().toString());
                resetAllViews();
            }
        } else if (vid == R.id.dialog_cancel) {
            // The input is cleared before dismissing, so a later show starts with an empty field.
            resetAllViews();
            dismiss();
        }
    }

    @Override
    public void show() {
        super.show();
    }

    public void resetAllViews() {
        urlEt.getText().clear();
    }

    /**
     * Passing null removes the callback, which turns the Add button into a no-op.
     */
    public void setAddDialogCallback(@Nullable AddBookmarkCallBack callback) {
        mCallBack = callback;
    }

    public interface AddBookmarkCallBack {
        void addBookmark(String url);
    }
}
