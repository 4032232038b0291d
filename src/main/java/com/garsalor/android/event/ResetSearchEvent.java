/*
 * Event carrying one searchType string for subscribers to act on.
 */
package com.garsalor.android.event;

public class ResetSearchEvent {
    public String searchType;

    public ResetSearchEvent(String searchType){
        this.searchType=searchType;
    }
}
