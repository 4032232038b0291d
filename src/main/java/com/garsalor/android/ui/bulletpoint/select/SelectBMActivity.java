/*
 * Item picker screen for an outliner. The outliner id comes in through newIntent, and both
 * fragments read it from this activity's intent. The library list and the search result list are
 * both created at startup. The result frame is shown only while a search is active. Submitting a
 * non-empty query shows the result frame and posts a SearchEvent on EventBus. Clearing the query
 * text posts a ClearSearchEvent and hides the frame. The search view is styled to stay expanded.
 */
package com.garsalor.android.ui.bulletpoint.select;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garsalor.android.R;
import com.garsalor.android.event.ClearSearchEvent;
import com.garsalor.android.event.SearchEvent;
import com.garsalor.diigobase.BaseActivity;
import com.garsalor.diigobase.common.IOC;
import com.garsalor.diigobase.util.ImeUtil;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;

public class SelectBMActivity extends BaseActivity implements SearchView.OnQueryTextListener {
    /**
     * Intent extra key for the outliner id. The fragments read it with a default of 0.
     */
    public static final String ARGS_OUTLINER_ID = "ARGS_OUTLINER_ID";

    @IOC(id = R.id.toolbar)
    private Toolbar mToolbar;
    @IOC(id = R.id.search_input_et)
    private SearchView mSearchView;
    @IOC(id = R.id.content_frame)
    private FrameLayout libraryFrame;
    @IOC(id = R.id.sresult_frame)
    private FrameLayout sresultFrame;

    SResultFragment sResultFragment;

    public static Intent newIntent(Context context, long outlinerId) {
        Intent intent = new Intent(context, SelectBMActivity.class);
        intent.putExtra(ARGS_OUTLINER_ID, outlinerId);
        return intent;
    }

    @Override
    protected int layoutResource() {
        return R.layout.activity_select_bookmark;
    }

    @Override
    protected void onCreateBase(@Nullable Bundle savedInstanceState) {
        setupToolbar();
        // Posted with a short delay, so the keyboard is hidden after the search view has been
        // expanded and focused by customSearchViewStyle.
        mToolbar.postDelayed(new Runnable() {
            @Override
            public void run() {
                ImeUtil.hideIme(mSearchView);
            }
        }, 10);
        customSearchViewStyle(mSearchView);
        // Both fragments are always added. The search results only become visible through the
        // frame visibility set in the query listeners.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, LibraryFragment.newInstance()).commit();
        getSupportFragmentManager().beginTransaction().replace(R.id.sresult_frame, SResultFragment.newInstance()).commit();
    }

    @Override
    protected boolean isRegisterEvents() {
        return false;
    }

    private void setupToolbar() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(null);
    }


    private void customSearchViewStyle(SearchView searchView) {
        //键盘显示搜索按钮，且不使用全屏输入界面
        searchView.setImeOptions(searchView.getImeOptions() |
                EditorInfo.IME_FLAG_NO_EXTRACT_UI |
                EditorInfo.IME_FLAG_NO_FULLSCREEN |
                EditorInfo.IME_ACTION_SEARCH);
        // Keeps the search field always expanded instead of collapsing to an icon.
        searchView.setIconified(false);
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);
        SearchView.SearchAutoComplete textView = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        textView.setHint("search in library");
        ImageView icTip = (ImageView) searchView.findViewById(R.id.search_mag_icon);
        // A zero-size layout hides the magnifier icon but keeps it in the view tree.
        icTip.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        ImageView icVoice = (ImageView) searchView.findViewById(R.id.search_voice_btn);
        icVoice.setVisibility(View.VISIBLE);
        try {
            // Reads the private mSearchPlate field by reflection to clear its background. If the
            // field is not found, the exception is printed and the default background stays.
            Field ownField = searchView.getClass().getDeclaredField("mSearchPlate");
            ownField.setAccessible(true);
            View mView = (View) ownField.get(searchView);
            mView.setBackgroundColor(Color.TRANSPARENT);//修改成透明
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home acts as back. The super result is still returned after the switch.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // An empty submit only shows a toast. No event is posted and the result frame stays as it
        // was.
        if (TextUtils.isEmpty(query)) {
            toast("search content can't be null");
        } else {
            sresultFrame.setVisibility(View.VISIBLE);
            EventBus.getDefault().post(new SearchEvent(query));
        }
        // Returning false leaves SearchView to carry out its default submit handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Only clearing the text does anything here. Other typing has no effect until the query is
        // submitted.
        if (TextUtils.isEmpty(newText)) {
            EventBus.getDefault().post(new ClearSearchEvent());
            sresultFrame.setVisibility(View.GONE);
        }
        return false;
    }

    public Snackbar makeSnackbar() {
        // The snackbar is anchored to the toolbar with empty text. The caller sets the message and
        // action.
        return Snackbar.make(mToolbar, "", Snackbar.LENGTH_LONG);
    }
}
