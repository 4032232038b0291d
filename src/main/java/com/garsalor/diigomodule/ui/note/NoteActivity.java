/*
 * Hosts the note editor screen: a title field, a rich-text WebView editor, a tag row and a
 * formatting bar, all wired to a NotePresenter that loads, saves, shares, deletes and uploads
 * images for the note. The activity gathers views, configures them, then builds the presenter and
 * hands it the launch intent. Edit mode is a single toggled flag: the first title or body change,
 * or a tag tap, flips it, and it decides whether the save button saves or asks to delete and
 * whether back asks to discard. Images come from the camera or gallery, are compressed off the
 * main thread, then passed to the presenter for upload.
 */
package com.garsalor.diigomodule.ui.note;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsalor.diigomodule.R;
import com.garsalor.diigomodule.diigobaseUI.BaseActivity;
import com.garsalor.android.base.webkit.richnote.RichEditor;
import com.garsalor.android.base.webkit.richnote.RichEditorClient;
import com.garsalor.android.base.util.ColorUtil;
import com.garsalor.diigomodule.diigobaseUI.util.FileUtil;
import com.garsalor.diigobase.util.ListUtil;
import com.garsalor.diigomodule.diigobaseUI.util.TrackerUtil;
import com.garsalor.diigobase.util.UIUtil;
import com.garsalor.android.base.widget.DFlowLayout;
import com.garsalor.diigobase.util.ImeUtil;
import com.garsalor.diigomodule.diigoservice.PermissionUtil;
import com.garsalor.diigomodule.ui.common.GarsalorAlertDialog;
import com.garsalor.diigomodule.ui.event.UpdateTagsEvent;

import id.zelory.compressor.Compressor;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NoteActivity extends BaseActivity implements NoteContract.View, GarsalorAlertDialog.AlertDialogCommitCallBack,
        AddImageDialog.AddImageCallBack, View.OnLayoutChangeListener {
    private AppCompatImageButton shareButton, saveButton;
    private Toolbar mToolbar;
    private EditText titleEt;
    private NoteContract.Presenter mPresenter;
    private ProgressBar shareProgressBar;
    // editor content
    private FrameLayout parentFrame;
    private RichEditor mEditor;
    private DFlowLayout tagFlow;
    // edit state
    private boolean isInEditMode = false, isInSelectTextMode = false, isFromCreate;
    // info layout
    private RelativeLayout infoLayout;
    /**
     * Last bottom edge seen for infoLayout; while it is zero, a layout change of infoLayout asks
     * the presenter to push the note content into the editor.
     */
    private int preInfoLayoutHeight;
    private TextView addTagTip;
    private GarsalorAlertDialog deleteAlertDialog, discardAlert;
    // edit frame
    private View editFrame;
    private ImageButton sizeBtn, boldBtn, italicBtn, photoBtn;
    private AddImageDialog addImageDialog;
    private ProgressDialog uploadImageProgress;
    /**
     * Held so onDestroy can cancel an image compression that is still running.
     */
    private Disposable compressDisposable;
    public final static String ARGS_LINK_ID = "ARGS_LINK_ID";
    public final static String ARGS_FROM_CREATE = "ARGS_FROM_CREATE";
    /**
     * Also used as the request codes for startActivityForResult and as the currentAction markers.
     */
    public final static int REQUEST_CODE_CAMERA = 10, REQUEST_CODE_GALLERY = 11;

    /**
     * Records which image action asked for permission, so onRequestPermissionsResult can retry
     * that same action after a grant.
     */
    private int currentAction;
    /**
     * Shared by the gallery and camera permission requests; currentAction tells them apart.
     */
    int STORAGE_PERMISSION_RC = 1;
    /**
     * The link id is stored with intValue, so a value outside int range wraps; a null id leaves
     * the extra out entirely.
     */
    public static Intent newIntent(Long linkId, boolean isFromCreate) {
        Intent intent = new Intent();
        if (linkId != null) {
            intent.putExtra(ARGS_LINK_ID, linkId.intValue());
        }
        intent.putExtra(ARGS_FROM_CREATE, isFromCreate);
        return intent;
    }

    @Override
    protected boolean isRegisterEvents() {
        return true;
    }

    @Override
    protected int layoutResource() {
        return R.layout.activity_note;
    }

    /**
     * Must run before the setup methods, which all use the fields assigned here; the formatting
     * buttons, share and save buttons all route to onClick.
     */
    private void stepViews() {
        mToolbar = findViewById(R.id.toolbar);
        titleEt = findViewById(R.id.note_title_et);
        shareButton = findViewById(R.id.share_button);
        shareButton.setOnClickListener(this);
        saveButton = findViewById(R.id.save_button);
        saveButton.setOnClickListener(this);
        shareProgressBar = findViewById(R.id.share_progress);
        parentFrame = findViewById(R.id.parent_frame);
        editFrame = findViewById(R.id.edit_frame);
        tagFlow = findViewById(R.id.tag_flow);
        sizeBtn = findViewById(R.id.size_button);
        sizeBtn.setOnClickListener(this::onClick);
        boldBtn = findViewById(R.id.boldBtn);
        boldBtn.setOnClickListener(this::onClick);
        italicBtn = findViewById(R.id.italicBtn);
        italicBtn.setOnClickListener(this::onClick);
        photoBtn = findViewById(R.id.photoBtn);
        photoBtn.setOnClickListener(this::onClick);
        infoLayout = findViewById(R.id.info_layout);
        mEditor = findViewById(R.id.content_textView);
    }

    @Override
    protected void onCreateBase(@Nullable Bundle savedInstanceState) {
        // Disables the enter animation; finish does the same for the exit.
        overridePendingTransition(0, 0);
        stepViews();
        setupToolbar();
        setupOther();
        setupEditor();

        // The presenter is created after the views and listeners exist, since processIntent may
        // call back into the view methods below.
        mPresenter = new NotePresenter(this);
        mPresenter.processIntent(getIntent());

        titleEt.setWidth(UIUtil.screenPx(this).width);
        titleEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any title edit while not yet in edit mode switches to edit mode once; the guard
                // keeps later keystrokes from toggling it back.
                if (!isInEditMode) {
                    setMenuMode();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        isFromCreate = getIntent().getBooleanExtra(ARGS_FROM_CREATE, false);
        if (isFromCreate) {
            // For a new note, the keyboard is shown and the editor focused after a 50 ms delay on
            // the toolbar's queue, once the views have been attached.
            mToolbar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ImeUtil.showIme(mEditor);
                    mEditor.focusEditor();
                }
            }, 50);
        }
    }

    private void setupToolbar() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationIcon(R.drawable.ic_back_white);
        getSupportActionBar().setTitle("Note");

    }

    @Override
    public void setupEditor() {
        // WebView debugging is enabled only when the app's debuggable flag is set.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        mEditor.setPlaceholder("Write note here...");
        mEditor.setEditorFontSize(18);
        RichEditorClient webViewClient = new RichEditorClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            // Network URLs containing "garsalor.com/" are served from the presenter's local stream
            // as PNG when one exists; a null stream falls through to the default loading.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String requestUrl = request.getUrl().toString();
                if (URLUtil.isNetworkUrl(requestUrl) && requestUrl.contains("garsalor.com/")) {
                    InputStream localInputStream = mPresenter.getGarsalorImageStream(requestUrl);
                    if (localInputStream != null) {
                        return new WebResourceResponse("image/png", "utf-8", localInputStream);
                    }
                }
                return super.shouldInterceptRequest(view, request);
            }
        };
        // Gives the client a reference back to the editor.
        webViewClient.interFace = mEditor;
        mEditor.setOnTextChangeListener(new RichEditor.OnTextChangeListener() {
            @Override
            public void onTextChange(String text) {
                if (!isInEditMode) {
                    setMenuMode();
                }
            }
        });
        mEditor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The formatting bar is visible only while the editor has focus.
                editFrame.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        });
        mEditor.setOnDecorationChangeListener(new RichEditor.OnDecorationStateListener() {
            @Override
            public void onStateChangeListener(String text, List<RichEditor.Type> types) {
                // Keeps the bold and italic buttons in step with the styles at the cursor as
                // reported by the editor.
                boldBtn.setSelected(types.contains(RichEditor.Type.BOLD));
                italicBtn.setSelected(types.contains(RichEditor.Type.ITALIC));
                sizeBtn.setSelected(text.contains("5"));
            }
        });
        mEditor.setWebViewClient(webViewClient);
    }

    private void setupOther() {
        deleteAlertDialog = new GarsalorAlertDialog(this);
        deleteAlertDialog.setTitleText("Are you sure?");
        deleteAlertDialog.setAlertMsg("You're deleting this note.");
        deleteAlertDialog.setCommitButtonText("DELETE");
        deleteAlertDialog.setAlertCommitCallBack(this);

        discardAlert = new GarsalorAlertDialog(this);
        discardAlert.setTitleText("Discard?");
        discardAlert.setAlertMsg("Are you sure to discard the changes?");
        discardAlert.setCommitButtonText("YES");
        discardAlert.setCancelButtonText("NO");
        discardAlert.setCanceledOnTouchOutside(false);
        // Committing discard closes the screen without saving.
        discardAlert.setAlertCommitCallBack(new GarsalorAlertDialog.AlertDialogCommitCallBack() {
            @Override
            public void onCommit() {
                finishActivity(false);
            }
        });

        addImageDialog = new AddImageDialog(this);
        addImageDialog.setAddDialogCallback(this);

        uploadImageProgress = new ProgressDialog(this);
        uploadImageProgress.setMessage("Uploading image...");

        // A new note starts in edit mode with sharing hidden, since it has nothing to share yet.
        if (getIntent().getBooleanExtra(ARGS_FROM_CREATE, false)) {
            setMenuMode();
            shareButton.setVisibility(View.INVISIBLE);
        }
        // Both views report size changes to onLayoutChange, which keeps the editor's padding and
        // height aligned with the info area.
        parentFrame.addOnLayoutChangeListener(this);
        infoLayout.addOnLayoutChangeListener(this);

        titleEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        titleEt.setGravity(Gravity.TOP);
        titleEt.setSingleLine(false);
        titleEt.setMaxLines(2);
        titleEt.setHorizontallyScrolling(false);
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        super.onActionModeStarted(mode);
        // Set before resetTextType so a tap during selection does not flip the formatting buttons'
        // selected state.
        isInSelectTextMode = true;
        resetTextType();
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        isInSelectTextMode = false;
        super.onActionModeFinished(mode);
    }

    private void resetTextType() {
        boldBtn.setSelected(false);
        italicBtn.setSelected(false);
    }

    /**
     * Toggles rather than sets, so callers guard with !isInEditMode; in edit mode the save button
     * shows a check and saves, otherwise it shows delete and opens the delete dialog.
     */
    private void setMenuMode() {
        isInEditMode = !isInEditMode;
        saveButton.setImageResource(isInEditMode ? R.drawable.ic_check_white : R.drawable.ic_delete);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The content height is the info layout's measured height in px minus both paddings; for
        // example if dipToPx gives 600 and the top padding is 200, with the bottom padding set to
        // 18 just above, the height is 600 - 200 - 18 = 382.
        if (v == parentFrame) {
            mEditor.setContentPaddingBottom(18);
            UIUtil.measureView(infoLayout);
            mEditor.setContentHeight(UIUtil.dipToPx(getApplicationContext(), infoLayout.getMeasuredHeight()) - mEditor.provideContentPaddingTop() - mEditor.provideContentPaddingBottom());
        } else if (v == infoLayout) {
            // The info layout's bottom edge becomes the editor's top padding so the note text
            // starts below the title and tags.
            mEditor.setContentPaddingTop(UIUtil.dipToPx(getApplicationContext(), bottom));
            if (preInfoLayoutHeight == 0) {
                // Loads content on the first layout of infoLayout, after the padding above is
                // known.
                mPresenter.updateNoteContent();
            }
            preInfoLayoutHeight = bottom;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.menu_delete) {
            deleteAlertDialog.show();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showShareProgress(boolean isShow) {
        // The spinner and share button swap places, so only one is shown at a time.
        if (isShow) {
            shareProgressBar.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.INVISIBLE);
        } else {
            shareProgressBar.setVisibility(View.INVISIBLE);
            shareButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showShareDialog(String sharedContent) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, sharedContent);
        filterShareResult(shareIntent, sharedContent);
    }

    @Override
    public void setTitleText(String titleText) {
        titleEt.setText(titleText);
    }

    @Override
    public void updateNoteContent(String content) {
        // content must be non-null because trim is called on it; blank or empty content leaves the
        // editor as it is, keeping its placeholder.
        if (!TextUtils.isEmpty(content.trim()) && content.length() > 0) {
            mEditor.setHtml(content);
        }
    }

    @Override
    public String getTitleText() {
        return titleEt.getText().toString();
    }

    @Override
    public String getNoteContent() {
        return mEditor.getHtml();
    }

    @Override
    public void finishActivity(boolean isUpdate) {
        // isUpdate is not used; the screen always just closes.
        NoteActivity.this.finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Suppresses the exit animation to match the entry in onCreateBase.
        overridePendingTransition(0, 0);
    }

    @Override
    public void setupTagView() {
        // The tag row is rebuilt from the presenter's list each call; the add-tag chip is created
        // once and re-added last, so it always sits at the end.
        tagFlow.removeAllViewsInLayout();
        if (!ListUtil.isEmpty(mPresenter.getTagList())) {
            int tagSize = mPresenter.getTagList().size();
            for (int index = 0; index < tagSize; index++) {
                TextView textTag = createTag(tagFlow, mPresenter.getTagList().get(index));
                tagFlow.addView(textTag);
            }
        }
        if (addTagTip == null) {
            addTagTip = createTag(tagFlow, " + tag");
            addTagTip.setTextColor(ColorUtil.getColor(R.color.add_tag_tip_clr));
            addTagTip.setBackgroundResource(R.drawable.bg_add_tag);
            // Its click falls to the final else branch of onClick, which opens tag selection.
            addTagTip.setOnClickListener(this);
        }
        tagFlow.addView(addTagTip);
    }

    @Override
    public void insertImage(String url, String alt) {
        mEditor.insertImage(url, alt);
        // The editor gets the image first, then the presenter records its URL.
        mPresenter.recordInsertImage(url);
    }

    private TextView createTag(ViewGroup root, String tagText) {
        TextView textTag = (TextView) LayoutInflater.from(this).inflate(R.layout.view_tag, root, false);
        textTag.setText(tagText);
        return textTag;
    }

    private void filterShareResult(Intent intent, String sharedContent) {
        // One explicit intent per share target, skipping packages whose name contains "garsalor". The
        // first target becomes the chooser's main intent and the rest go in EXTRA_INITIAL_INTENTS.
        // For example, 3 targets give 1 main and 2 initial.
        List<ResolveInfo> activities = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        List<Intent> targetIntentList = new ArrayList<>();

        if (!activities.isEmpty()) {
            for (ResolveInfo resolveInfo : activities) {
                if (!(resolveInfo.activityInfo.packageName.contains("garsalor"))) {
                    Intent targetIntent = new Intent(android.content.Intent.ACTION_SEND);
                    targetIntent.setType("text/plain");

                    ActivityInfo activityInfo = resolveInfo.activityInfo;
                    // set text
                    targetIntent.putExtra(android.content.Intent.EXTRA_TEXT, sharedContent);
                    targetIntent.setPackage(activityInfo.packageName);
                    targetIntent.setClassName(activityInfo.packageName,resolveInfo.activityInfo.name);
                    targetIntentList.add(targetIntent);
                }
            }
        }

        if (targetIntentList.isEmpty()) {
            toast("Can not find the share application.");
            return;
        }
        Intent chooserIntent = Intent.createChooser(targetIntentList.remove(0), "Share to");
        // A null chooser aborts the share silently.
        if (chooserIntent == null) {
            return;
        }
        // The remaining targets follow the main one in the chooser.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,targetIntentList.toArray(new Parcelable[]{}));
        try {
            startActivity(chooserIntent);
        } catch (ActivityNotFoundException e) {
            toast("Can not find the share application.");
        }
    }

    @Override
    public void onCommit() {
        // Commit callback of the delete dialog only; the discard dialog has its own callback.
        mPresenter.deleteNote();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Every clicked view, not just formatting buttons, has its selected state flipped unless
        // text is being selected.
        if (!isInSelectTextMode) {
            view.setSelected(!view.isSelected());
        }
        if (view.getId() == R.id.share_button) {
            mPresenter.getShareLink();
            TrackerUtil.sendAction(getString(R.string.tracker_action_share));
        } else if (view.getId() == R.id.save_button) {
            if (isInEditMode) {
                mPresenter.save();
            } else {
                deleteAlertDialog.show();
            }
        } else if (view.getId() == R.id.boldBtn) {
            mEditor.setBold();
        } else if (view.getId() == R.id.italicBtn) {
            mEditor.setItalic();
        } else if (view.getId() == R.id.size_button) {
            mEditor.changeFontSize();
        } else if (view.getId() == R.id.photoBtn){
            // Focus is put back on the editor before the image dialog opens, so the inserted image
            // lands in the editor.
            mEditor.focusEditor();
            addImageDialog.show();
        } else {
            // Editing tags counts as a change, so edit mode is entered before opening
            // SelectTagActivity with the current tags.
            if (!isInEditMode) {
                setMenuMode();
            }
            startActivity(SelectTagActivity.newIntent(mPresenter.getCurrentTags()),
                    SelectTagActivity.class, false);
        }
    }

    /**
     * Receives the tags chosen in SelectTagActivity through the event bus, which isRegisterEvents
     * turns on, and passes them to the presenter on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateTags(UpdateTagsEvent updateTagsEvent) {
        mPresenter.setTagList(updateTagsEvent.tags);
    }

    @Override
    public void onBackPressed() {
        if (isInEditMode) {
            // A new note left with an empty title and an empty body exits without prompting; any
            // other edit-mode state asks to discard first.
            if (isFromCreate && TextUtils.isEmpty(getTitleText()) && TextUtils.isEmpty(getNoteContent())) {
                super.onBackPressed();
            } else {
                discardAlert.show();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (compressDisposable != null) {
            // Stops a pending compression so its callbacks do not touch the presenter or dialogs
            // after the screen is gone.
            compressDisposable.dispose();
        }
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.unSubscribe();
        }
        mEditor.removeOnLayoutChangeListener(this);
        if (mEditor != null){
            // The WebView is detached from its parent before it is stopped and destroyed.
            parentFrame.removeView(mEditor);
            mEditor.stopLoading();
            mEditor.removeAllViews();
            mEditor.destroy();
        }
    }

    private void choosePhoto() {
        currentAction = REQUEST_CODE_GALLERY;
        // The picker opens only when PermissionUtil.checkPermission returns false; otherwise the
        // grant result calls this method again through onRequestPermissionsResult.
        if (!PermissionUtil.checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, STORAGE_PERMISSION_RC)) {
            addImageDialog.dismiss();
            // Create intent to Open Image applications like Gallery, Google Photos
            Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
            galleryIntent.setType("image/*");
            startActivityForResult(galleryIntent, REQUEST_CODE_GALLERY);
        }
    }

    private void takePhoto() {
        currentAction = REQUEST_CODE_CAMERA;
        if (!PermissionUtil.checkPermission(this, Manifest.permission.CAMERA, STORAGE_PERMISSION_RC)) {
            addImageDialog.dismiss();
            Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes into the presenter's temp file through the FileProvider authority;
            // onActivityResult later reads that same file.
            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                    this, "com.garsalor.diigomodule.provider", mPresenter.getTempFile()));
            startActivityForResult(takePhotoIntent, REQUEST_CODE_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == STORAGE_PERMISSION_RC) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Any action other than the gallery retries the camera.
                if (currentAction == REQUEST_CODE_GALLERY) {
                    choosePhoto();
                } else {
                    takePhoto();
                }
            } else {
                // Shown for both the storage and camera requests.
                toast("No permission to read external storage.");
            }
        }
    }

    @Override
    @SuppressLint("CheckResult")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks are ignored and leave the dialog open.
        if (resultCode == Activity.RESULT_OK) {
            addImageDialog.dismiss();
            uploadImageProgress.show();
            File originFile = null;
            if (requestCode == REQUEST_CODE_GALLERY) {
                // For the gallery, data must be non-null; if the URI cannot be resolved to a path,
                // the else branch below reports the failure.
                String imagePath = FileUtil.getPath(this, data.getData());
                if (!TextUtils.isEmpty(imagePath)) {
                    originFile = new File(imagePath);
                }
            } else if (requestCode == REQUEST_CODE_CAMERA) {
                originFile = mPresenter.getTempFile();
            }
            if (originFile != null) {
                // Compression runs on the io scheduler, and the upload or error toast runs on the
                // main thread; the progress dialog is dismissed on both paths.
                compressDisposable = new Compressor(this).compressToFileAsFlowable(originFile).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<File>() {
                            @Override
                            public void accept(File file) {
                                mPresenter.uploadImage(file);
                                uploadImageProgress.dismiss();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                uploadImageProgress.dismiss();
                                toast(throwable.getMessage());
                            }
                        });
            } else {
                uploadImageProgress.dismiss();
                toast(R.string.get_image_failed);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void addImageFromCamera() {
        takePhoto();
    }

    @Override
    public void addImageFromGallery() {
        choosePhoto();
    }
}
