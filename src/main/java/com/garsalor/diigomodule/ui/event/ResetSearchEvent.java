/*
 * Carries a single search type string, stored as a public field.
 */
package com.garsalor.diigomodule.ui.event;

public class ResetSearchEvent {
    public String searchType;

    public ResetSearchEvent(String searchType) {
        this.searchType = searchType;
    }
}
