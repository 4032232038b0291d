/*
 * Offers a choice between adding an image from the camera or from the gallery. onCreateBase finds
 * the two option views and gives them click listeners. onClick then forwards each tap to the
 * matching AddImageCallBack method by view id.
 */
package com.garsalor.diigomodule.ui.note;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;

import com.garsalor.diigomodule.R;
import com.garsalor.diigomodule.diigobaseUI.BaseAlertDialog;

public class AddImageDialog extends BaseAlertDialog {

    /**
     * Optional; while it is null, taps on either option do nothing.
     */
    private AddImageCallBack mCallBack;
    private View galleryTv,cameraTv;

    public interface AddImageCallBack {
        void addImageFromCamera();

        void addImageFromGallery();
    }

    public AddImageDialog(Context context) {
        super(context);
    }

    private void stepViews() {
        galleryTv = findViewById(R.id.dialog_gallery_tv);
        galleryTv.setOnClickListener(this::onClick);
        cameraTv = findViewById(R.id.dialog_camera_tv);
        cameraTv.setOnClickListener(this::onClick);
    }

    @Override
    protected int layoutResource() {
        return R.layout.dialog_add_image;
    }

    @Override
    protected void onCreateBase(@Nullable Bundle savedInstanceState) {
        stepViews();
        getWindow().setGravity(Gravity.CENTER);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A click on any other id falls through without a callback.
        if (id == R.id.dialog_camera_tv) {
            if (mCallBack != null){
                mCallBack.addImageFromCamera();
            }
        } else if (id == R.id.dialog_gallery_tv){
            if (mCallBack != null) {
                mCallBack.addImageFromGallery();
            }
        }
    }

    /**
     * Can be set, or cleared with null, at any time, since onClick reads the field on every tap.
     */
    public void setAddDialogCallback(@Nullable AddImageCallBack callBack){
        this.mCallBack = callBack;
    }
}
