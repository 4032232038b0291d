/*
 * A confirm/cancel dialog built on BaseAlertDialog with the dialog_base_alert layout: it shows a
 * title, a message and two text buttons, and dismisses itself after either button is tapped. Text
 * can be set before or after the dialog is created. Each setter stores the value in a field and
 * updates its view only if the view already exists, and onCreateBase later pushes the stored
 * values into the views. Optional cancel and commit callbacks run before the dismissal.
 */
package com.garsalor.diigomodule.ui.common;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.garsalor.diigomodule.R;
import com.garsalor.diigomodule.diigobaseUI.BaseAlertDialog;

public class GarsalorAlertDialog extends BaseAlertDialog {
    private TextView msgTextView , cancelButton, commitButton;
    private TextView titleTextView;
    private AlertDialogCancelCallBack cancelCallBack;
    private AlertDialogCommitCallBack commitCallBack;
    /**
     * These defaults are shown when no setter is called before creation.
     */
    private String titleText = "garsalor", msgText = "garsalor";
    private String commitButtonText = "OK", cancelButtonText = "CANCEL";

    public GarsalorAlertDialog(Context context) {
        super(context);
    }

    @Override
    protected int layoutResource() {
        return R.layout.dialog_base_alert;
    }

    /**
     * Views must be bound first, because the setText calls below only reach non-null views; this
     * is where text set before creation gets applied.
     */
    @Override
    protected void onCreateBase(@Nullable Bundle savedInstanceState) {
        stepsViews();
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog window interact with the soft keyboard
        // like a normal focusable window.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getWindow().setGravity(Gravity.CENTER);
        setTitleText(titleText);
        setAlertMsg(msgText);
        setCommitButtonText(commitButtonText);
        setCancelButtonText(cancelButtonText);

    }

    private void stepsViews() {
        titleTextView = findViewById(R.id.title_textView);
        msgTextView = findViewById(R.id.msg_textView);
        cancelButton = findViewById(R.id.dialog_cancel);
        commitButton = findViewById(R.id.dialog_sure);

        // Both buttons share onClick, which dispatches on the view id.
        cancelButton.setOnClickListener(this::onClick);
        commitButton.setOnClickListener(this::onClick);
    }

    /**
     * Runs the matching callback if one is registered, then dismisses; clicks from a view with any
     * other id do nothing.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.dialog_cancel) {
            if (cancelCallBack != null) {
                cancelCallBack.onCancel();
            }
            dismiss();
        } else {
            if (id == R.id.dialog_sure) {
                if (commitCallBack != null) {
                    commitCallBack.onCommit();
                }
                dismiss();
            }
        }
    }

    public interface AlertDialogCancelCallBack {
        void onCancel();
    }

    public interface AlertDialogCommitCallBack {
        void onCommit();
    }

    public void setAlertCancelCallBack(AlertDialogCancelCallBack cancelCallBack) {
        this.cancelCallBack = cancelCallBack;
    }

    public void setAlertCommitCallBack(AlertDialogCommitCallBack commitCallBack) {
        this.commitCallBack = commitCallBack;
    }

    /**
     * Before onCreateBase the view is still null, so only the field is kept, and the text is
     * applied once the views are bound.
     */
    public void setTitleText(String titleText) {
        if (titleTextView != null) {
            titleTextView.setText(titleText);
        }
        this.titleText = titleText;
    }

    public void setAlertMsg(String msgText) {
        if (msgTextView != null) {
            msgTextView.setText(msgText);
        }
        this.msgText = msgText;
    }

    public void setCommitButtonText(String commitButtonText) {
        if (commitButton != null) {
            commitButton.setText(commitButtonText);
        }
        this.commitButtonText = commitButtonText;
    }

    public void setCancelButtonText(String cancelButtonText) {
        if (cancelButton != null) {
            cancelButton.setText(cancelButtonText);
        }
        this.cancelButtonText = cancelButtonText;
    }
}
