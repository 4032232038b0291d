// Stand-in of the host browser's org.chromium.chrome.browser.firstrun.FirstRunPage: holds only the
// member the module implements. The host's first-run flow asks each page for its fragment.
package org.chromium.chrome.browser.firstrun;

import android.support.v4.app.Fragment;

public interface FirstRunPage<T extends Fragment & FirstRunFragment> {
    T instantiateFragment();
}
