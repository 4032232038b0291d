// Stand-in of the host browser's org.chromium.chrome.browser.ResourceId: holds only the member
// the module calls. The browser maps its enumerated icon ids to drawables through its own table;
// in this build the ids passed are drawable ids already, so they map to themselves.
package org.chromium.chrome.browser;

public class ResourceId {
    public static int mapToDrawableId(int enumeratedIconId) {
        return enumeratedIconId;
    }
}
