/*
 * A first-run page fragment that inflates its layout and routes its clickable views through one
 * onClick that switches on the view id. Continue asks the first-run page delegate for the next
 * page. Terms and privacy each build a VIEW intent from a string resource and start it only when
 * some activity can handle it.
 */
package org.chromium.chrome.browser.GarsalorModule.guide;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.garsalor.android.base.util.IntentUtil;

import org.chromium.chrome.R;
import org.chromium.chrome.browser.firstrun.FirstRunFragment;

/**
 * First guide page. Only the continue button moves the first-run flow forward; terms and privacy
 * open in the browser.
 */
public class GuideFragmentOne extends Fragment implements FirstRunFragment, View.OnClickListener {

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.garsalor_guide_one, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.d_terms).setOnClickListener(this);
        view.findViewById(R.id.d_privacy).setOnClickListener(this::onClick);
        AppCompatCheckBox checkBox = view.findViewById(R.id.d_check);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        view.findViewById(R.id.d_continue).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.d_continue) {
            // This is the only way this page moves the flow on; it has no skip action.
            getPageDelegate().advanceToNextPage();
        } else if (id == R.id.d_terms || id == R.id.d_privacy) {
            Intent web = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getString(id == R.id.d_terms ? R.string.d_terms : R.string.d_privacy)));
            // There is no else branch, so when no app can open the URI the tap does nothing, and
            // startActivity never throws ActivityNotFoundException here.
            if (IntentUtil.isHaveTarget(web, getActivity())) {
                startActivity(web);
            }
        }
    }
}
