// Stand-in of the host browser's org.chromium.chrome.browser.infobar.InfoBarLayout: the view an
// infobar fills with its content. The module uses the type only.
package org.chromium.chrome.browser.infobar;

import android.content.Context;
import android.widget.LinearLayout;

public class InfoBarLayout extends LinearLayout {
    public InfoBarLayout(Context context) {
        super(context);
    }
}
