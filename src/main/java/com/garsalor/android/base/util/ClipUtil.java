package com.garsalor.android.base.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.URLUtil;

import com.garsalor.android.Garsalor;
import com.garsalor.diigobase.util.LogUtil;

import dao.Item;

import java.util.regex.Matcher;

public class ClipUtil {
    /**
     * Returns a web link from the first clipboard item to offer for saving, or null. This happens
     * only if the user is logged in and the link differs from the last one offered. It must also
     * be http(s), not a garsalor share link, and not already saved locally.
     */
    public static String getClipBoardCopiedLink() {
        PreferencesLoader loader = new PreferencesLoader(Garsalor.getInstance().getApplicationContext());

        String url = null;
        ClipboardManager clipboard = (ClipboardManager) Garsalor.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        if (clip != null)
            if (clip.getItemAt(0) != null)
                if (!TextUtils.isEmpty(clip.getItemAt(0).getText()) && Garsalor.getInstance().isLoginGarsalor(false)) {
                    String text = clip.getItemAt(0).getText().toString();
                    LogUtil.d("copy link", text);
                    // Only the first URL-like match in the text is used.
                    Matcher m = Patterns.WEB_URL.matcher(text);
                    if (m.find())
                        url = m.group();
                    if (!TextUtils.isEmpty(url)     //有效链接
                            && !url.equals(loader.getString("lastCopyLink"))      //不同于上一次复制的链接
                            && URLUtil.isNetworkUrl(url)
                            && !StringUtil.isGarsalorShareLink(url)) {
                        // only offer links that are not saved locally yet
                        Item item = Garsalor.getInstance().getDataManager().itemDataSource.loadLocalItem(StringUtil.prepareUrl(url));
                        if (item == null) {
                            LogUtil.d("copy link", "item == null");
                            // Stored only when the link is returned, so the same link is not
                            // offered twice in a row.
                            loader.saveString("lastCopyLink", url);
                            return url;
                        }
                    }
                }
        return null;
    }
}
