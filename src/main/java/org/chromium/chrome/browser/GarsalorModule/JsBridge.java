/*
 * Declares callbacks that one object implements to receive annotation, tab, bookmark and sign-in
 * events, with nearly every argument passed as a string.
 */
package org.chromium.chrome.browser.GarsalorModule;

public interface JsBridge {

    void addStickNote(String index, String content);

    void updateCurrentTabStatus(String url, String title);

    void saveToGarsalor(String url, String title);

    /**
     * The selection arrives as a single JSON string, so an implementation has to parse it itself.
     */
    void highlightSelection(String json);

    void paintHighlight(String index);

    void removeStickNote(String index);

    void updateHighlightColor(String color, String outline);

    void removeHighlight(String outline);

    void updateAnnsList();

    void tapGarsalorLogo();

    void onDestroy();

    void openSettingUI();

    void launchLogin(boolean fromSharePopover);

    void scroll2Highlight(String outline);

    /**
     * The offsets arrive as strings rather than numbers, so an implementation has to convert them.
     */
    void handlerOffset(String ofsLeft, String ofsTop);

    void loadBookmarkInfo(String url);

    void handlerHighlightAction(String outline, String url);

    void handlerClickAction(String url, String outline, String fragChain);
}
