/*
 * A panel inflated from a layout that holds two sign-in buttons. Once inflation finishes it looks
 * up both buttons and registers itself as their click listener.
 */
package com.garsalor.diigomodule.ui.appmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.garsalor.diigomodule.R;

public class DAppMenuSignUI1 extends RelativeLayout implements View.OnClickListener{

    private Button signBtn;
    private Button googleSignBtn;

    public DAppMenuSignUI1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        signBtn = (Button) findViewById(R.id.d_sigin);
        googleSignBtn = (Button) findViewById(R.id.d_sigup_google);

        signBtn.setOnClickListener(this);
        googleSignBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
    }
}
