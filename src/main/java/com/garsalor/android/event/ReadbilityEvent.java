/*
 * Event carrying a page URL to load and a featured image URL.
 */
package com.garsalor.android.event;

public class ReadbilityEvent {
    public String loadPageUrl;
    public String featured_image;
    public ReadbilityEvent(String pageurl,String imageUrl){
        this.featured_image=imageUrl;
        this.loadPageUrl=pageurl;
    }
}
