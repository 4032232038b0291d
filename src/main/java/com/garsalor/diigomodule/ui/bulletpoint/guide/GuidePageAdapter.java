/*
 * Builds a new GuideFragment for each page, cycling through the path list by modulo. The count is
 * fixed at 3, so with two paths page 2 replays path 0, and an empty list makes the modulo divide
 * by zero.
 */
package com.garsalor.diigomodule.ui.bulletpoint.guide;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class GuidePageAdapter extends FragmentPagerAdapter {
    List<String> videosPaths;
    public GuidePageAdapter(FragmentManager fm, List<String> videosPaths) {
        super(fm);
        this.videosPaths = videosPaths;
    }

    @Override
    public Fragment getItem(int position) {
        // Return fragment with respect to Position .
        return GuideFragment.newInstance(videosPaths.get(position%videosPaths.size()));
    }

    @Override
    public int getCount() {
        return 3;
    }
}
