/*
 * Hosts a single note's editing screen, with a title field, a WebView-based rich text editor, a
 * tag row and formatting buttons, acting as the View half of NoteContract while NotePresenter
 * loads, saves, deletes and shares the note. The first change to the title or body puts the screen
 * into edit mode, which turns the save button from delete into confirm and makes Back ask before
 * discarding. Images come from the camera or gallery, gated on a storage permission request whose
 * result arrives as an event; the file is compressed off the main thread and handed to the
 * presenter. Layout changes of the header and frame feed padding and height into the editor, and
 * the first header layout triggers loading the note body.
 */
package com.garsalor.android.ui.note;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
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

import com.garsalor.android.Garsalor;
import com.garsalor.android.R;
import com.garsalor.android.base.util.ColorUtil;
import com.garsalor.android.base.util.FileUtil;
import com.garsalor.android.base.util.TrackerUtil;
import com.garsalor.android.base.webkit.richnote.RichEditor;
import com.garsalor.android.base.webkit.richnote.RichEditorClient;
import com.garsalor.android.base.widget.DFlowLayout;
import com.garsalor.android.event.PermissionsResultEvent;
import com.garsalor.android.event.UpdateTagsEvent;
import com.garsalor.android.ui.extra.BaseAlertDialog;
import com.garsalor.android.ui.library.AddImageDialog;
import com.garsalor.diigobase.BaseActivity;
import com.garsalor.diigobase.common.IOC;
import com.garsalor.diigobase.util.ImeUtil;
import com.garsalor.diigobase.util.ListUtil;
import com.garsalor.diigobase.util.LogUtil;
import com.garsalor.diigobase.util.UIUtil;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class NoteActivity extends BaseActivity implements NoteContract.View, BaseAlertDialog.AlertDialogCommitCallBack,
        AddImageDialog.AddImageCallBack, View.OnLayoutChangeListener {
    public final static String ARGS_LINK_ID = "ARGS_LINK_ID";
    public final static String ARGS_FROM_CREATE = "ARGS_FROM_CREATE";
    public final static int REQUEST_CODE_CAMERA = 10;
    public final static int REQUEST_CODE_GALLERY = 11;
    /**
     * Request code passed to requestPermissions and matched again in the PermissionsResultEvent
     * handler.
     */
    int STORAGE_PERMISSION_RC = 1;
    @IOC(id = R.id.toolbar)
    private Toolbar mToolbar;
    @IOC(id = R.id.content_textView)
    private RichEditor mEditor;
    @IOC(id = R.id.edit_frame)
    private View editFrame;
    @IOC(click = true, id = R.id.save_button)
    private AppCompatImageButton saveButton;
    @IOC(click = true, id = R.id.share_button)
    private AppCompatImageButton shareButton;
    @IOC(id = R.id.share_progress)
    private ProgressBar shareProgressBar;
    @IOC(id = R.id.note_title_et)
    private EditText titleEt;
    @IOC(id = R.id.tag_flow)
    private DFlowLayout tagFlow;
    @IOC(click = true, id = R.id.boldBtn)
    private ImageButton boldBtn;
    @IOC(click = true, id = R.id.italicBtn)
    private ImageButton italicBtn;
    @IOC(click = true, id = R.id.photoBtn)
    private ImageButton photoBtn;
    @IOC(click = true, id = R.id.size_button)
    private ImageButton sizeBtn;
    @IOC(id = R.id.parent_frame)
    private FrameLayout parentFrame;
    @IOC(id = R.id.info_layout)
    private RelativeLayout infoLayout;
    private TextView addTagTip;
    private BaseAlertDialog deleteAlertDialog;
    private BaseAlertDialog discardAlert;
    /**
     * Toggled, not set, by setMenuMode; it becomes true on the first title or body change or when
     * opened from create, and decides what the save button and Back do.
     */
    private boolean isInEditMode = false;
    /**
     * True while the system text-selection action mode is shown; clicks on views then do not flip
     * their own selected state.
     */
    private boolean isInSelectTextMode = false;
    private NoteContract.Presenter mPresenter;
    /**
     * Last bottom edge reported for infoLayout; zero means the header has not been laid out yet,
     * which is when the note body is first requested.
     */
    private int preInfoLayoutHeight;
    private AddImageDialog addImageDialog;
    private ProgressDialog uploadImageProgress;
    /**
     * Kept so onDestroy can cancel a compression that is still running when the screen closes.
     */
    private Subscription compressSubscription;
    /**
     * Remembers which image source, gallery or camera, was waiting on the permission request, so
     * the grant handler can resume it.
     */
    private int currentAction;

    /**
     * The link id is stored as an int via intValue, so a value beyond int range wraps; a null id
     * leaves the extra out entirely.
     */
    public static Intent newIntent(Long linkId, boolean isFromCreate) {
        Intent intent = new Intent();
        if (linkId != null)
            intent.putExtra(ARGS_LINK_ID, linkId.intValue());
        intent.putExtra(ARGS_FROM_CREATE, isFromCreate);
        return intent;
    }

    @Override
    protected int layoutResource() {
        return R.layout.activity_note;
    }

    @Override
    protected void onCreateBase(@Nullable Bundle savedInstanceState) {
        // setupOther runs before the presenter exists; it only registers layout listeners that use
        // mPresenter, and the layout pass that fires them comes after creation.
        setupToolbar();
        setupOther();
        setupEditor();
        mPresenter = new NotePresenter(this, (Garsalor) getApplication());
        // The presenter reads the link id and create flag from the intent; the note body itself is
        // requested later, from onLayoutChange.
        mPresenter.processIntent(getIntent());
        titleEt.setWidth(UIUtil.screenPx(this).width);
        titleEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // setMenuMode toggles, so this guard makes only the first change enter edit mode;
                // without it every other keystroke would flip back out.
                if(!isInEditMode)
                    setMenuMode();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // A freshly created note gets the keyboard and editor focus; posting with a 50 ms delay
        // runs this after onCreateBase has returned rather than during creation.
        if (getIntent().getBooleanExtra(ARGS_FROM_CREATE, false)) {
            mToolbar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ImeUtil.showIme(mEditor);
                    mEditor.focusEditor();
                }
            }, 50);
        }
    }

    @Override
    protected boolean isRegisterEvents() {
        return true;
    }

    private void setupToolbar() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Note");
    }

    @Override
    public void setupEditor() {
        // WebView remote debugging is switched on only for debuggable builds on KitKat or newer,
        // where the API exists.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        mEditor.setPlaceholder("Write note here...");
        mEditor.setEditorFontSize(18);
        RichEditorClient editorClient = new RichEditorClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                // Only network URLs containing "garsalor.com/" are offered to the presenter, and its
                // stream is always labelled image/png. A null stream falls back to normal loading.
                if (URLUtil.isNetworkUrl(url) && url.contains("garsalor.com/")) {
                    InputStream inputStream = mPresenter.getGarsalorImageStream(url);
                    if (inputStream != null)
                        return new WebResourceResponse("image/png", "utf-8", inputStream);
                }
                return super.shouldInterceptRequest(view, request);
            }
        };
        editorClient.interFace = mEditor;
        mEditor.setOnTextChangeListener(new RichEditor.OnTextChangeListener() {
            @Override
            public void onTextChange(String text) {
                if(!isInEditMode)
                    setMenuMode();
            }
        });
        mEditor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The formatting bar (editFrame) is shown only while the editor holds focus.
                editFrame.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        });
        mEditor.setOnDecorationChangeListener(new RichEditor.OnDecorationStateListener() {
            @Override
            public void onStateChangeListener(String text, List<RichEditor.Type> types) {
                // Button highlights follow the formatting at the cursor as reported by the editor.
                boldBtn.setSelected(types.contains(RichEditor.Type.BOLD));
                italicBtn.setSelected(types.contains(RichEditor.Type.ITALIC));
                sizeBtn.setSelected(text.contains("5"));
            }
        });
        mEditor.setWebViewClient(editorClient);
        mEditor.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {

            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
                // Moves the title and tag header up by the scroll offset so it scrolls away with
                // the note; scrollY 40 shifts it 40 px up. The top content padding set in
                // onLayoutChange leaves room for it.
                infoLayout.setTranslationY(-scrollY);
            }

            @Override
            public void onDownMotionEvent() {

            }

            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {

            }
        });
    }

    private void setupOther() {
        // Both dialogs are built once and reused; the delete dialog reports to this activity's
        // onCommit, while the discard dialog closes the screen without saving.
        deleteAlertDialog = new BaseAlertDialog(this);
        deleteAlertDialog.setTitleText("Are you sure?");
        deleteAlertDialog.setAlertMsg("You're deleting this note.");
        deleteAlertDialog.setCommitButtonText("DELETE");
        deleteAlertDialog.setAlertCommitCallBack(this);

        discardAlert = new BaseAlertDialog(this);
        discardAlert.setTitleText("Discard?");
        discardAlert.setAlertMsg("Are you sure to discard the changes?");
        discardAlert.setCommitButtonText("YES");
        discardAlert.setCancelButtonText("NO");
        discardAlert.setCanceledOnTouchOutside(false);
        discardAlert.setAlertCommitCallBack(new BaseAlertDialog.AlertDialogCommitCallBack() {
            @Override
            public void onCommit() {
                finishActivity(false);
            }
        });
        addImageDialog = new AddImageDialog(this);
        addImageDialog.setAddDialogCallback(this);
        uploadImageProgress = new ProgressDialog(this);
        uploadImageProgress.setMessage("Uploading image...");
        // Opening from create starts in edit mode and hides the share button.
        if (getIntent().getBooleanExtra(ARGS_FROM_CREATE, false)) {
            setMenuMode();
            shareButton.setVisibility(View.INVISIBLE);
        }
        // Both views report to the single onLayoutChange, which tells them apart by identity.
        parentFrame.addOnLayoutChangeListener(this);
        infoLayout.addOnLayoutChangeListener(this);
        // Lets the title wrap across several lines instead of scrolling sideways.
        titleEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        titleEt.setGravity(Gravity.TOP);
        titleEt.setSingleLine(false);
        titleEt.setHorizontallyScrolling(false);
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        super.onActionModeStarted(mode);
        isInSelectTextMode = true;
        // Starting text selection clears the bold and italic highlights.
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

    private void setMenuMode() {
        // Each call flips the mode, so callers check isInEditMode first; the save button shows a
        // check in edit mode and a delete icon otherwise.
        isInEditMode = !isInEditMode;
        saveButton.setImageResource(isInEditMode ? R.drawable.ic_check : R.drawable.ic_delete);
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (view== parentFrame) {
            // On a frame resize, the editor's bottom padding is fixed at 18 and its content height
            // becomes the measured header height passed through dipToPx, minus both paddings.
            mEditor.setContentPaddingBottom(18);
            UIUtil.measureView(infoLayout);
            mEditor.setContentHeight(UIUtil.dipToPx(getApplicationContext(),infoLayout.getMeasuredHeight())-mEditor.provideContentPaddingTop()-mEditor.provideContentPaddingBottom());
        } else if(view==infoLayout) {
            // On a header resize, the editor's top padding follows the header's bottom edge, so
            // the text starts below the header.
            mEditor.setContentPaddingTop(UIUtil.dipToPx(getApplicationContext(),bottom));
            // Only the first header layout, while the previous height is still zero, asks the
            // presenter for the note body, after the top padding is in place.
            if (preInfoLayoutHeight == 0)
                mPresenter.updateNoteContent();
            preInfoLayoutHeight = bottom;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up in the toolbar goes through onBackPressed, so unsaved changes still bring up the
            // discard prompt.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_delete:
                deleteAlertDialog.show();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showShareProgress(boolean isShown) {
        // The progress spinner and share button swap visibility, so exactly one of them is
        // visible.
        if (isShown) {
            shareProgressBar.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.INVISIBLE);
        } else {
            shareProgressBar.setVisibility(View.INVISIBLE);
            shareButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showShareDialog(String garsalorLink) {
        // This plain intent only serves to query handlers; filterShareResult builds one explicit
        // copy per handler.
        final Intent textIntent = new Intent(Intent.ACTION_SEND);
        textIntent.setType("text/plain");
        textIntent.putExtra(Intent.EXTRA_TEXT, garsalorLink);
        filterShareResult(textIntent, garsalorLink);
    }

    @Override
    public void setTitleText(String title) {
        titleEt.setText(title);
    }

    @Override
    public void updateNoteContent(String noteContent) {
        // noteContent must not be null. Blank content leaves the placeholder showing, and "&nbsp;"
        // entities are stripped before display.
        if (!TextUtils.isEmpty(noteContent.trim())) {
            String showContent = noteContent.replace("&nbsp;", "");
            if (showContent.length() > 0)
                mEditor.setHtml(showContent);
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
    public void finishActivity(boolean isSaved) {
        finish();
    }

    @Override
    public void setupTagView() {
        // Rebuilds the row with one tag view per presenter tag and then the reused add-tag tip
        // last; removing all views first also detaches the tip so it can be added again.
        tagFlow.removeAllViewsInLayout();
        if (!ListUtil.isEmpty(mPresenter.getTagList())) {
            int size = mPresenter.getTagList().size();
            for (int i = 0; i < size; i++) {
                TextView tagView = createTag(tagFlow, mPresenter.getTagList().get(i));
                tagFlow.addView(tagView);
            }
        }
        // The tip is created once; its click falls to onClick's default branch, which opens tag
        // selection.
        if (addTagTip == null) {
            addTagTip = createTag(tagFlow, " + tag");
            addTagTip.setTextColor(ColorUtil.getColor(R.color.add_tag_tip_clr));
            addTagTip.setBackgroundResource(R.drawable.bg_add_tag);
            addTagTip.setOnClickListener(this);
        }
        tagFlow.addView(addTagTip);
    }

    @Override
    public void insertImage(String url, String name) {
        mEditor.insertImage(url, name);
        // The presenter is told the URL after the image is in the editor.
        mPresenter.recordInsertImage(url);
    }

    private TextView createTag(ViewGroup parent, String s) {
        TextView tagTv = (TextView) LayoutInflater.from(this).inflate(R.layout.view_tag, parent, false);
        tagTv.setText(s);
        return tagTv;
    }

    private void filterShareResult(Intent intent, String garsalorLink) {
        // Each activity handling the plain-text share becomes an explicit intent aimed at its own
        // package and class, except packages whose name contains "garsalor".
        List<ResolveInfo> sendResInfo = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        List<Intent> targetedShareIntents = new ArrayList<>();
        if (!sendResInfo.isEmpty()) {

            for (ResolveInfo info : sendResInfo) {
                if (info.activityInfo.packageName.contains("garsalor"))
                    continue;
                Intent targeted = new Intent(Intent.ACTION_SEND);
                targeted.setType("text/plain");
                ActivityInfo activityInfo = info.activityInfo;
                targeted.putExtra(Intent.EXTRA_TEXT, garsalorLink);
                targeted.setPackage(activityInfo.packageName);
                targeted.setClassName(activityInfo.packageName,
                        info.activityInfo.name);
                targetedShareIntents.add(targeted);
            }
        }
        // Packages whose name contains "garsalor" were skipped, so this list is also empty when only
        // such packages handle the share.
        if (targetedShareIntents.isEmpty()) {
            toast("Can not find the share application.");
            return;
        }
        // The first targeted intent becomes the chooser's main intent and the rest are offered as
        // initial intents; with three targets, one is the base and two go into
        // EXTRA_INITIAL_INTENTS.
        Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Share to");
        if (chooserIntent == null) {
            return;
        }

        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                targetedShareIntents.toArray(new Parcelable[]{}));

        try {
            startActivity(chooserIntent);
        } catch (ActivityNotFoundException ex) {
            toast("Can not find the share application.");
        }
    }

    @Override
    public void onCommit() {
        // Confirmation from the delete dialog, reached from the menu or from the save button
        // outside edit mode.
        mPresenter.deleteNote();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Outside text selection, every clicked view flips its selected state before its action
        // runs, keeping the format buttons in step with the tap.
        if (!isInSelectTextMode)
            v.setSelected(!v.isSelected());
        switch (v.getId()) {
            case R.id.size_button:
                mEditor.changeFontSize();
                break;
            case R.id.boldBtn:
                mEditor.setBold();
                break;
            case R.id.italicBtn:
                mEditor.setItalic();
                break;
            case R.id.photoBtn:
                mEditor.focusEditor();
                addImageDialog.show();
                break;
            case R.id.share_button:
                mPresenter.getShareLink();
                TrackerUtil.sendAction(getString(R.string.tracker_action_share));
                break;
            case R.id.save_button:
                // The same button saves in edit mode and asks to delete otherwise, matching the
                // icon setMenuMode chose.
                if (isInEditMode) {
                    mPresenter.save();
                } else {
                    deleteAlertDialog.show();
                }
                break;
            default:
                // Any other click routed here, such as the add-tag tip, enters edit mode and opens
                // tag selection with the current tags.
                if (!isInEditMode)
                    setMenuMode();
                startActivity(SelectTagActivity.newIntent(mPresenter.getCurrentTags()), SelectTagActivity.class, false);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateTags(UpdateTagsEvent event) {
        // Tags chosen on another screen arrive as an event on the main thread and go to the
        // presenter.
        mPresenter.setTagList(event.tags);
    }

    @Override
    public void onBackPressed() {
        // With unsaved edits, Back shows the discard prompt instead of leaving, and its YES
        // finishes without saving.
        if (isInEditMode) {
            discardAlert.show();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending compression so its callbacks do not reach the presenter or the dialog
        // after destruction.
        if (compressSubscription != null) {
            compressSubscription.unsubscribe();
        }
        super.onDestroy();
        mPresenter.unSubscribe();
        mEditor.removeOnLayoutChangeListener(this);
        LogUtil.d("test", "onDestroy");
        if (mEditor != null) {
            // The editor is detached from its parent, stopped and destroyed so the WebView
            // releases its resources.
            parentFrame.removeView(mEditor);
            mEditor.stopLoading();
            mEditor.removeAllViews();
            mEditor.destroy();
        }
    }

    private void choosePhoto() {
        // If the permission had to be requested, the action is only remembered; the grant event
        // later calls back into this method.
        if (checkPermission())
            currentAction = REQUEST_CODE_GALLERY;
        else {
            addImageDialog.dismiss();
            Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
            galleryIntent.setType("image/*");
            startActivityForResult(galleryIntent, REQUEST_CODE_GALLERY);
        }
    }

    private void takePhoto() {
        if (checkPermission())
            currentAction = REQUEST_CODE_CAMERA;
        else {
            addImageDialog.dismiss();
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes to the presenter's temp file, which onActivityResult reads back
            // for REQUEST_CODE_CAMERA.
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPresenter.getTempFile()));
            startActivityForResult(cameraIntent, REQUEST_CODE_CAMERA);
        }
    }

    /**
     * Requests storage permission if it is missing.
     * @return true if the permission had to be requested
     */
    private boolean checkPermission() {
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    STORAGE_PERMISSION_RC);
            return true;
        }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestPermissionsResult(PermissionsResultEvent event) {
        // Only this screen's request code is handled; on a grant the remembered action is retried,
        // and any value other than the gallery code retries the camera.
        if (event.requestCode == STORAGE_PERMISSION_RC) {
            if (event.grantResults.length > 0 && event.grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (currentAction == REQUEST_CODE_GALLERY) {
                    choosePhoto();
                } else {
                    takePhoto();
                }
            } else {
                toast("No permission to read external storage.");
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick leaves the dialog and progress untouched.
        if (resultCode == Activity.RESULT_OK) {
            addImageDialog.dismiss();
            uploadImageProgress.show();
            File file = null;
            if (requestCode == REQUEST_CODE_GALLERY) {
                Uri uri = data.getData();
                // The gallery URI is resolved to a file path; an empty path leaves file null,
                // which leads to the failure toast below.
                String path = FileUtil.getPath(this, uri);
                if (!TextUtils.isEmpty(path))
                    file = new File(path);
            } else if (requestCode == REQUEST_CODE_CAMERA) {
                file = mPresenter.getTempFile();
            }
            if (file != null) {
                // Compression runs on an IO thread and the result comes back on the main thread,
                // where the compressed file is uploaded and the progress dialog closed; an error
                // closes it and toasts the message.
                compressSubscription = Compressor.getDefault(this)
                        .compressToFileAsObservable(file)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<File>() {
                            @Override
                            public void call(File file) {
                                mPresenter.uploadImage(file);
                                uploadImageProgress.dismiss();
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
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
