/*
 * Plays one video in a fragment: newInstance stores the path in the arguments, and
 * onCreateViewBase reads it back, binds the VideoView from rootView and starts playback only when
 * a path is present.
 */
package com.garsalor.diigomodule.ui.bulletpoint.guide;

import android.os.Bundle;
import android.widget.VideoView;

import com.garsalor.diigomodule.R;
import com.garsalor.diigomodule.diigobaseUI.BaseFragment;

public class GuideFragment extends BaseFragment<BulletPointGuideActivity> {
    String videoPath;
    VideoView videoView;

    public static GuideFragment newInstance(String path) {
        GuideFragment fragment = new GuideFragment();
        Bundle args = new Bundle();
        args.putString("videoPath", path);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    protected int layoutResource() {
        return R.layout.fragment_guide;
    }

    @Override
    protected void onCreateViewBase(Bundle savedInstanceState) {
        // Expects the fragment to have been built through newInstance, so that the arguments
        // exist.
        videoPath = getArguments().getString("videoPath");
        videoView = rootView.findViewById(R.id.videoView);
        if (videoPath != null) {
            videoView.setVideoPath(videoPath);
            videoView.start();
        }
    }

    @Override
    protected boolean isRegisterEvents() {
        return false;
    }
}
