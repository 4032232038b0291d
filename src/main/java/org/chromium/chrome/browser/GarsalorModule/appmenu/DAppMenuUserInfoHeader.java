/*
 * A RelativeLayout subclass with only the inflation constructor, which lets XML layouts name it as
 * a view class.
 */
package org.chromium.chrome.browser.GarsalorModule.appmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class DAppMenuUserInfoHeader extends RelativeLayout {
    public DAppMenuUserInfoHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
