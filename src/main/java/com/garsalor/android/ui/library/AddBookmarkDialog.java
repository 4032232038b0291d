/*
 * Collects a URL in a centred dialog and hands it to whatever receiver was registered through
 * setAddDialogCallback. onClick handles two ids. Cancel clears the field and closes the dialog.
 * Add passes the text on and clears the field, but leaves closing the dialog to the receiver.
 */
package com.garsalor.android.ui.library;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.garsalor.android.R;
import com.garsalor.diigobase.BaseAlertDialog;
import com.garsalor.diigobase.common.IOC;

public class AddBookmarkDialog extends BaseAlertDialog {
  @IOC(id = R.id.dialog_url_et) private AppCompatEditText urlEt;
  @IOC(id = R.id.dialog_cancel, click = true) private View cancel;
  @IOC(id = R.id.dialog_add, click = true) private View add;
  /**
   * Stays null until setAddDialogCallback is called. While it is null, the add button does nothing
   * and the typed text is kept.
   */
  private AddBookmarkCallBack mCallBack;

  public interface AddBookmarkCallBack {
    void addBookmark(String url);
  }

  public AddBookmarkDialog(Context context) {
    super(context);
  }

  @Override
  protected int layoutResource() {
    return R.layout.dialog_add_bookmark;
  }

  @Override
  protected void onCreateBase(@Nullable Bundle savedInstanceState) {
    getWindow().setGravity(Gravity.CENTER);
    // Allow the soft keyboard to show for the URL input
    getWindow().clearFlags(
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
  }

  @Override
  public void onClick(View view) {
    super.onClick(view);

    switch (view.getId()) {
      case R.id.dialog_cancel:
        resetAllViews();
        dismiss();
        break;
      case R.id.dialog_add:
        if (mCallBack != null) {
          // The text is sent as typed, even when it is empty, so the receiver must check it.
          mCallBack.addBookmark(urlEt.getText().toString());
          resetAllViews();
        }
        break;
    }
  }

  public void resetAllViews() {
    urlEt.getText().clear();
  }

  public void setAddDialogCallback(AddBookmarkCallBack callback) {
    mCallBack = callback;
  }
}
