/*
 * Same two public fields as the plain readability event: a page URL and a featured image string.
 */
package com.garsalor.diigomodule.ui.event;

public class ReadbilityForSearchEvent {
    public String featured_image;
    public String loadPageUrl;

    public ReadbilityForSearchEvent(String loadPageUrl, String featured_image) {
        this.featured_image = featured_image;
        this.loadPageUrl = loadPageUrl;
    }
}
