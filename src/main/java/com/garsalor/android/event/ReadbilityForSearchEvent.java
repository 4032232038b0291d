/*
 * Same payload as ReadbilityEvent, a page URL and a featured image URL, but as a separate type.
 */
package com.garsalor.android.event;

public class ReadbilityForSearchEvent {
    public String loadPageUrl;
    public String featured_image;
    public ReadbilityForSearchEvent(String pageurl,String imageUrl){
        this.featured_image=imageUrl;
        this.loadPageUrl=pageurl;
    }
}
