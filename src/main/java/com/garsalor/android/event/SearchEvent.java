/*
 * Event carrying the keyword string that subscribers search with.
 */
package com.garsalor.android.event;

public class SearchEvent {
    public String keyWord;

    public SearchEvent(String keyWord){
        this.keyWord=keyWord;
    }
}
