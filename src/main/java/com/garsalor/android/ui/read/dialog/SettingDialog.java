/*
 * Bottom dialog for reading settings: background color, font face and font size. Callers push the
 * current values through the three setters, before or after the dialog is created. The iscreated
 * flag holds back UI updates until onCreateBase has bound the views, and onCreateBase then replays
 * the stored values. The user's choices go straight to readPresenterImp, and the background
 * buttons show a check on the selected color.
 */
package com.garsalor.android.ui.read.dialog;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garsalor.android.R;
import com.garsalor.android.ui.read.ReadContract;
import com.garsalor.diigobase.BaseDialog;
import com.garsalor.diigobase.common.IOC;

public class SettingDialog extends BaseDialog implements View.OnClickListener
{

    /**
     * Neither constructor sets this public field, so callers must assign it before the user taps
     * anything. onClick and the font listener dereference it.
     */
    public ReadContract.View readPresenterImp;
    @IOC(id = R.id.whitebg, click = true)
    private ImageButton whiteBgbtn;
    @IOC(id = R.id.blackbg, click = true)
    private ImageButton blackBgBtn;
    @IOC(id = R.id.greenbg, click = true)
    private ImageButton greenBgBtn;
    @IOC(id = R.id.yellowbg, click = true)
    private ImageButton yellowBgBtn;
    @IOC(id = R.id.smallbtn, click = true)
    private RadioButton smallerbtn;
    @IOC(id = R.id.bigbtn, click = true)
    private RadioButton biggerbtn;
    @IOC(id = R.id.fontgroup)
    private RadioGroup groupfont;
    @IOC(id = R.id.sansbtn)
    private RadioButton sansbtn;
    @IOC(id = R.id.serif)
    private RadioButton serifbtn;
    @IOC(id = R.id.sizegroup)
    private RadioGroup groupsize;

    /**
     * The size value is stored for updateSizeUI. The color and font values are kept so
     * onCreateBase can apply them if they arrive before creation.
     */
    private int currentFontSize;
    private String currentColor;
    private String currentFont;
    private ImageButton[] bgBtns;


    /**
     * Stays false until onCreateBase has built bgBtns and attached the font listener. While it is
     * false the update methods only keep the stored value.
     */
    private boolean iscreated = false;

    public SettingDialog(Context context, int theme)
    {
        super(context, theme);
    }

    public SettingDialog(Context context)
    {
        super(context);
    }


    /**
     * Before creation this only stores the value, and onCreateBase applies it later through
     * updateBGcolor.
     */
    public void setCurrentColor(String currentColor)
    {
        this.currentColor = currentColor;
        updateBGcolor();
    }

    public void setCurrentFont(String currentFont)
    {
        this.currentFont = currentFont;
        updateCurrentFont();
    }

    public void setCurrentFontSize(int currentFontSize)
    {
        this.currentFontSize = currentFontSize;
        updateSizeUI(currentFontSize);
    }

    private void updateBGcolor()
    {
        if (iscreated)
        {
            // A switch on a null String throws NullPointerException, so setCurrentColor must be
            // called before the dialog is created. A name other than the four listed leaves the
            // checks unchanged.
            switch (currentColor)
            {
                case "white":
                    updateBgBtn(whiteBgbtn);
                    break;
                case "black":
                    updateBgBtn(blackBgBtn);
                    break;
                case "yellow":
                    updateBgBtn(yellowBgBtn);
                    break;
                case "green":
                    updateBgBtn(greenBgBtn);
                    break;
            }
        }
    }

    private void updateCurrentFont()
    {
        if (iscreated)
        {
            // The names must match "Sans-serif" or "Serif" exactly, the same strings the font
            // listener sends to setContentFont. The listener is attached before this replay runs
            // in onCreateBase. Checking a button here therefore fires it and sends the same font
            // back to the reader.
            switch (currentFont)
            {
                case "Sans-serif":
                    sansbtn.setChecked(true);
                    break;
                case "Serif":
                    serifbtn.setChecked(true);
                    break;
            }
        }
    }

    private void updateSizeUI(int currentFontSize)
    {
        if (iscreated)
        {
        }
    }

    @Override
    protected int layoutResource()
    {
        return R.layout.dialog_page_setting;
    }


    @TargetApi(21)
    @Override
    protected void onCreateBase(@Nullable Bundle savedInstanceState)
    {
        // The edited attributes are passed to onWindowAttributesChanged so the dialog's window
        // picks up the bottom gravity and horizontal weight.
        WindowManager.LayoutParams mlayoutParams = getWindow().getAttributes();
        mlayoutParams.gravity = Gravity.LEFT | Gravity.RIGHT | Gravity
                .BOTTOM;
        mlayoutParams.horizontalWeight = 1;
        onWindowAttributesChanged(mlayoutParams);
        setCanceledOnTouchOutside(true);
        // Built before iscreated becomes true, because updateBgBtn does nothing while bgBtns is
        // null.
        bgBtns = new ImageButton[]{whiteBgbtn, blackBgBtn, greenBgBtn,
                yellowBgBtn};
        groupfont.setOnCheckedChangeListener(new RadioGroup
                .OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int
                    checkedId)
            {
                switch (checkedId)
                {
                    case R.id.sansbtn:
                        readPresenterImp.setContentFont("Sans-serif");
                        break;
                    case R.id.serif:
                        readPresenterImp.setContentFont("Serif");
                        break;
                }
            }
        });
        // The flag is set only after every view and listener is ready. The stored values are then
        // replayed so settings pushed before creation still show.
        iscreated = true;
        updateBGcolor();
        updateCurrentFont();
        updateSizeUI(currentFontSize);
    }


    /**
     * Only the selected button gets a check. The black background uses ic_check_white, and the
     * others use ic_check, which is presumably so the check stays visible on black. The remaining
     * buttons are cleared to transparent. For example, blackBgBtn shows the white check and the
     * other three are cleared. A null button or a missing bgBtns does nothing.
     */
    private void updateBgBtn(ImageButton imageButton)
    {
        if (imageButton != null && bgBtns != null)
        {
            for (ImageButton ib : bgBtns)
            {
                if (imageButton.equals(ib))
                {
                    if (imageButton.equals(blackBgBtn))
                    {
                        ib.setImageResource(R.drawable.ic_check_white);
                    }
                    else
                    {
                        ib.setImageResource(R.drawable.ic_check);
                    }
                }
                else
                {
                    ib.setImageResource(android.R.color.transparent);
                }
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        // A background tap tells the reader the color name and moves the check, but leaves
        // currentColor unchanged. The size buttons only pass smaller (false) or bigger (true) to
        // the reader.
        switch (v.getId())
        {
            case R.id.whitebg:
                readPresenterImp.setBgColor("white");
                updateBgBtn(whiteBgbtn);
                break;
            case R.id.blackbg:
                readPresenterImp.setBgColor("black");
                updateBgBtn(blackBgBtn);
                break;
            case R.id.greenbg:
                readPresenterImp.setBgColor("green");
                updateBgBtn(greenBgBtn);
                break;
            case R.id.yellowbg:
                readPresenterImp.setBgColor("yellow");
                updateBgBtn(yellowBgBtn);
                break;
            case R.id.smallbtn:
                // The size is kept by the reader, and currentFontSize is not updated here.
                readPresenterImp.setFontSize(false);
                break;
            case R.id.bigbtn:
                readPresenterImp.setFontSize(true);
                break;
        }
    }



}
