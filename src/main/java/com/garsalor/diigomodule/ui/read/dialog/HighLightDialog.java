/*
 * Shows a full-width bottom dialog of actions for the host's current highlight. The host calls
 * showHighLight, which shows the dialog, checks the button for the highlight's stored color and
 * keeps its content as plain text. Note, copy, share and delete taps dismiss the dialog and hand
 * off to the host or the clipboard. Color taps keep the dialog open, pass the color to the host,
 * store it as the default and move the check mark.
 */
package com.garsalor.diigomodule.ui.read.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsalor.diigomodule.R;
import com.garsalor.diigobase.BaseDialog;
import com.garsalor.diigomodule.diigobaseUI.glide.ClipUtil;
import com.garsalor.diigomodule.diigobaseUI.util.AnimUtils;
import com.garsalor.android.base.util.ColorUtil;
import com.garsalor.diigomodule.diigoservice.GarsalorPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class HighLightDialog extends BaseDialog {
    /**
     * Host that supplies the current highlight and carries out the note, color, share and delete
     * actions.
     */
    private HighLightInterface anInterface;
    private View parentView;
    private TextView addNoteTv, deleteHighlightTv, shareHighlightTv;
    private ImageView yellowBtn, blueBtn, greenBtn, pinkBtn;
    /**
     * The four color buttons in yellow, blue, green, pink order, filled at the end of
     * onCreateBase; setButtonsColor walks them to place the single check mark.
     */
    private ImageView[] colorButtons;

    /**
     * Plain-text form of the highlight's HTML content, set in showHighLight and read by the copy
     * and share taps.
     */
    private String currentShareText;
    public HighLightDialog(Context context, HighLightInterface anInterface) {
        super(context, R.style.AppTheme_HighlightDialog);
        this.anInterface = anInterface;
    }

    /**
     * Every action and color view routes its clicks to onClick; the copy view is not kept in a
     * field because only its id is checked there.
     */
    private void stepViews() {
        parentView = findViewById(R.id.parent_view);
        addNoteTv = findViewById(R.id.add_note_tv);
        addNoteTv.setOnClickListener(this::onClick);
        ((TextView) findViewById(R.id.copy_highlight_tv)).setOnClickListener(this::onClick);
        deleteHighlightTv = findViewById(R.id.delete_highlight_tv);
        deleteHighlightTv.setOnClickListener(this::onClick);
        shareHighlightTv = findViewById(R.id.share_highlight_tv);
        shareHighlightTv.setOnClickListener(this::onClick);
        yellowBtn = findViewById(R.id.yellow_btn);
        yellowBtn.setOnClickListener(this::onClick);
        blueBtn = findViewById(R.id.blue_btn);
        blueBtn.setOnClickListener(this::onClick);
        greenBtn = findViewById(R.id.green_btn);
        greenBtn.setOnClickListener(this::onClick);
        pinkBtn = findViewById(R.id.pink_btn);
        pinkBtn.setOnClickListener(this::onClick);

    }


    @Override
    protected int layoutResource() {
        return R.layout.dialog_highlight;
    }

    @Override
    protected void onCreateBase(@Nullable Bundle savedInstanceState) {
        // Pins the window to the bottom edge, removes decor padding and sizes it to full width and
        // content height.
        Window window = this.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            View decorView = window.getDecorView();
            decorView.setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        stepViews();
        setCanceledOnTouchOutside(true);
        updateAnnotation();
        this.colorButtons = new ImageView[]{yellowBtn,blueBtn,greenBtn,pinkBtn};
    }

    public void updateAnnotation() {
        // The label reads add note only when a current highlight exists and its inline content is
        // empty; a null highlight or any existing note text gives edit note.
        if (anInterface.getCurrentHighlight() != null && TextUtils.isEmpty(anInterface.getCurrentHighlight().getInlineContent())) {
            addNoteTv.setText(R.string.addNote);
        } else {
            addNoteTv.setText(R.string.editNote);
        }
    }

    public void showHighLight() {
        // show() comes first because setButtonsColor below reads colorButtons, which onCreateBase
        // fills in.
        show();

        try {
            // The color is read from the JSON extra under the key color; a value matching none of
            // the four highlight colors leaves the check marks unchanged, and malformed JSON is
            // only logged.
            JSONObject json = new JSONObject(anInterface.getCurrentHighlight().getExtra());
            int color = ColorUtil.getHighlightColor(json.getString("color"));
            if (color == R.color.highlight_blue) {
                setButtonsColor(blueBtn);
            } else if (color == R.color.highlight_yellow) {
                setButtonsColor(yellowBtn);
            } else if (color == R.color.highlight_green) {
                setButtonsColor(greenBtn);
            } else if (color == R.color.highlight_pink) {
                setButtonsColor(pinkBtn);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs even after a JSON failure, so copy and share still have text.
        currentShareText = Html.fromHtml(anInterface.getCurrentHighlight().getContent()).toString();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        int id = view.getId();
        // Action taps dismiss before delegating; color taps leave the dialog open so the new check
        // mark stays visible.
        if (id == R.id.add_note_tv) {
            dismiss();
            anInterface.showStickNoteView();
        } else if (id == R.id.copy_highlight_tv) {
            dismiss();
            ClipUtil.copyToClipBoard(currentShareText);
        } else if (id == R.id.share_highlight_tv) {
            dismiss();
            anInterface.shareCurrentHighlight(currentShareText);
        } else if (id == R.id.delete_highlight_tv) {
            dismiss();
            anInterface.deleteCurrentHighlight();
        } else if (id == R.id.blue_btn) {
            // Each color tap recolors the current highlight and also stores that color through
            // GarsalorPreferences as the default.
            anInterface.changeHighLightColor("blue");
            GarsalorPreferences.cacheDefaultColor("blue");
            setButtonsColor(view);
        } else if (id == R.id.yellow_btn) {
            anInterface.changeHighLightColor("yellow");
            GarsalorPreferences.cacheDefaultColor("yellow");
            setButtonsColor(view);
        } else if (id == R.id.green_btn) {
            anInterface.changeHighLightColor("green");
            GarsalorPreferences.cacheDefaultColor("green");
            setButtonsColor(view);
        } else if (id == R.id.pink_btn) {
            anInterface.changeHighLightColor("pink");
            GarsalorPreferences.cacheDefaultColor("pink");
            setButtonsColor(view);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    private void setDefaultColor(String color) {
    }

    private void setButtonsColor(View view) {
        // When the view is one of the four buttons, exactly that button gets the check image and
        // the other three are cleared to transparent.
        AnimUtils.scaleView(view);

        for (ImageView button : colorButtons) {
            if (view.equals(button)) {
                button.setImageResource(R.drawable.ic_check);
            } else {
                button.setImageResource(android.R.color.transparent);
            }
        }

    }




    private int getColor(int resId) {
        return getContext().getResources().getColor(resId);
    }

}
