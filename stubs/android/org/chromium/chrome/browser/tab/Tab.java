// Stand-in of the host browser's org.chromium.chrome.browser.tab.Tab: holds only the member the
// module calls. updateTab is the host's own addition to its tab: it refreshes the Garsalor state of
// the page, through the tab's JSInterface.
package org.chromium.chrome.browser.tab;

import org.chromium.chrome.browser.GarsalorModule.JSInterface;

public class Tab {
    private final JSInterface mJsInterface;

    /** A tab whose page is served by jsInterface. */
    public Tab(JSInterface jsInterface) {
        mJsInterface = jsInterface;
    }

    /** Refreshes the saved state and the sticky note annMd5 of the page, if it shows url. */
    public void updateTab(String url, String annMd5) {
        mJsInterface.updateCurrentTabStatus(url, annMd5);
    }
}
