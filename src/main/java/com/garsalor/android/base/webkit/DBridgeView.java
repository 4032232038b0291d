package com.garsalor.android.base.webkit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.WindowManager;

import com.github.ksoichiro.android.observablescrollview.ObservableWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * A WebView that provide the JavascriptInterfaces easily.
 */
public class DBridgeView extends ObservableWebView {

    public interface OnLoadFinishListener {
        void onFinish();
    }

    private OnLoadFinishListener onLoadFinishListener;
    private int viewHeight;
    private long loadTimeFlag;

    private List<BaseBridge> bridgeInterfaces = new ArrayList<BaseBridge>(); // A collection of bridges
    private boolean isDestroyBridges; // should destroy after view detaching from window
    private boolean isFinish = false;

    public DBridgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public DBridgeView(Context context) {
        this(context, null);
    }

    public DBridgeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView() {
        // Start time for the 1500 ms fallback in onDraw.
        loadTimeFlag = System.currentTimeMillis();
        // the view takes no focus
        this.setFocusable(false);

        /**
         * if true, isInEditMode means view is inflated in IDE
         */
        if (isInEditMode())
            return;

        WindowManager wm =
                ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE));

        viewHeight = wm.getDefaultDisplay().getHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fires at most once per view, after a draw, when the content is taller than viewHeight or
        // 1500 ms have passed since construction. If no listener is set yet, isFinish stays false
        // and the listener can still fire on a later draw.
        if (!isFinish && (getContentHeight() > viewHeight || (System.currentTimeMillis() - loadTimeFlag) > 1500)) {
            if (onLoadFinishListener != null) {
                onLoadFinishListener.onFinish();
                isFinish = true;
            }
        }
    }

    public void setOnLoadFinishListener(OnLoadFinishListener listener) {

        onLoadFinishListener = listener;
    }

    /**
     * Determine whether should all Bridge-Interfaces be destroyed when the view is beyond detaching otherwise.
     *
     * @param isDestoryBridges Default value is false
     */
    public void setDestroyBridgesWhenDetachedFromWindow(boolean isDestoryBridges) {
        this.isDestroyBridges = isDestoryBridges;
    }

    /**
     * Register an instance of a BaseBridge. <br/>
     * (the same instance is not registered twice or more)
     *
     * @param bridge a instance of BaseBridge.
     */
    @SuppressLint("JavascriptInterface")
    protected void addJsBridge(BaseBridge bridge) {
        // BaseBridge does not override equals, so this is an identity check.
        if (!bridgeInterfaces.contains(bridge)) {
            bridgeInterfaces.add(bridge);
            // Every bridge is exposed under the same name "GarsalorJava", so on the JavaScript side a
            // later registration takes the place of an earlier one.
            addJavascriptInterface(bridge, "GarsalorJava");
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (isDestroyBridges) {
            // Each bridge is destroyed and the list is cleared, so a later detach does nothing
            // until bridges are added again.
            for (BaseBridge bridge : bridgeInterfaces) {
                removeJavascriptInterface("GarsalorJava");
                bridge.destroy();
            }
            bridgeInterfaces.clear();
        }
    }
}
