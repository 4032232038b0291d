/*
 * Offers a centred choice between gallery and camera and forwards the tap to the registered
 * AddImageCallBack. It does not dismiss itself on either choice, so the receiver decides when to
 * close it, for example only once an image has been obtained.
 */
package com.garsalor.android.ui.library;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;

import com.garsalor.android.R;
import com.garsalor.diigobase.BaseAlertDialog;
import com.garsalor.diigobase.common.IOC;

public class AddImageDialog extends BaseAlertDialog {
  @IOC(id = R.id.dialog_gallery_tv, click = true) private View galleryTv;
  @IOC(id = R.id.dialog_camera_tv, click = true) private View cameraTv;
  private AddImageCallBack mCallBack;

  public interface AddImageCallBack {
    void addImageFromCamera();

    void addImageFromGallery();
  }

  public AddImageDialog(Context context) {
    super(context);
  }

  @Override
  protected int layoutResource() {
    return R.layout.dialog_add_image;
  }

  @Override
  protected void onCreateBase(@Nullable Bundle savedInstanceState) {
    getWindow().setGravity(Gravity.CENTER);
  }

  @Override
  public void onClick(View view) {
    super.onClick(view);

    switch (view.getId()) {
      case R.id.dialog_gallery_tv:
        // With no callback set, both options do nothing and the dialog stays open.
        if (mCallBack != null) mCallBack.addImageFromGallery();
        break;
      case R.id.dialog_camera_tv:
        if (mCallBack != null) mCallBack.addImageFromCamera();
        break;
    }
  }

  /**
   * Only one receiver is kept, and a later call replaces the earlier one.
   */
  public void setAddDialogCallback(AddImageCallBack callback) {
    mCallBack = callback;
  }
}
