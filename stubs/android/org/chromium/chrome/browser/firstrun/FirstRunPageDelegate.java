// Stand-in of the host browser's org.chromium.chrome.browser.firstrun.FirstRunPageDelegate:
// holds only the members the module calls; the host's first-run activity implements it.
package org.chromium.chrome.browser.firstrun;

public interface FirstRunPageDelegate {
    /** Shows the next first-run page, or ends the flow after the last one. */
    void advanceToNextPage();

    /** Ends the first-run flow now. */
    void completeFirstRunExperience();
}
