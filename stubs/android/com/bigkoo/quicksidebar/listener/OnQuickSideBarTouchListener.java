/*
 * Stand-in for the QuickSideBar library (com.bigkoo:quicksidebar), which no package registry
 * serves: the listener of QuickSideBarView that the tag lists implement.
 */
package com.bigkoo.quicksidebar.listener;

public interface OnQuickSideBarTouchListener {

    /**
     * The finger moved onto another letter. y is the letter's vertical center in the side bar.
     */
    void onLetterChanged(String letter, int position, float y);

    /**
     * true when a touch on the side bar starts, false when it ends.
     */
    void onLetterTouching(boolean touching);
}
