// Stand-in of the host browser's org.chromium.chrome.browser.appmenu.AppMenu: the browser's menu
// popup. The module only calls dismiss(), which PopupWindow provides.
package org.chromium.chrome.browser.appmenu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class AppMenu extends PopupWindow {
    /** A focusable menu popup showing contentView (e.g. the module's DAppMenuSignUI). */
    public AppMenu(View contentView) {
        super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }
}
