/*
 * Holds a page URL and a featured image string, each stored as a public field.
 */
package com.garsalor.diigomodule.ui.event;

public class ReadbilityEvent {
    public String featured_image;
    public String loadPageUrl;
    public ReadbilityEvent(String loadPageUrl, String featured_image) {
        this.featured_image=featured_image;
        this.loadPageUrl=loadPageUrl;
    }
}
