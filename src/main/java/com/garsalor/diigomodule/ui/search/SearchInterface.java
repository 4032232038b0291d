/*
 * Declares the search actions a results view supports: run, clear, retype.
 */
package com.garsalor.diigomodule.ui.search;

public interface SearchInterface {
    void searchKeyWord(String keyWord);

    void clearSearchList();

    void resetSearchType(String itemType);

}
