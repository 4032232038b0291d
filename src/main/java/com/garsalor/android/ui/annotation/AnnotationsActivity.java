/*
 * Highlights screen: lists a page's annotations in a two-column grid, can make a tap scroll the
 * reading screen to that highlight, and lets a long press copy its text. A presenter built in
 * onCreateBase loads and sorts the annotations and calls back setupRecyclerView; the reading
 * screen is reached through a static view reference registered with setiReadView and cleared when
 * this screen is destroyed.
 */
package com.garsalor.android.ui.annotation;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;

import com.garsalor.android.Garsalor;
import com.garsalor.android.R;
import com.garsalor.android.adapter.AnnotationsAdapter;
import com.garsalor.android.adapter.OnCardItemTouchCallBack;
import com.garsalor.android.ui.extra.BaseAlertDialog;
import com.garsalor.android.ui.read.ReadContract;
import com.garsalor.diigobase.BaseActivity;
import com.garsalor.diigobase.common.IOC;
import com.garsalor.diigobase.widget.recyclerview.BaseViewHolder;

import dao.Annotation;

import java.util.List;

public class AnnotationsActivity extends BaseActivity implements OnCardItemTouchCallBack, AnnotationContract.View {

    public static final String ARGS_ITEM = "item";

    private BaseAlertDialog copyDialog;

    private AnnotationContract.Presenter mPresenter;
    /**
     * Static, so it is shared across instances; set from outside before launch and nulled in
     * onDestroy.
     */
    private static ReadContract.View iReadView;

    private boolean isFromMainPage;

    @IOC(id = R.id.annotations_recycler) private RecyclerView mRecyclerView;
    @IOC(id = R.id.toolbar) private Toolbar mToolbar;
    private AnnotationsAdapter mAdapter;

    /**
     * Position of the last long-pressed annotation, read by clipboard when the copy dialog is
     * confirmed.
     */
    private int selectPosition;

    /**
     * The url keys the presenter's item lookup; itemType is read back as the "type" extra.
     */
    public static Intent newIntent(String url, int itemType) {
        Intent intent = new Intent();
        intent.putExtra(ARGS_ITEM, url);
        intent.putExtra("type", itemType);
        return intent;
    }

    public static void setiReadView(ReadContract.View view){
        iReadView = view;
    }

    /*
    * Overrides
    */

    @Override protected int layoutResource() {
        return R.layout.activity_annotations;
    }

    @Override protected void onCreateBase(@Nullable Bundle savedInstanceState) {
        setUpToolbar();

        mPresenter = new AnnotationPresenter(this, ((Garsalor)getApplication()));
        // May call setupRecyclerView synchronously when annotations are already stored locally, or
        // later from the background fetch.
        mPresenter.processIntent(getIntent());

        // The type extra is passed straight to setRequestedOrientation.
        setRequestedOrientation(mPresenter.type());

        // When launched with isFromMain true, taps on items do nothing.
        isFromMainPage = getIntent().getBooleanExtra("isFromMain", false);

        setupOther();

    }

    private void setupOther(){
        copyDialog = new BaseAlertDialog(this);
        copyDialog.setTitleText("Copy");
        copyDialog.setAlertMsg("Do you wanna copy this highlight to clipboard ?");
        copyDialog.setCommitButtonText("OK");
        copyDialog.setAlertCommitCallBack(new BaseAlertDialog.AlertDialogCommitCallBack() {
            @Override
            public void onCommit() {
                clipboard();
            }
        });
    }

    private void clipboard() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData
                .newPlainText("Copied Text", Html.fromHtml(mPresenter.getAnnotation().get(selectPosition).getContent()).toString());
        clipboard.setPrimaryClip(clip);
        toast("Copied");
    }

    @Override protected boolean isRegisterEvents() {
        return false;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Home triggers onBackPressed, and the item still goes to the superclass afterwards.
        return super.onOptionsItemSelected(item);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        mPresenter.unSubscribe();
        iReadView = null;
    }

    @Override public void setupRecyclerView() {
        // Grid of two spans per row: type 8 annotations take one span, so two sit side by side,
        // while all others take the full row. Because the presenter sorts type 8 first, three of
        // them followed by a note lay out as [8, 8], [8, empty], [note].
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override public int getSpanSize(int position) {
                return (8 == mPresenter.getAnnotation().get(position).getType()) ? 1 : 2;
            }
        });
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new AnnotationsAdapter(this, mPresenter.getAnnotation());
        mAdapter.setOnItemTouchCallBack(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void setUpToolbar() {

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Highlights");

    }

    /**
     * On Card Item touch callback
     * @param holder view holder
     * @param position item at presenting position
     */
    @Override public void onItemClick(BaseViewHolder holder, int position) {

        if (!isFromMainPage) {
            if(iReadView != null){
                List<Annotation> anns = mPresenter.getItem().getAnnotaions();
                Annotation annotation = anns.get(position);
                // File-type annotations are not scrolled to; the screen still closes below.
                if(annotation.getType() != com.garsalor.rest.model.Annotation.ANNOTATION_TYPE_FILE){
                    // The reading screen is told which annotation by its getAnnMD5 value.
                    iReadView.scrollToAnnotation(annotation.getAnnMD5());
                }
            }
            onBackPressed();
        }
    }

    @Override public void onItemLongClick(BaseViewHolder holder, int position) {
        // Type 8 entries cannot be copied; only other types record the position and open the
        // dialog.
        if (8 != mPresenter.getAnnotation().get(position).getType()) {
            selectPosition = position;
            copyDialog.show();
        }
    }
}
