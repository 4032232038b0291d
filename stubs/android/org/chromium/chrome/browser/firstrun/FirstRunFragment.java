// Stand-in of the host browser's org.chromium.chrome.browser.firstrun.FirstRunFragment: holds only
// the member the module calls. A first-run page fragment reaches its flow through its activity.
package org.chromium.chrome.browser.firstrun;

import android.support.v4.app.Fragment;

public interface FirstRunFragment {
    /** The first-run flow this page belongs to: the activity hosting the fragment. */
    default FirstRunPageDelegate getPageDelegate() {
        return (FirstRunPageDelegate) ((Fragment) this).getActivity();
    }
}
