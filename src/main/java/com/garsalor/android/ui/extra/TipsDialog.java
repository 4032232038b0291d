/*
 * Shows a full-width popup at the bottom with a copied link and an add button that saves the link
 * as a bookmark through the app repository. onCreate builds the view and wires clicks,
 * swipe-to-dismiss and the show and dismiss listeners. setCopyLink fills in the link text and
 * starts a background lookup that may replace the fallback title. Showing the dialog starts a
 * CountTimer that closes it after about KEEP_ALIVE seconds, and every dismiss or detach cancels
 * that timer. A swipe, the timer or a tap anywhere else on the popup also closes it.
 */
package com.garsalor.android.ui.extra;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garsalor.android.Garsalor;
import com.garsalor.android.R;
import com.garsalor.android.base.util.StringUtil;
import com.garsalor.android.base.widget.SwipeDismissTouchListener;
import com.garsalor.android.data.Repository;
import com.garsalor.diigobase.util.ToastUtil;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Dialog shown at the bottom of the screen, offering to save a copied link
 */
public class TipsDialog extends AlertDialog implements View.OnClickListener,
        SwipeDismissTouchListener.DismissCallbacks, DialogInterface.OnDismissListener, DialogInterface.OnShowListener {

    /**
     * onShow adds one second to this, because onTick closes the dialog once less than a second
     * remains.
     */
    public static final int KEEP_ALIVE = 6;//keep alive time for tips dialog, unit second

    private View rootView;
    private TextView linkTv;
    public String copyLink;
    private ImageButton addBtn;
    /**
     * Created anew on every show and cancelled on dismiss or detach, so an old timer cannot close
     * a later showing.
     */
    private CountTimer countTimer;

    public TipsDialog(Context context) {
        super(context, R.style.Theme_TipDialog);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getContext().getApplicationContext()).inflate(R.layout.view_add_copy_link, null);
        setContentView(rootView);

        linkTv = (TextView) findViewById(R.id.link_tv);
        addBtn = (ImageButton) findViewById(R.id.webpage_add);
        addBtn.setOnClickListener(this);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM | Gravity.FILL_HORIZONTAL;
        params.horizontalWeight = 1;
        // NOT_TOUCH_MODAL passes touches outside the window to the windows behind, so the screen
        // underneath stays usable while the tip is up. WATCH_OUTSIDE_TOUCH still reports those
        // touches to the dialog as ACTION_OUTSIDE.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        // Pushes the edited gravity and weight to the window; setFlags only applied the flags.
        onWindowAttributesChanged(params);

        // cannot dismiss this dialog when touch the outside region
        setCanceledOnTouchOutside(false);

        rootView.setOnClickListener(this);
        // A swipe on the root view ends in onDismiss(View, Object), which closes the dialog;
        // canDismiss always allows the swipe.
        rootView.setOnTouchListener(new SwipeDismissTouchListener(rootView, null, this));
        this.setOnShowListener(this);
        this.setOnDismissListener(this);
    }

    /**
     * Fallback title. setCopyLink sets it to the link, and the background lookup may overwrite it.
     */
    private String title = "untitled";

    @Override
    public boolean canDismiss(Object token) {
        return true;
    }

    @Override
    public void onDismiss(View view, Object token) {
        this.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.webpage_add:
                addWebPage();
                break;

            // Any other click, including one on the root view, closes the dialog.
            default:
                TipsDialog.this.dismiss();
                break;
        }
    }

    // save the copied link as a bookmark
    private void addWebPage() {
        Repository repository = Garsalor.getInstance().getDataManager();
        // Saves whatever title holds at this moment, which is the link itself if the background
        // lookup has not finished.
        repository.itemDataSource.addItem(copyLink, title, "bookmark", "");
        ToastUtil.toast("Saved!");
        if (TipsDialog.this != null) {
            TipsDialog.this.dismiss();
        }
    }

    /**
     * Must be called after onCreate, because linkTv is only assigned there.
     */
    public void setCopyLink(final String copyLink) {
        this.copyLink = copyLink;
        linkTv.setText(copyLink);

        title = copyLink;
        // The title lookup runs on the io scheduler so the caller is not blocked. Nothing is
        // emitted or observed; the result only lands in title.
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                String saveUrl = StringUtil.prepareUrl(copyLink);
                Repository repository = Garsalor.getInstance().getDataManager();
                title = repository.readContentSource.tryGetTitle(saveUrl);
            }
        }).subscribeOn(Schedulers.io())
                .subscribe();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        //如果是主动取消，需要停止计时器
        if (countTimer != null) {
            countTimer.cancel();
        }
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        //弹出时开始计时
        countTimer = new CountTimer(1000 * (KEEP_ALIVE + 1), 500);
        countTimer.start();
    }

    //dialog被销毁时，需要停止计时器
    @Override
    public void onDetachedFromWindow() {
        if (countTimer != null) {
            countTimer.cancel();
            countTimer = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * 倒计时定时器
     */
    private class CountTimer extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public CountTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Closes the dialog if no tick below 1000 ms closed it first.
            cancel();
            if (TipsDialog.this != null) {
                TipsDialog.this.dismiss();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            //隐藏
            if (TipsDialog.this != null && millisUntilFinished < 1000 && isShowing()) {
                TipsDialog.this.dismiss();
            }
        }
    }

}
