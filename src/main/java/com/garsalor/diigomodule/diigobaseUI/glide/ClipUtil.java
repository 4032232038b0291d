/*
 * Reads the clipboard to find a web link worth offering as a new bookmark, and writes plain text
 * to it. getClipBoardCopiedLink returns a link only when the user is logged in and the link
 * differs from the last one offered. The link must also be http or https, must not be a Garsalor
 * share link and must have no local item. It is then stored in preferences, so the same copy is
 * not offered twice.
 */
package com.garsalor.diigomodule.diigobaseUI.glide;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.URLUtil;

import com.garsalor.diigomodule.database.Injection;
import com.garsalor.diigobase.util.LogUtil;
import com.garsalor.diigomodule.diigobaseUI.util.PreferencesUtil;
import com.garsalor.diigomodule.diigobaseUI.util.StringUtil;
import com.garsalor.diigomodule.diigobaseUI.util.ToastUtil;
import com.garsalor.diigomodule.diigoservice.GarsalorServiceimpl;

import java.util.regex.Matcher;

/**
 * 剪切板工具类
 */
public class ClipUtil {

    /**
     * 判断剪切板的内容是否符合条件，是否需要添加为书签
     */
    public static String getClipBoardCopiedLink(){
        PreferencesUtil preferencesUtil = new PreferencesUtil();

        String copiedLink = null;
        // "clipboard" is the clipboard system service name, looked up through the service's
        // context.
        ClipboardManager clipboardManager = (ClipboardManager) GarsalorServiceimpl.getInstance().getContext()
                .getSystemService("clipboard");
        ClipData primaryClip = clipboardManager.getPrimaryClip();
        if (primaryClip != null) {
            ClipData.Item item = primaryClip.getItemAt(0);
            // Only the first clip item is read, and nothing is offered unless the user is logged
            // in to Garsalor.
            if (item != null && !TextUtils.isEmpty(item.getText()) && GarsalorServiceimpl.getInstance().isLoginGarsalor()) {
                String clipText = item.getText().toString();
                LogUtil.d("copy link", clipText);
                // find takes the first URL-like substring; e.g. "see example.com/page" yields
                // "example.com/page", which WEB_URL accepts without a scheme but isNetworkUrl
                // below then rejects.
                Matcher matcher = Patterns.WEB_URL.matcher(clipText);
                if (matcher.find()) {
                    copiedLink = matcher.group();
                }
                // Comparing with the stored last link stops the same clipboard content from being
                // offered again on each check.
                if (   !TextUtils.isEmpty(copiedLink) && !copiedLink.equals(preferencesUtil.getString("lastCopyLink"))) {
                    if (URLUtil.isNetworkUrl(copiedLink) && !StringUtil.isGarsalorShareLink(copiedLink)
                            && Injection.provideDataRepository().itemDataSource.loadLocalItem(StringUtil.prepareUrl(copiedLink)) == null) {
                        LogUtil.d("copy link", "item == null");
                        // Saved only when returned: an http(s) link that is not a Garsalor share link
                        // and has no local item.
                        preferencesUtil.saveString("lastCopyLink", copiedLink);
                        return copiedLink;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Shows the toast only when the clipboard service was found.
     */
    public static void copyToClipBoard(@NonNull String text) {

        ClipboardManager clipboardManager = (ClipboardManager) GarsalorServiceimpl.getInstance().getContext().getSystemService("clipboard");
        if (clipboardManager != null) {
            ClipData clipData = ClipData.newPlainText("Copied Text", text);
            clipboardManager.setPrimaryClip(clipData);
            ToastUtil.toast("Copied!");
        }
    }
}
