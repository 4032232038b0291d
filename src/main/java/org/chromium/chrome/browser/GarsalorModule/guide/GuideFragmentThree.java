/*
 * A first-run guide page that shows one of three feature steps, chosen by the guideSteps index in
 * its arguments. The index picks a title, a description and an image from parallel arrays, with
 * its own layout and image set on tablets, and highlights one of three progress dots. Next asks
 * the page delegate to advance, skip completes the whole first run, and the sign-in text opens
 * SigninActivity. On each resume, the sign-in text is hidden if a positive user id is saved in the
 * "user" preferences.
 */
package org.chromium.chrome.browser.GarsalorModule.guide;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.chromium.base.ApiCompatibilityUtils;
import org.chromium.base.Log;
import org.chromium.chrome.R;
import org.chromium.chrome.browser.GarsalorModule.signin.SigninActivity;
import org.chromium.chrome.browser.firstrun.FirstRunFragment;
import org.chromium.chrome.browser.firstrun.FirstRunPage;
import org.chromium.ui.base.DeviceFormFactor;

public class GuideFragmentThree extends Fragment implements FirstRunFragment,
        View.OnClickListener, FirstRunPage {

    /**
     * This indexes titles, decs, images and images_tablet. Valid values are 0 to 2; any other
     * value throws ArrayIndexOutOfBoundsException in onViewCreated.
     */
    private int guideSteps = 0;
    /**
     * The titles, decs, images and images_tablet arrays run in parallel: entry i of each belongs
     * to step i.
     */
    private String[] titles = {"Highlight", "Bookmark", "Garsalor Library"};
    private int[] images = {R.drawable.guide_highlight,
            R.drawable.guide_bookmark,
            R.drawable.guide_library};
    private int[] images_tablet = {R.drawable.guide_highlight_tablet,
            R.drawable.guide_bookmark_tablet,
            R.drawable.guide_library_tablet};
    private String[] decs = {"Built-in highlight button in the browser directly",
            "Save bookmark to Garsalor",
            "Open Garsalor library at home page"};

    TextView titleView;
    TextView signView;
    TextView decView;
    TextView nextTip;
    ImageView imageView;
    TextView skip;
    /**
     * This is set in onCreateView and read again in onViewCreated, so the chosen image set always
     * matches the inflated layout.
     */
    boolean mIsTablet;

    /**
     * The step goes into the argument bundle, not a field, so the index is still available when
     * the framework re-creates the fragment from its arguments.
     */
    public static GuideFragmentThree newInstance(int steps) {
        Bundle args = new Bundle();
        args.putInt("guideSteps", steps);
        GuideFragmentThree fragmentThree = new GuideFragmentThree();
        fragmentThree.setArguments(args);
        return fragmentThree;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mIsTablet = DeviceFormFactor.isNonMultiDisplayContextOnTablet(getContext());

        View view = null;
        // Both layouts must contain every id that onViewCreated looks up, or findViewById returns
        // null there.
        if(!mIsTablet){
            view = inflater.inflate(R.layout.garsalor_guide_three, container, false);
        }else {
            view = inflater.inflate(R.layout.garsalor_guide_three_tablet, container, false);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This needs the arguments set by newInstance; a fragment built with the bare constructor
        // has none, and getArguments returns null.
        guideSteps = getArguments().getInt("guideSteps");

        titleView = view.findViewById(R.id.d_title);
        decView = view.findViewById(R.id.d_desc);
        nextTip = view.findViewById(R.id.d_next_tip);

        titleView.setText(titles[guideSteps]);
        decView.setText(decs[guideSteps]);
        imageView = view.findViewById(R.id.d_imge);


        if(mIsTablet){
            imageView.setImageDrawable(ApiCompatibilityUtils.getDrawable(getResources(),images_tablet[guideSteps]));
        }else {
            imageView.setImageDrawable(ApiCompatibilityUtils.getDrawable(getResources(),images[guideSteps]));
        }

        // On the last step the next label reads Start, for example guideSteps 2 with three titles
        // gives 2 + 1 == 3. Other steps keep the layout's text.
        if (guideSteps + 1 == titles.length) {
            nextTip.setText("Start >");
        }

        skip = (TextView) view.findViewById(R.id.d_skip);
        skip.setOnClickListener(this);

        view.findViewById(R.id.d_next_action).setOnClickListener(this);
        signView = (TextView) view.findViewById(R.id.d_sigin);
        signView.setOnClickListener(this);

        // Only the dot for the current step gets the focus drawable; the other dots keep their
        // layout background.
        if (guideSteps == 0) {
            view.findViewById(R.id.guide_dot1).setBackground(getContext().getResources().getDrawable(R.drawable.guide_dot_focus));
        } else if (guideSteps == 1) {
            view.findViewById(R.id.guide_dot2).setBackground(getContext().getResources().getDrawable(R.drawable.guide_dot_focus));
        } else if (guideSteps == 2) {
            view.findViewById(R.id.guide_dot3).setBackground(getContext().getResources().getDrawable(R.drawable.guide_dot_focus));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so a user id saved while SigninActivity was in front is
        // picked up when this page returns.
        updateSignUI();
        Log.d("onResume", "GuideFragmentThree");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.d_next_action) {
            getPageDelegate().advanceToNextPage();
        } else if (id == R.id.d_skip) {
            getPageDelegate().completeFirstRunExperience();
        } else if (id == R.id.d_sigin) {
            showSignView();
        }
    }

    private void showSignView() {
        Intent intent = new Intent(getActivity(), SigninActivity.class);
        getActivity().startActivity(intent);
    }

    /**
     * A missing userid key reads as 0, which counts as signed out; only a positive id counts as
     * signed in.
     */
    private boolean checkLoginStatus() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        int userid = sharedPreferences.getInt("userid", 0);
        return userid > 0;
    }

    /**
     * This only ever hides the view; nothing here shows it again.
     */
    private void updateSignUI() {
        if (checkLoginStatus()) {
            signView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns this same instance, so the fragment serves as its own page.
     */
    @Override
    public Fragment instantiateFragment() {
        return this;
    }

    /**
     * Page always builds the first step, index 0.
     */
    public static class Page implements FirstRunPage<GuideFragmentThree> {
        @Override
        public GuideFragmentThree instantiateFragment() {
            return newInstance(0);
        }
    }
}
