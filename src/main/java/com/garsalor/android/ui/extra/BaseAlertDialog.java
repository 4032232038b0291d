/*
 * Shows a centred dialog with a title, a message and confirm and cancel buttons, whose texts can
 * be set before or after its views exist. Each setter writes to its view when that view is
 * non-null and always keeps the text in a field. onCreateBase then applies the four stored texts
 * again, so values set before the dialog was created still appear. Clicking either button runs the
 * matching callback, if one was registered, and then dismisses the dialog.
 */
package com.garsalor.android.ui.extra;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.garsalor.android.R;
import com.garsalor.diigobase.common.IOC;

public class BaseAlertDialog extends com.garsalor.diigobase.BaseAlertDialog {

    /**
     * Defaults shown when no setter is called before onCreateBase; each setter keeps its field
     * current.
     */
    private String titleText = "garsalor";
    private String msgText = "garsalor" ;
    private String commitButtonText = "OK";
    private String cancelButtonText = "CANCEL";

    @IOC(id = R.id.title_textView)
    private TextView titleTextView;

    @IOC(id = R.id.msg_textView)
    private TextView msgTextView;

    @IOC(id = R.id.dialog_sure, click = true)
    private TextView commitButton;

    @IOC(id = R.id.dialog_cancel, click = true)
    private TextView cancelButton;

    /**
     * Either callback may stay null; the matching button then only dismisses.
     */
    private AlertDialogCancelCallBack cancelCallBack;
    private AlertDialogCommitCallBack commitCallBack;

    public BaseAlertDialog(Context context) {
        super(context);
    }

    @Override
    protected int layoutResource() {
        return R.layout.dialog_base_alert;
    }

    @Override
    protected void onCreateBase(@Nullable Bundle savedInstanceState) {
        // let the dialog interact with the soft keyboard
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getWindow().setGravity(Gravity.CENTER);

        // Applies texts saved by setters called before the views existed; the same setters now
        // also reach the views.
        setTitleText(titleText);
        setAlertMsg(msgText);
        //按钮初始化显示文字
        setCommitButtonText(commitButtonText);
        setCancelButtonText(cancelButtonText);
    }

    @Override
    public void onClick(View v) {
        // The callback runs before dismiss, so it still sees the dialog showing. Dismiss happens
        // whether or not a callback is set.
        switch (v.getId()) {
            case R.id.dialog_cancel:
                if (cancelCallBack != null) {
                    cancelCallBack.onCancel();
                }
                dismiss();
                break;
            case R.id.dialog_sure:
                if (commitCallBack != null) {
                    commitCallBack.onCommit();
                }
                dismiss();
                break;
        }
    }


    public void setAlertCancelCallBack(AlertDialogCancelCallBack cancelCallBack) {
        this.cancelCallBack = cancelCallBack;
    }

    public void setAlertCommitCallBack(AlertDialogCommitCallBack commitCallBack) {
        this.commitCallBack = commitCallBack;
    }

    public interface AlertDialogCancelCallBack {
        public void onCancel();
    }

    public interface AlertDialogCommitCallBack {
        public void onCommit();
    }

    public void setTitleText(String text) {
        // The view is null when this runs before onCreateBase; the text is then only kept in
        // titleText and applied at creation.
        if (titleTextView != null) {
            titleTextView.setText(text);
        }
        titleText = text;
    }

    public void setAlertMsg(String msg) {
        if (msgTextView != null) {
            msgTextView.setText(msg);
        }
        msgText = msg;
    }

    public void setCommitButtonText(String text) {
        if (commitButton != null) {
            commitButton.setText(text);
        }
        commitButtonText = text;
    }

    public void setCancelButtonText(String text) {
        if (cancelButton != null) {
            cancelButton.setText(text);
        }
        cancelButtonText = text;
    }


}
