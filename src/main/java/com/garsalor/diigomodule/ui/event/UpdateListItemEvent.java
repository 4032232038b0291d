/*
 * Carries only the page URL, stored as one public field.
 */
package com.garsalor.diigomodule.ui.event;

public class UpdateListItemEvent {
    public String loadPageUrl;

    public UpdateListItemEvent(String loadPageUrl) {
        this.loadPageUrl = loadPageUrl;
    }
}
