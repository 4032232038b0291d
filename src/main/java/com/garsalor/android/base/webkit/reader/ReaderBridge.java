/*
 * Connects the reader page's highlighter script with the app in both directions. Methods marked
 * @JavascriptInterface are called by page script and forward to a ReaderBridgeDelegate; where the
 * delegate touches the UI, the call is posted to the view's thread. The other public methods build
 * calls into window.Garsalor.HighlighterApp and related page functions through BaseBridge's
 * runJavaScript helpers. Changes to page appearance are also passed to a PageSettingUtil.
 */
package com.garsalor.android.base.webkit.reader;

import android.webkit.JavascriptInterface;

import com.garsalor.android.base.util.Md5Util;
import com.garsalor.android.base.util.PageSettingUtil;
import com.garsalor.android.base.webkit.BaseBridge;
import com.garsalor.diigobase.util.LogUtil;

public class ReaderBridge extends BaseBridge {

    /**
     * Command names that the page passes as cmd to highlightSelectionCallback.
     */
    public static final String ACTION_ADD_ANNOTATION = "annotation_add";
    public static final String ACTION_COPY = "copy_text";
    public static final String ACTION_SAVE_BOOKMARK = "bm_saveBookmark";


    public interface ReaderBridgeDelegate extends BaseBridge.BaseBridgeDelegate {
        void showToolbar(boolean shouldShown);

        void webClickItemType(String actionType, String annMd5, String icId);

        void readabilityJsHandledResult(String contentArticle);

        void toast(String msg);

        void addAnnotation(String retValue);

        void copyToClipBoard(String retValue);

        void onHighlighterAppReady(String url, boolean isCalledByJs);

        void addAnnOffset(String annMd5, String offset);
    }

    /**
     * Held separately from BaseBridge's delegate so the reader-specific methods can be called.
     * BaseBridge.destroy clears only the base copy; after that, posted callbacks are skipped but
     * direct calls still reach this one.
     */
    private ReaderBridgeDelegate mDelegate;

    private PageSettingUtil mPageDefaultSetting;

    public ReaderBridge(ReaderBridgeDelegate delegate) {
        super(delegate);
        mDelegate = delegate;
        // The delegate's web view must already exist here, because its context is needed to build
        // the settings.
        mPageDefaultSetting = new PageSettingUtil(delegate.provideWebView().getContext());
    }

    public PageSettingUtil getDefaultPageSetting() {
        return mPageDefaultSetting;
    }

    /**
     * highLightSelect and copySelectAction give the page this method's name as its callback. A cmd
     * other than the two handled here does nothing.
     */
    @JavascriptInterface
    public void highlightSelectionCallback(String retValue, String cmd) {
        LogUtil.d("highlightSelectionCallback", retValue + cmd);
        if (mDelegate != null) {
            if (ACTION_ADD_ANNOTATION.equals(cmd)) {
                mDelegate.addAnnotation(retValue);
            } else if (ACTION_COPY.equals(cmd)) {
                mDelegate.copyToClipBoard(retValue);
            }
        }
    }
    /**
     * 点击以后回调相应的方法
     *
     * @param actionType 对应编辑操作的类型
     * @param annMd5     注释的唯一键值
     * @param icId       云端id
     */
    @JavascriptInterface
    public void webClickItemType(String actionType, String annMd5, String icId) {
        if (mDelegate != null) {
            mDelegate.webClickItemType(actionType, annMd5, icId);
        }
    }

    /**
     * Receives the article content handled by the readability script.
     *
     * @param contentArticle
     */
    @JavascriptInterface
    public void readabilityBack(String contentArticle) {
        if (mDelegate != null) {
            mDelegate.readabilityJsHandledResult(contentArticle);
        }
    }

    @JavascriptInterface
    public String MD5(String val) {
        return Md5Util.getMD5(val);
    }


    /**
     * 添加注释 范围回调
     *
     * @param annMd5 md5 key
     * @param offset 注释的范围
     */
    @JavascriptInterface
    public void recordOffset(String annMd5, String offset) {
        if (mDelegate != null) {
            mDelegate.addAnnOffset(annMd5, offset);
        }
        LogUtil.d("Highlight Paint finish Callback", System.currentTimeMillis());
    }

    @JavascriptInterface
    public void hideTopbar() {
        if (mDelegate != null) {
            // JavaScript interface methods run off the UI thread, so the toolbar change is posted
            // to the web view's thread. postCallback does nothing once BaseBridge.destroy has run.
            postCallback(new Runnable() {
                @Override
                public void run() {
                    mDelegate.showToolbar(false);
                }
            });
        }
    }

    @JavascriptInterface
    public void showTopbar() {
        if (mDelegate != null) {
            postCallback(new Runnable() {
                @Override
                public void run() {
                    mDelegate.showToolbar(true);
                }
            });
        }
    }

    @JavascriptInterface
    public void toast(String msg) {
        mDelegate.toast(msg);
    }


    //=================hight Bridge call ==============

    /**
     * HighlighterApp 就绪时由 JS 调用
     */
    @JavascriptInterface
    public void onHighlighterAppReady(String url) {
        if (mDelegate != null) {
            mDelegate.onHighlighterAppReady(url, true);
        }
        LogUtil.d("HighlighterAppReady Callback", System.currentTimeMillis());
    }

    public void webViewSetUrlId(String urlMd5) {
        // For example, "ab12" gives "javascript:window.Garsalor.HighlighterApp.setUrlId('ab12');".
        runJavaScript("window.Garsalor.HighlighterApp.setUrlId", urlMd5);
    }

    public void webViewPaintHighLight(String content) {
        LogUtil.d("paint highlight content", content);
        // JSRunnable escapes the content into one quoted argument, so quotes or line breaks in it
        // cannot end the string early.
        runJavaScript("window.Garsalor.HighlighterApp.paintHighlight", content);
    }

    public void webViewSetBookmarkSaved(boolean isSaved) {
        // Sent as the text "true" or "false", because every argument reaches the page as a string.
        runJavaScript("window.Garsalor.HighlighterApp.setBookmarkSaved", String.valueOf(isSaved));
    }

    public void updateAnnotationLongId(String annMd5, String annId) {
        runJavaScript("window.Garsalor.HighlighterApp.setAnnotationLongId", annMd5, annId);
    }

    public void updateHighlightColor(String annMd5, String color) {
        runJavaScript("window.Garsalor.HighlighterApp.changeHighlightColor", annMd5, color);
        // The page is updated first, and then the color is also saved as the default highlight
        // color.
        mPageDefaultSetting.setDefaultHighLightColor(color);
    }

    /**
     * 删除高亮
     *
     * @param annMd5 高亮 key
     */
    public void deleteJsAnnotation(String annMd5) {
        runJavaScript("window.Garsalor.HighlighterApp.deleteAnnotation", annMd5);
    }

    /**
     * 添加注释到js
     *
     * @param annMd5 注释 ID
     * @param color  颜色
     */
    public void addJsStickNote(String annMd5, String color) {
        // The page function receives three string arguments: a fixed first value, then the key and
        // the color.
        runJavaScript("window.Garsalor.HighlighterApp.addAnnotationNote", "placeholder", annMd5, color);
    }

    /**
     * 更新高亮注释到js
     *
     * @param annMd5
     * @param icId
     */
    public void updateStickNote(String annMd5, String icId) {
        runJavaScript("window.Garsalor.HighlighterApp.updateComment", annMd5, icId);
    }

    public void deleteJsStickNote(String annMd5) {
        runJavaScript("window.Garsalor.HighlighterApp.deleteAnnotationNote", annMd5);
    }

    public void highLightSelect(String color) {
        // Loads the script at once on the calling thread instead of posting it, so this must be
        // called on the web view's thread. The color is escaped here because this path skips
        // JSRunnable.
        runJavaScriptNotPost("javascript:window.Garsalor.HighlighterApp.highlightSelection('" + escapeJsString(String.valueOf(color)) + "','highlightSelectionCallback')");
    }

    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == ' ' || c == '.' || c == ',' || c == '-' || c == '_' || c == '#') {
                sb.append(c);
            } else {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int j = hex.length(); j < 4; j++) {
                    sb.append('0');
                }
                sb.append(hex);
            }
        }
        return sb.toString();
    }

    /**
     * Like highLightSelect, this loads directly without posting, so the same thread rule applies.
     */
    public void copySelectAction() {
        runJavaScriptNotPost("javascript:window.Garsalor.HighlighterApp.copySelection('highlightSelectionCallback')");
    }

    /**
     * Unselects the highlight of the given annotation.
     *
     * @param annMd5
     */
    public void unselectHighlight(String annMd5) {
        runJavaScript("window.Garsalor.HighlighterApp.setHighlightunPadding", annMd5);
    }

    public void setBgColor(String color) {
        mPageDefaultSetting.setDefaultBgColor(color);
        // Both setters are posted one after the other, so the page's own background setter runs
        // before the highlighter's.
        runJavaScript("window.setBgColor", color);
        runJavaScript("window.Garsalor.HighlighterApp.updateBgColor",color);
    }

    public void setContentFont(String font) {
        mPageDefaultSetting.setDefaultFont(font);
        runJavaScript("window.setFontfamily", font);
    }

    /**
     * Moves the stored size by one and clamps it to 14 through 22. At 22, a bigger step gives 23,
     * which is cut back to 22; at 15, a smaller step gives 14, which is kept. The clamped value is
     * sent to the page and then saved.
     */
    public void setPageFontSize(boolean isBigger) {
        int fontSize = mPageDefaultSetting.fontSize;
        if (isBigger) {
            fontSize = fontSize + 1;
        } else {
            fontSize = fontSize - 1;
        }
        if (fontSize >= 22) {
            fontSize = 22;
        } else if (fontSize <= 14) {
            fontSize = 14;
        }
        runJavaScript("window.setFont", String.valueOf(fontSize));
        mPageDefaultSetting.setFontSize(fontSize);
    }

    /**
     * Sends the size as given, without clamping, and leaves the stored size unchanged.
     */
    public void setPageFontSize(int fontSize) {
        runJavaScript("window.setFont", String.valueOf(fontSize));
    }


}
