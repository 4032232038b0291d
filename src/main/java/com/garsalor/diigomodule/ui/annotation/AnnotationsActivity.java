/*
 * Shows an item's annotations in a two-column grid and lets the user select them to copy, share or
 * delete. onCreateBase creates an AnnotationPresenter and hands it the launching intent. The
 * presenter calls setupRecyclerView when the list is ready, and that method builds the adapter
 * over the presenter's list. A long press on a non-file annotation opens a contextual action mode
 * (LongActionModeBack), and while it is open each tap toggles a selection. getDealContent turns
 * the selected positions into text for copying or sharing; deletion uses the md5 keys after the
 * confirmation dialog commits. Share links arrive through showShareDialog and are exposed by
 * getShareUrl.
 */
package com.garsalor.diigomodule.ui.annotation;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.garsalor.diigomodule.R;
import com.garsalor.diigomodule.database.model.Annotation;
import com.garsalor.diigomodule.diigobaseUI.BaseActivity;
import com.garsalor.diigomodule.diigobaseUI.OnCardItemTouchCallBack;
import com.garsalor.diigomodule.diigobaseUI.SharePlatformDialog;
import com.garsalor.diigomodule.diigobaseUI.SharePlatformInterface;
import com.garsalor.diigomodule.diigobaseUI.glide.ClipUtil;
import com.garsalor.diigomodule.diigobaseUI.util.TrackerUtil;
import com.garsalor.diigobase.widget.recyclerview.BaseViewHolder;
import com.garsalor.diigomodule.ui.common.GarsalorAlertDialog;
import com.garsalor.diigomodule.ui.editPage.EditInfoActivity;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class AnnotationsActivity extends BaseActivity implements
        OnCardItemTouchCallBack, SharePlatformInterface,
        AnnotationContract.View, MenuItem.OnMenuItemClickListener, GarsalorAlertDialog.AlertDialogCommitCallBack{

    /**
     * This must match the "item" key that AnnotationPresenter.processIntent reads.
     */
    public static final String ARGS_ITEM = "item";

    private Toolbar mToolbar;
    private RecyclerView mRecyclerView;
    private AnnotationContract.Presenter mPresenter;
    private AnnotationsAdapter mAdapter;
    private GarsalorAlertDialog deleteItemAlertDialog;
    private SharePlatformDialog mShareDialog;
    private LongActionModeBack  modeBack;
    private boolean isFromMainPage;
    private int selectPosition;
    private boolean isFromKindleMain;
    private ShareDialog shareFBDialog;
    /** The share link that the presenter last handed over; the share dialog adds it to the text. */
    private String shareUrl;
    private CallbackManager callbackManager;

    /**
     * The intent has no target component, so the caller must set the activity class before
     * starting it.
     */
    public static Intent newIntent(String url, int type) {

        Intent intent = new Intent();
        intent.putExtra(ARGS_ITEM, url);
        intent.putExtra("type", type);
        return intent;
    }

    public static Intent newIntent(Context context, String url, int type) {

        Intent intent = new Intent(context, AnnotationsActivity.class);
        intent.putExtra(ARGS_ITEM, url);
        intent.putExtra("type", type);
        return intent;
    }

    @Override
    protected int layoutResource() {
        return R.layout.activity_annotations;
    }

    @Override
    protected void onCreateBase(@Nullable Bundle savedInstanceState) {
        // Turns off the opening animation. finish turns off the closing one the same way.
        overridePendingTransition(0,0);
        stepViews();
        mPresenter = new AnnotationPresenter(this);
        // Must run before setUpToolbar: with the Kindle flag the title is read from getItem(),
        // which is null when the item extra is empty or not found; then "Highlights" is shown.
        mPresenter.processIntent(getIntent());
        isFromKindleMain = getIntent().getBooleanExtra("isFromKindleMain",false);
        setUpToolbar();
        isFromMainPage = getIntent().getBooleanExtra("isFromMain",false);
        setupOther();
        initFacebook();
    }

    private void stepViews() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mRecyclerView = (RecyclerView) findViewById(R.id.annotations_recycler);
    }

    private void setupOther() {
        deleteItemAlertDialog = new GarsalorAlertDialog(this);
        deleteItemAlertDialog.setTitleText("Are you sure?");
        deleteItemAlertDialog.setAlertMsg("You're deleting your Highlight.");
        deleteItemAlertDialog.setCommitButtonText("DELETE");
        deleteItemAlertDialog.setAlertCommitCallBack(this);

        mShareDialog = new SharePlatformDialog(this,R.style.AppTheme_HighlightDialog);
    }

    /**
     * Any exception while setting up sharing is only printed, and shareFBDialog can then stay
     * null. The registered callbacks do nothing.
     */
    private void initFacebook() {
        try {
            callbackManager = CallbackManager.Factory.create();
            shareFBDialog = new ShareDialog(this);
            shareFBDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onError(FacebookException error) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void setupRecyclerView() {
        // Uses two columns. A file annotation (type 8) takes one column, so two of them sit side
        // by side, and every other annotation spans the full width.
        GridLayoutManager layoutManager = new GridLayoutManager(this,2,GridLayoutManager.VERTICAL,false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if(8 == (mPresenter.getAnnotation().get(position).getType().intValue())) {
                    return 1;
                } else {
                    return 2;
                }
            }
        });

        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new AnnotationsAdapter(this, mPresenter.getAnnotation());
        mAdapter.setOnItemTouchCallBack(this);
        // The adapter's request always closes the action mode; the isOpen argument is ignored.
        mAdapter.updateActionStatusCallBack = new AnnotationsAdapter.UpdateActionStatusCallBack() {
            @Override
            public void controlActionMode(boolean isOpen) {
                if(modeBack!=null){
                    modeBack.cancelActionMode();
                }
            }
        };
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void showShareDialog(String text, String link) {
        // shareUrl is stored before the dialog opens, so getShareUrl returns this link while the
        // dialog is showing.
        shareUrl = link;
        mShareDialog.showShareDialog(SharePlatformDialog.ShareType.PLAINTEXT, text);

        if(modeBack!=null){
            modeBack.cancelActionMode();
        }

        // The selection is cleared after every share, whether the text came from the action mode
        // or from a menu item that selected everything.
        mAdapter.clearSelect();
        mAdapter.notifyDataSetChanged();
    }


    @Override
    public void controlActionMode(boolean isOpen) {
        mAdapter.clearSelect();
        if(modeBack!=null){
            modeBack.cancelActionMode();
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * set up toolbar
     */
    private void setUpToolbar() {

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_white);
        if(isFromKindleMain && mPresenter.getItem() != null){
            getSupportActionBar().setTitle(mPresenter.getItem().getTitle());
        }else{
            getSupportActionBar().setTitle("Highlights");
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        if(isFromKindleMain){
            getMenuInflater().inflate(R.menu.menu_kindle,menu);
        }else {
            getMenuInflater().inflate(R.menu.menu_highlights_action, menu);
        }
        // Forces icons to show in the overflow menu. The call goes through reflection because
        // setOptionalIconsVisible is not public.
        setIconVisiable(menu,true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }

    private void setIconVisiable(Menu menu, boolean visible) {

        if (menu != null) {

            // Only an exact MenuBuilder is handled; a subclass or any other Menu type is left as
            // it is.
            if (menu.getClass() == MenuBuilder.class) {
                try {
                    Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    m.setAccessible(true);
                    m.invoke(menu, visible);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId_ = item.getItemId();
        if (itemId_ == android.R.id.home) {
            onBackPressed();
        } else if (itemId_ == R.id.action_edit_tags) {
            startActivity(EditInfoActivity.newIntent(mPresenter.getItem().getUrl(),false), EditInfoActivity.class, false);
            TrackerUtil.sendAction(getString(R.string.tracker_action_edit));
        } else if (itemId_ == R.id.action_page_share) {
            // Shares the whole page, using the item title as the text.
            mPresenter.getShareLink(mPresenter.getItem().getTitle());
        }else if(itemId_ ==R.id.menu_copy){
            // Copy-all selects every highlight and copies their combined text. On the main thread,
            // 300 ms later, it clears the selection and shows a toast.
            mAdapter.selectAllHighlight();
            String copy =  getDealContent();
            ClipUtil.copyToClipBoard(copy);

            mToolbar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAdapter.clearSelect();
                    mAdapter.notifyDataSetChanged();
                    toast("copied!");
                }
            },300);

        }else if(itemId_ ==R.id.menu_share){
            try {
                // The combined text of all highlights becomes the share title. If that text is
                // empty, the presenter falls back to the item title.
                mAdapter.selectAllHighlight();
                String text = getDealContent();

                mPresenter.getShareLink(text);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return super.onOptionsItemSelected(item);
    }




    @Override
    protected void onDestroy() {
        if(mPresenter != null)
            mPresenter.unSubscribe();
        super.onDestroy();
    }

    @Override
    protected boolean isRegisterEvents() {
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        if(android.os.Build.VERSION.SDK_INT >= 5){
            overridePendingTransition(0,0);
        }
    }

    @Override
    public void onItemClick(BaseViewHolder holder, int position) {
        // Taps only toggle a selection while the action mode is open; otherwise they do nothing.
        if(!isFromMainPage){

            if(modeBack!=null && modeBack.inActionMode){
                mAdapter.recordSelectStatus(position);
                mAdapter.notifyDataSetChanged();
            }

        }else {
            if(modeBack!=null && modeBack.inActionMode){
                mAdapter.recordSelectStatus(position);
                mAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onItemLongClick(BaseViewHolder holder, int position) {
        // File annotations cannot start or join a selection by long press.
        if(8 == (mPresenter.getAnnotation().get(position).getType().intValue())) {
            return;
        }
        selectPosition=position;
        // One callback object is created lazily and reused for every later action mode.
        if(modeBack==null){
            modeBack = new LongActionModeBack();
        }

        // If a mode is already open, a further long press only toggles that position's selection.
        if(!modeBack.inActionMode && android.os.Build.VERSION.SDK_INT>=11){
            startActionMode(modeBack);
        }

        mAdapter.recordSelectStatus(position);

        mAdapter.notifyDataSetChanged();
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    class LongActionModeBack implements ActionMode.Callback{

        private ActionMode mode;
        public boolean inActionMode= false;

        /**
         * Finishing the mode leads to onDestroyActionMode, which clears the selection and resets
         * inActionMode.
         */
        public void cancelActionMode() {
            if(Build.VERSION.SDK_INT >= 11){
                if(mode!=null)
                    mode.finish();
            }
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            if(Build.VERSION.SDK_INT >= 11){
                mode.getMenuInflater().inflate(R.menu.menu_higlight_action,menu);
            }
            // onItemClick reads this flag to decide whether taps toggle selection.
            inActionMode = true;
            this.mode=mode;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // The text is built from the current selection before the item is dispatched. Share
            // leaves the mode open until showShareDialog or controlActionMode closes it.
            String copy =  getDealContent();

            int itemId = item.getItemId();
            if (itemId == R.id.menu_copy) {
                ClipUtil.copyToClipBoard(copy);
                mode.finish();
            } else if (itemId == R.id.menu_share) {
                mPresenter.getShareLink(copy);
            } else if (itemId == R.id.menu_delete) {
                // Deletion only happens after confirmation, when the dialog calls onCommit.
                deleteItemAlertDialog.show();
            } else {
                return false;
            }
            return true;

        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mAdapter.selectPosition=-1;
            mAdapter.clearSelect();
            mAdapter.notifyDataSetChanged();
            inActionMode =false;
            this.mode=null;
        }
    }

    /**
     * Always returns -1, whatever the item id.
     */
    @Override
    public Integer getSelectIndex(Long itemId) {
        return -1;
    }

    private void showShareDialog(Intent shareIntent) {
        // The intent is started only if some activity can handle it, which avoids
        // ActivityNotFoundException.
        List<ResolveInfo> list = getPackageManager().
                queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (!list.isEmpty()) {
            startActivity(shareIntent);
        }
    }

    /**
     * Goes through the selected positions in the adapter's record order. For each, it appends the
     * content with HTML markup dropped and trimmed, then the inline content if there is any, each
     * followed by a newline. Example: records [2, 0] give the text of annotation 2, then
     * annotation 0. With no selection the result is "".
     */
    private String getDealContent() {
        String copy="";
        List<Integer> mSelectRecords = mAdapter.getmSelectRecords();
        for(int i=0;i<mSelectRecords.size();i++){
            Annotation annotation = mPresenter.getAnnotation().get(mSelectRecords.get(i));
            if (annotation != null) {
                copy += Html.fromHtml(annotation.getContent()).toString().trim() + "\n";
                String inlineContent = annotation.getInlineContent();
                if (!TextUtils.isEmpty(inlineContent)) {
                    copy += inlineContent + "\n";
                }
            }
        }
        return copy;
    }

    /**
     * Positions are turned into md5 keys before anything is deleted, so they index the list as it
     * was before deletion. The adapter then gets the presenter's re-sorted list, and
     * controlActionMode clears the selection and closes the mode.
     */
    void deleteSelectionAnnotations() {

        List<String> md5List = new ArrayList<>();
        List<Integer> mSelectRecords = mAdapter.getmSelectRecords();
        for(int i=0;i<mSelectRecords.size();i++){
            Annotation annotation = mPresenter.getAnnotation().get(mSelectRecords.get(i));
            md5List.add(annotation.getAnnMD5());
        }

        // With nothing selected, nothing is deleted and the action mode stays open.
        if (md5List.size() > 0) {
            mPresenter.deleteAnnotation(md5List);
            mAdapter.updateAnnotations(mPresenter.getAnnotation());
            controlActionMode(true);
        }
    }

    @Override
    public void onCommit() {

        deleteSelectionAnnotations();
    }

    @Override
    public void startIntent(Intent intent) {
        startActivity(intent);
    }

    @Override
    public String getShareUrl() {
        return shareUrl;
    }

    @Override
    public ShareDialog getFBShareDilog() {
        return shareFBDialog;
    }

    @Override
    public Bitmap getWXImage() {
        // Always returns null, whatever is being shared.
        return null;
    }

}
