/*
 * Supplies a view pager with one image fragment per url. Each fragment is built from the url at
 * its position, and the pager is sized to the list.
 */
package com.garsalor.diigomodule.ui.image;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pages of ImageActivity: one ImageDetFragment per image url.
 */
public class ImageViewPagerAdapter extends FragmentStatePagerAdapter {

    private List<String> urls;

    public ImageViewPagerAdapter(FragmentManager fm, List<String> urls) {
        super(fm);
        this.urls = urls;
    }

    @Override
    public Fragment getItem(int position) {
        return ImageDetFragment.newInstance(urls.get(position));
    }

    @Override
    public int getCount() {
        // Reads the stored list on each call, so an empty list gives a pager with no pages.
        return urls.size();
    }
}
