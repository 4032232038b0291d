/*
 * Shows one annotation's highlighted text and colour together with an editable sticky note, and
 * lets the user save or delete that note. onCreateBase binds the views and then hands the md5 from
 * the launching intent to StickyNotePresenter. The presenter loads the annotation and pushes its
 * data back through the View methods. A single toolbar item switches between Save and Delete
 * according to isInEditMode, and onCreateOptionsMenu picks the starting mode from whether the
 * loaded note is empty. Save and the confirmed delete dialog both go to the presenter, which
 * writes the note in the background and then finishes this activity.
 */
package com.garsalor.diigomodule.ui.stickynote;

import android.annotation.SuppressLint;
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

import com.garsalor.diigomodule.R;
import com.garsalor.diigomodule.diigobaseUI.BaseActivity;
import com.garsalor.diigobase.util.ImeUtil;
import com.garsalor.diigomodule.ui.common.GarsalorAlertDialog;

public class StickyNoteActivity extends BaseActivity implements StickyNoteContract.View, GarsalorAlertDialog.AlertDialogCommitCallBack {
    public static final String ARGS_ANNOTATION = "annotation";
    private View annotationColor;
    private TextView annotationTv;
    private EditText annotationNoteEt;
    private Toolbar mToolbar;
    private ScrollView mScrollView;
    private ProgressDialog mProgressDialog;
    /**
     * The one toolbar item, retitled by setMenuMode; it is null until onCreateOptionsMenu has run.
     */
    private MenuItemImpl saveMenu;
    private GarsalorAlertDialog deleteAlerDialog;
    /**
     * True means the toolbar item saves the note and false means it asks to delete it; it starts
     * as true.
     */
    private boolean isInEditMode = true;

    private StickyNoteContract.Presenter mPresenter;


    /**
     * Packs only the annotation md5 under ARGS_ANNOTATION; onCreateBase reads it back and passes
     * it to the presenter.
     */
    public static Intent newIntent(String annmd5) {
        Intent intent = new Intent();
        intent.putExtra(ARGS_ANNOTATION, annmd5);
        return intent;
    }

    private void stepViews() {
        mToolbar = findViewById(R.id.toolbar);
        mScrollView = findViewById(R.id.scrollView);
        annotationTv = findViewById(R.id.annotation_tv);
        annotationColor = findViewById(R.id.annotation_color);
        annotationNoteEt = findViewById(R.id.annotation_note_et);
    }

    @Override
    protected int layoutResource() {
        return R.layout.activity_edit_sticky_note;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreateBase(@Nullable Bundle savedInstanceState) {
        overridePendingTransition(R.anim.pull_bottom_in, 0);
        stepViews();
        setupToolbar();
        setupOther();
        // The presenter is created after the views are bound because processIntent immediately
        // calls back into setAnnotationColor, setAnnotationText and setAnnotationNote.
        mPresenter = new StickyNotePresenter(this);
        mPresenter.processIntent(getIntent().getStringExtra(ARGS_ANNOTATION));

        annotationNoteEt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the note while in Delete mode turns the item back into Save; returning
                // false leaves the touch to the EditText, so the cursor and keyboard still work.
                if (!isInEditMode) {
                    setMenuMode(true);
                }
                return false;
            }
        });
        //move bottom
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Posted to the main-thread queue rather than run directly in onCreate, so the
                // scroll to the bottom happens after the views have been laid out.
                mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    private void setupOther() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCanceledOnTouchOutside(false);

        deleteAlerDialog = new GarsalorAlertDialog(this);
        deleteAlerDialog.setTitleText("Are you sure?");
        deleteAlerDialog.setAlertMsg("You're deleting this note.");
        deleteAlerDialog.setCommitButtonText("DELETE");
        deleteAlerDialog.setAlertCommitCallBack(this);

    }

    private void setupToolbar() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationIcon(R.drawable.ic_cancel_add);
        getSupportActionBar().setTitle("StickyNote");
    }


    @Override
    public void setAnnotationText(String content) {
        annotationTv.setText(content);
    }

    @Override
    public void setAnnotationColor(int color) {
        // color is a resource id, resolved here to the actual colour value.
        annotationColor.setBackgroundColor(getResources().getColor(color));
    }

    @Override
    public void setAnnotationNote(String note) {
        annotationNoteEt.setText(note);
        // Places the cursor after the last character and focuses the field, so typing continues
        // the existing note.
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
        return annotationNoteEt.getText().toString();
    }

    @Override
    public void setDeleteMenuShown(boolean isNeedShow) {
        // Shows or hides the single save/delete item as a whole.
        saveMenu.setVisible(isNeedShow);
    }

    @Override
    public void setProgressShown(boolean isShow) {
        if (isShow) {
            mProgressDialog.show();
        } else {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void setProgressShown(String message) {
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sticky_note, menu);
        saveMenu = (MenuItemImpl) menu.findItem(R.id.save_sticky_note);
        // The presenter's note stays null when the annotation had no inline note. A new note
        // therefore starts in Save mode with the keyboard shown after 200 ms, while an existing
        // note starts in Delete mode with the keyboard hidden after 10 ms.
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
     * Changes the one item's title and icon and records the mode that onOptionsItemSelected
     * branches on; RestrictedApi is suppressed because the item is handled as MenuItemImpl.
     */
    @SuppressLint("RestrictedApi")
    private void setMenuMode(boolean isSave) {
        if (isSave) {
            saveMenu.setTitle("Save");
            saveMenu.setIcon(R.drawable.ic_check);
            isInEditMode = true;
        } else {
            saveMenu.setTitle("Delete");
            saveMenu.setIcon(R.drawable.ic_delete);
            isInEditMode = false;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.save_sticky_note) {
            // In Save mode an empty field only raises a toast; otherwise the presenter reads the
            // text back through getAnnotationNode and stores it. In Delete mode nothing is removed
            // until the dialog's commit calls onCommit.
            if (isInEditMode) {
                if (TextUtils.isEmpty(getAnnotationNode())) {
                    toast("sticky note can't be empty");
                } else {
                    mPresenter.updateInlineComment();
                }
            } else {
                deleteAlerDialog.show();
            }

        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected boolean isRegisterEvents() {
        return false;
    }

    @Override
    protected void onDestroy() {
        // Lets the presenter drop the subscriptions it registered with addSubscription before the
        // activity goes away.
        if (mPresenter != null) {
            mPresenter.unSubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the slide-down exit animation replaces the default one.
        overridePendingTransition(0, R.anim.push_bottom_out);
    }

    @Override
    public void onCommit() {
        // Runs when the delete dialog set up in setupOther is confirmed; the presenter then clears
        // the note.
        mPresenter.deleteInlineComment();
    }
}
