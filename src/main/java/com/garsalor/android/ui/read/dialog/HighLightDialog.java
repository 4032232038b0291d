/*
 * Shows a full-width dialog at the bottom of the screen for the highlight the presenter currently
 * holds. From it the user can recolor the highlight, open its sticky note, copy its text or delete
 * it. showHighLight displays the dialog and checks the color button that matches the "color" entry
 * in the annotation's JSON extra. Every action reads the annotation fresh through
 * mPresenter.getCurrentAnnotation(), so the dialog keeps no annotation of its own. The note, copy
 * and delete actions dismiss the dialog before they act.
 */
package com.garsalor.android.ui.read.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsalor.android.R;
import com.garsalor.android.base.util.AnimUtils;
import com.garsalor.android.base.util.ColorUtil;
import com.garsalor.android.ui.read.ReadContract;
import com.garsalor.android.ui.read.ReadPresenter;
import com.garsalor.android.ui.stickynote.StickyNoteActivity;
import com.garsalor.diigobase.BaseDialog;
import com.garsalor.diigobase.common.IOC;

import org.json.JSONException;
import org.json.JSONObject;

public class HighLightDialog extends BaseDialog {
    @IOC(id = R.id.parent_view)
    private View parentView;
    @IOC(click = true, id = R.id.yellow_btn)
    private ImageView yellowBtn;
    @IOC(click = true, id = R.id.blue_btn)
    private ImageView blueBtn;
    @IOC(click = true, id = R.id.green_btn)
    private ImageView greenBtn;
    @IOC(click = true, id = R.id.pink_btn)
    private ImageView pinkBtn;
    @IOC(click = true, id = R.id.add_note_tv)
    private TextView addNoteTv;
    @IOC(click = true, id = R.id.copy_highlight_tv)
    private TextView copyHighlightTv;
    @IOC(click = true, id = R.id.delete_highlight_tv)
    private TextView deleteHighlightTv;
    /**
     * Null until onCreateBase fills it, so setButtonsColor can only run once the dialog has been
     * created. The array order has no meaning beyond the loop in setButtonsColor.
     */
    private ImageView[] colorButtons;
    /**
     * Used to unselect the highlight, start the note screen and show toasts.
     */
    private ReadContract.View mView;
    /**
     * Holds the current annotation and carries out color changes and deletion for it.
     */
    private ReadPresenter mPresenter;


    public HighLightDialog(Context context, ReadContract.View view,
                           ReadPresenter presenter) {
        super(context, R.style.GarsalorDialog);
        mView = view;
        mPresenter = presenter;
    }

    @Override
    protected int layoutResource() {
        return R.layout.dialog_highlight;
    }


    @Override
    protected void onCreateBase(@Nullable Bundle savedInstanceState) {
        // Gravity BOTTOM plus zero decor padding and a MATCH_PARENT width let the dialog span the
        // full screen width at the bottom. Any decor padding would inset it from the edges.
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        setCanceledOnTouchOutside(true);
        // Sets the note label before the first show, while addNoteTv is already bound.
        updateAnnotation();
        colorButtons = new ImageView[]{yellowBtn, blueBtn, greenBtn,
                pinkBtn};
    }

    /**
     * Shows "Add Note" only when a current annotation exists and its inline content is empty. A
     * null annotation, or one with note text such as "see ch. 2", gets "Edit Note". Call it again
     * after the note changes, because the label is not refreshed on its own.
     */
    public void updateAnnotation() {
        if (mPresenter.getCurrentAnnotation() != null
                && TextUtils.isEmpty(mPresenter.getCurrentAnnotation()
                .getInlineContent())) {
            addNoteTv.setText("Add Note");
        } else {
            addNoteTv.setText("Edit Note");
        }
    }

    /**
     * Parses the annotation's extra string as JSON and reads its "color" key.
     * ColorUtil.getHighlightColor maps that key to a color resource, and the matching button is
     * checked. If the extra is not valid JSON or has no "color" key, the JSONException is caught
     * and printed and the check marks stay as they were. A resource outside the four cases also
     * leaves them unchanged.
     */
    public void showHighLight() {
        // show() comes first so the dialog is created and colorButtons is filled before
        // setButtonsColor runs.
        show();
        try {
            int colorRes = ColorUtil.getHighlightColor(new JSONObject(mPresenter.getCurrentAnnotation()
                    .getExtra()).getString("color"));
            switch (colorRes) {
                case R.color.highlight_blue:
                    setButtonsColor(blueBtn);
                    break;
                case R.color.highlight_green:
                    setButtonsColor(greenBtn);
                    break;
                case R.color.highlight_pink:
                    setButtonsColor(pinkBtn);
                    break;

                case R.color.highlight_yellow:
                    setButtonsColor(yellowBtn);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Each color button sends its color name to the presenter and then moves the check to the
     * tapped view. The three text actions dismiss first and then act on the current annotation.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.yellow_btn:
                mPresenter.changeHighlightColor("yellow");
                setButtonsColor(v);
                break;
            case R.id.blue_btn:
                mPresenter.changeHighlightColor("blue");
                setButtonsColor(v);
                break;
            case R.id.green_btn:
                mPresenter.changeHighlightColor("green");
                setButtonsColor(v);
                break;
            case R.id.pink_btn:
                mPresenter.changeHighlightColor("pink");
                setButtonsColor(v);
                break;
            case R.id.add_note_tv:
                // The view unselects the highlight by the annotation's MD5 right after the
                // dismiss.
                dismiss();
                mView.unselectHighlight(mPresenter.getCurrentAnnotation()
                        .getAnnMD5());
                // A Handler on this thread's looper posts the note screen launch 50 ms later, so
                // it runs after the dismiss and unselect calls have returned. The runnable reads
                // the current annotation again when it runs, so it opens the note for whatever
                // annotation the presenter holds at that moment.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mView.startActivity(StickyNoteActivity
                                        .newIntent(mPresenter
                                                .getCurrentAnnotation()
                                                .getAnnMD5()),
                                StickyNoteActivity.class, false);
                    }
                }, 50);
                break;
            case R.id.copy_highlight_tv:
                dismiss();
                copyHighlightToClipBoard();
                break;
            case R.id.delete_highlight_tv:
                dismiss();
                // Deletion goes through the presenter, which acts on its own current annotation.
                mPresenter.deleteAnnotation();
                break;
        }
    }

    /**
     * Treats the annotation content as HTML. Html.fromHtml turns it into styled text before it is
     * put on the clipboard as plain-text ClipData. Null or empty content copies nothing and shows
     * no toast.
     */
    private void copyHighlightToClipBoard() {
        ClipboardManager cbm = (ClipboardManager) getContext().getSystemService
                (Context.CLIPBOARD_SERVICE);
        if (!TextUtils.isEmpty(mPresenter.getCurrentAnnotation().getContent
                ())) {
            cbm.setPrimaryClip(ClipData.newPlainText("simple text", Html
                    .fromHtml(mPresenter.getCurrentAnnotation().getContent())));
            mView.toast("It has been copied to the clipboard");
        }
    }

    /**
     * Plays the scale animation on the given view. In colorButtons only the button equal to that
     * view shows ic_check, and the others are cleared to transparent. For example, passing blueBtn
     * checks blue and clears yellow, green and pink.
     */
    private void setButtonsColor(View view) {
        AnimUtils.scaleView(view);
        for (ImageView iv : colorButtons) {
            if (view.equals(iv)) {
                iv.setImageResource(R.drawable.ic_check);
            } else {
                iv.setImageResource(android.R.color.transparent);
            }
        }
    }

    private int getColor(int colorResId) {
        return getContext().getResources().getColor(colorResId);
    }
}
