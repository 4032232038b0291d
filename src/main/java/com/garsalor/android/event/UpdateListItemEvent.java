/*
 * Event carrying only a page URL string.
 */
package com.garsalor.android.event;

public class UpdateListItemEvent {
    public String loadPageUrl;

    public UpdateListItemEvent(String pageurl){
        this.loadPageUrl=pageurl;
    }

}
