/*
 * Carries the search keyword string, stored as one public field.
 */
package com.garsalor.diigomodule.ui.event;

public class SearchEvent {
    public String keyWord;

    public SearchEvent(String keyWord) {
        this.keyWord = keyWord;
    }
}
