/*
 * Screen for viewing, writing and deleting the sticky note attached to one annotation, identified
 * by the md5 string passed in the intent. StickyNotePresenter loads the annotation and fills in
 * the highlighted text, its color and any existing note. A single toolbar item acts as Save in
 * edit mode and as Delete otherwise, tracked by isInEditMode. Saving needs non-empty text, and
 * deleting goes through a confirmation dialog whose commit calls back into onCommit.
 */
package com.garsalor.android.ui.stickynote;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garsalor.android.Garsalor;
import com.garsalor.android.R;
import com.garsalor.android.ui.extra.BaseAlertDialog;
import com.garsalor.diigobase.BaseActivity;
import com.garsalor.diigobase.common.IOC;
import com.garsalor.diigobase.util.ImeUtil;

public class StickyNoteActivity extends BaseActivity implements StickyNoteContract.View, BaseAlertDialog.AlertDialogCommitCallBack {
    /**
     * Intent extra key holding the annotation's md5.
     */
    public static final String ARGS_ANNOTATION = "annotation";
    @IOC(id = R.id.toolbar)
    private Toolbar mToolbar;
    @IOC(id = R.id.scrollView)
    private ScrollView mScrollView;
    @IOC(id = R.id.annotation_tv)
    private TextView annotationTv;
    @IOC(id = R.id.annotation_color)
    private View annotationColor;
    @IOC(id = R.id.annotation_note_et)
    private EditText annotationNoteEt;

    private ProgressDialog mProgressDialog;
    private MenuItemImpl saveMenu;
    private BaseAlertDialog deleteAlerDialog;

    /**
     * True shows the menu item as Save and false shows it as Delete; it is set only through
     * setMenuMode.
     */
    private boolean isInEditMode = true;

    private StickyNoteContract.Presenter mPresenter;

    public static Intent newIntent(String annMd5) {
        // Only the extra is set here; the caller must give the intent its target class.
        Intent intent = new Intent();
        intent.putExtra(ARGS_ANNOTATION, annMd5);
        return intent;
    }


    @Override
    protected int layoutResource() {
        return R.layout.activity_edit_sticky_note;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Sets the slide-in enter animation; finish sets the matching slide-out.
        overridePendingTransition(R.anim.pull_bottom_in,0);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onCreateBase(@Nullable Bundle savedInstanceState) {
        setupToolbar();
        setupOther();

        // processIntent writes to the views right away, through the presenter's setupViewData.
        mPresenter = new StickyNotePresenter(this, (Garsalor) getApplication());
        mPresenter.processIntent(this.getIntent().getStringExtra(ARGS_ANNOTATION));
        annotationNoteEt.setOnTouchListener(new View.OnTouchListener() {
                                                @Override
                                                public boolean onTouch(View view, MotionEvent motionEvent) {
                                                    // Touching the note while in delete mode turns the
                                                    // menu item back into Save. Returning false lets the
                                                    // EditText still take the touch.
                                                    if (!isInEditMode) {
                                                        setMenuMode(true);
                                                    }
                                                    return false;
                                                }
                                            }

        );

        // Posted so that the scroll to the bottom runs after the current setup work finishes on
        // the main thread.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }


    private void setupOther() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCanceledOnTouchOutside(false);
        deleteAlerDialog = new BaseAlertDialog(this);
        deleteAlerDialog.setTitleText("Are you sure?");
        deleteAlerDialog.setAlertMsg("You're deleting this note.");
        deleteAlerDialog.setCommitButtonText("DELETE");
        deleteAlerDialog.setAlertCommitCallBack(this);

    }

    private void setupToolbar() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationIcon(R.drawable.ic_close);
        getSupportActionBar().setTitle("StickyNote");
    }


    @Override
    protected boolean isRegisterEvents() {
        return false;
    }


    @Override
    public void setAnnotationText(String text) {
        annotationTv.setText(text);
    }

    @Override
    public void setAnnotationColor(int colorRes) {
        // colorRes is a color resource id, resolved here to a color value.
        annotationColor.setBackgroundColor(this.getResources().getColor(colorRes));
    }

    @Override
    public void setAnnotationNote(String note) {
        // Places the cursor after the existing note and gives the field focus.
        annotationNoteEt.setText(note);
        annotationNoteEt.setSelection(note.length());
        annotationNoteEt.requestFocus();
    }

    @Override
    public void isAddNote(boolean isAdd) {

        if (isAdd) {
            setMenuMode(true);
        } else {
            setMenuMode(false);
        }
    }

    @Override
    public String getAnnotationNode() {
        String annotationStr = annotationNoteEt.getText().toString();
        return annotationStr;
    }

    @Override
    public void setDeleteMenuShown(boolean isShown) {
        // Shows or hides the same item that setMenuMode turns into Save or Delete.
        saveMenu.setVisible(isShown);
    }

    @Override
    public void setProgressShown(boolean isShown) {
        if (isShown) {
            mProgressDialog.show();
        } else {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void setProgressShown(String msg) {
        mProgressDialog.setMessage(msg);
        mProgressDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sticky_note_menu, menu);
        // saveMenu is assigned here, and setMenuMode reads it.
        saveMenu = (MenuItemImpl) menu.findItem(R.id.save_sticky_note);
        // A missing or empty existing note opens in edit mode, with the keyboard raised after 200
        // ms. An existing note opens in delete mode, with the keyboard hidden after 10 ms.
        if (TextUtils.isEmpty(mPresenter.getAnnotationNote())) {
            setMenuMode(true);
            annotationNoteEt.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ImeUtil.showIme(annotationNoteEt);
                }
            }, 200);
        } else {
            setMenuMode(false);
            annotationNoteEt.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ImeUtil.hideIme(annotationNoteEt);
                }
            }, 10);

        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The one menu item is reused: edit mode gives it the Save title and check icon, and otherwise
     * it gets the Delete title and delete icon.
     */
    private void setMenuMode(boolean isInEditMode) {
        if (isInEditMode) {
            saveMenu.setTitle("Save");
            saveMenu.setIcon(R.drawable.ic_check);
            this.isInEditMode = true;
        } else {
            saveMenu.setTitle("Delete");
            saveMenu.setIcon(R.drawable.ic_delete);
            this.isInEditMode = false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.save_sticky_note:
                // In edit mode, empty text is stopped here with a toast; otherwise the presenter
                // reads the text and saves it. In delete mode only the dialog is shown, and
                // onCommit does the delete.
                if (isInEditMode) {
                    if (!TextUtils.isEmpty(getAnnotationNode())) {
                        mPresenter.updateInlineComment();
                    } else {
                        this.toast("sticky note can't be empty");
                    }
                } else {
                    deleteAlerDialog.show();
                }

                break;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.unSubscribe();
    }


    @Override
    public void finish() {
        // The exit animation is set after super.finish, so it covers both the close button and the
        // presenter's finish calls.
        super.finish();
        overridePendingTransition(0,R.anim.pull_bottom_out);
    }

    @Override
    public void onCommit() {
        mPresenter.deleteInlineComment();
    }
}
