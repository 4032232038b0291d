/*
 * A full-width activity pinned to the bottom of the screen that appears after a share. It either
 * saves an incoming PDF into the local item store or offers an Annotate button that opens the
 * shared url in the custom tab activity of this app's package. onCreateBase sets up the window
 * and, for a signed-in user, calls autoSavePDF; a non-PDF share then closes itself after three
 * seconds. A signed-out user gets a toast, the login UI and an immediate finish. Closing goes
 * through the overridden finish, which drops the exit animation.
 */
package com.garsalor.diigomodule.ui.editPage;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.garsalor.diigomodule.R;
import com.garsalor.diigomodule.database.Injection;
import com.garsalor.diigomodule.database.Repository;
import com.garsalor.diigomodule.diigobaseUI.BaseActivity;
import com.garsalor.diigomodule.diigobaseUI.util.FileUtil;
import com.garsalor.diigomodule.diigobaseUI.util.ToastUtil;
import com.garsalor.diigomodule.diigobaseUI.util.TrackerUtil;
import com.garsalor.diigomodule.diigoservice.GarsalorServiceimpl;
import com.garsalor.diigomodule.diigoservice.PermissionUtil;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.Item;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class AnnotationActionActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    private AppCompatButton annotateBtn;
    private View rootLayout;
    private View contentView;

    /**
     * Set once autoSavePDF sees a PDF; it suppresses the three-second auto-close and turns the
     * Annotate button into a no-op.
     */
    boolean isSaveFile = false;
    private Uri fileSourceUri = null;
    public Repository mDataManager;
    int REQUEST_EXTERNAL_STORAGE = 1;

    /**
     * This overload builds an Intent with no target component that carries only the title and url
     * extras; the Context overload below also targets this activity.
     */
    public static Intent newIntent(String title, String url) {
        Intent intent = new Intent();
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        return intent;
    }


    private void stepView() {
        annotateBtn = findViewById(R.id.annotate_btn);
        annotateBtn.setOnClickListener(this);
        rootLayout = findViewById(R.id.root_layout);
        contentView = findViewById(R.id.content_view);
    }

    public static Intent newIntent(Context context, String title, String url) {
        Intent intent = new Intent(context, AnnotationActionActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        return intent;
    }

    @Override
    protected int layoutResource() {
        return R.layout.activity_share_action;
    }

    @Override
    protected void onCreateBase(@Nullable Bundle savedInstanceState) {
        // Registers this activity as the service context only if none is set yet.
        if (GarsalorServiceimpl.getInstance().getContext() == null) {
            GarsalorServiceimpl.getInstance().setContext(this);
        }
        mDataManager = Injection.provideDataRepository();
        stepView();
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.getDecorView().setPadding(0, 0, 0, 0);      //消除边距
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;   //宽度
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;   //高度
            lp.dimAmount = 0.2f;         //背景透明度
            window.setAttributes(lp);
        }
        // autoSavePDF must run before the isSaveFile check, because it sets that flag; a PDF save
        // schedules its own shorter timer instead.
        if (GarsalorServiceimpl.getInstance().isLoginGarsalor()) {
            autoSavePDF();
            if (!isSaveFile) {
                starFinishTimer(3000);
            }
            // Any touch on the root layout closes the activity; returning false leaves the event
            // unconsumed.
            rootLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    finish();
                    return false;
                }
            });
        } else {
            ToastUtil.toast("Need Sign in Garsalor");
            GarsalorServiceimpl.getInstance().startLoginUI();//login in Garsalor
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.annotate_btn) {
            tapAnnotationBtn();
            TrackerUtil.sendAction("Annotate_After_Share");
        } else if (id == R.id.root_layout) {
            finish();
        }
    }

    /**
     * Acts only when the intent MIME type is exactly application/pdf, hiding the button and
     * content until a save succeeds. When PermissionUtil.checkPermission returns false the save
     * runs immediately; otherwise nothing is saved here, and onRequestPermissionsResult saves on a
     * grant for REQUEST_EXTERNAL_STORAGE.
     */
    void autoSavePDF() {
        Intent intent = getIntent();
        String type = intent.getType();
        String action = intent.getAction();
        if ("application/pdf".equals(type)) {
            annotateBtn.setVisibility(View.GONE);
            contentView.setVisibility(View.INVISIBLE);
            isSaveFile = true;
            Uri fileSourceUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            // A shared file arrives in EXTRA_STREAM; with ACTION_VIEW the uri sits in the intent
            // data instead.
            if (fileSourceUri == null && action.equals(Intent.ACTION_VIEW)) {
                fileSourceUri = intent.getData();
            }
            // Stored in the field so the permission callback can save the same uri later.
            this.fileSourceUri = fileSourceUri;
            if (!PermissionUtil.checkPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE, REQUEST_EXTERNAL_STORAGE)) {
                saveFileToGarsalor();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_EXTERNAL_STORAGE) {
            // an empty result means the request was cancelled
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveFileToGarsalor();
            } else {
                // On denial the activity closes after 500 ms.
                toast("No permission to read external storage.");
                starFinishTimer(500);
            }
        }
    }

    /**
     * Does nothing unless a uri exists and the user is still signed in.
     */
    private void saveFileToGarsalor() {
        if (fileSourceUri != null && GarsalorServiceimpl.getInstance().isLoginGarsalor()) {
            String fileName = fileSourceUri.getLastPathSegment();
            try {
                // Literal plus signs are escaped to %2B first, so URLDecoder keeps them instead of
                // turning them into spaces; for example, a+b%20c.pdf becomes a+b c.pdf. On a
                // decoding error the raw segment is kept.
                fileName = URLDecoder.decode(fileName.replace("+", "%2B"), "utf-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                e.printStackTrace();
            }
            // The new item for the current user supplies the url that FileUtil.getPDFFile maps to
            // a local file path.
            Item item = Item.GeneratePDF(GarsalorServiceimpl.getInstance().getUserId());
            File file = FileUtil.getPDFFile(item.url);
            if (file != null) {
                // The content is copied before the item record is added, so a failed copy leaves
                // no record; a successful copy reveals the content view hidden in autoSavePDF.
                boolean result = FileUtil.copyContentFile(this, fileSourceUri, file);
                if (result) {
                    mDataManager.itemDataSource.addItem(item.url, fileName, "pdf", file.getPath());
                    contentView.setVisibility(View.VISIBLE);
                } else {
                    toast("save failed!");
                }
            }
            // Closes 2000 ms after the attempt, whether or not the copy succeeded; if getPDFFile
            // returns null, nothing is saved and no toast appears.
            starFinishTimer(2000);
        }
    }

    /**
     * For non-PDF shares, opens the url extra with ACTION_VIEW in a new task, aimed at the
     * CustomTabActivity class inside this app's own package. The activity finishes even when the
     * url is empty.
     */
    private void tapAnnotationBtn() {
        if (isSaveFile) {
            return;
        }
        Intent mIntent = new Intent(Intent.ACTION_VIEW);
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            mIntent.setData(Uri.parse(url));
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mIntent.setComponent(new ComponentName(getApplicationContext().getPackageName(),
                    "org.chromium.chrome.browser.customtabs.CustomTabActivity"));
            mIntent.putExtra("android.support.customtabs.extra.user_opt_out", true);
            startActivity(mIntent);
        }
        finish();
    }

    @Override
    public void finish() {
        // From API 21, finishAndRemoveTask also removes the task from recents; older versions just
        // finish.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAndRemoveTask();
        } else {
            super.finish();
        }
        // The zero enter animation and none_animation exit replace the default transition.
        overridePendingTransition(0, R.anim.none_animation);
    }

    /**
     * Each call posts a separate delayed Runnable on a new Handler for the current thread's
     * looper, so several calls schedule several finish calls.
     */
    public void starFinishTimer(long delay) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, delay);
    }


    @Override
    protected boolean isRegisterEvents() {
        return false;
    }
}
