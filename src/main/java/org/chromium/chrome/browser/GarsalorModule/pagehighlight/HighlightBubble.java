/*
 * A RelativeLayout subclass that adds no behavior. Both constructors defer to the parent, so it
 * can be inflated from XML like RelativeLayout.
 */
package org.chromium.chrome.browser.GarsalorModule.pagehighlight;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class HighlightBubble extends RelativeLayout {

    private int mCount = 0;


    public HighlightBubble(Context context) {
        super(context);
    }


    public HighlightBubble(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
