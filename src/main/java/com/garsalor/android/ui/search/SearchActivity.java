/*
 * Search screen that hosts a result fragment for one item type and drives it through EventBus
 * events. A submitted query posts a SearchEvent, and emptying the text posts a ClearSearchEvent.
 * Picking a tab posts a ResetSearchEvent with the tab's type, then repeats the last query. Tag
 * suggestions come from the local tag data source and are shown through a cursor-backed adapter.
 * onCreateBase must build the toolbar and add the tabs in setupOther before setupTabType selects a
 * tab by index.
 */
package com.garsalor.android.ui.search;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garsalor.android.Garsalor;
import com.garsalor.android.R;
import com.garsalor.android.adapter.SuggestAdapter;
import com.garsalor.android.event.ClearSearchEvent;
import com.garsalor.android.event.ResetSearchEvent;
import com.garsalor.android.event.SearchEvent;
import com.garsalor.android.ui.DBaseActivity;
import com.garsalor.diigobase.common.IOC;
import com.garsalor.diigobase.util.ImeUtil;

import dao.Tag;

import java.lang.reflect.Field;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SearchActivity extends DBaseActivity implements SearchView.OnQueryTextListener, SearchView.OnSuggestionListener, SuggestAdapter.SuggestItemClickListener, TabLayout.OnTabSelectedListener {
    public static final String ARGS_ITEM_TYPE = "itemType";
    @IOC(id = R.id.search_input_et) private SearchView mSearchView;
    @IOC(id = R.id.toolbar) private Toolbar mToolbar;
    @IOC(id = R.id.tab_layout) private TabLayout tabLayout;
    /**
     * Last tab seen by onTabSelected, used to skip re-running a search for the same tab.
     */
    private TabLayout.Tab preSelectedTab;
    /**
     * Current type filter: empty string for all items, otherwise one of bookmark, pdf, image or
     * note.
     */
    public String itemType;
    @IOC(id = R.id.suggestion_recycler) private ListView suggestionRecyclerView;
    private SuggestAdapter suggestAdapter;
    /**
     * Last non-empty submitted query, re-posted when the tab changes; it stays null until the
     * first submit.
     */
    private String currentQuery;
    /**
     * Tab order fixes the indexes used in setupTabType, and the texts must match the cases in
     * onTabSelected.
     */
    private String[] tabIndexName = {"All", "Webpage", "PDF", "Image", "Note"};

    @Override protected int layoutResource() {
        return R.layout.activity_search;
    }

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate so the enter animation applies to this activity's opening.
        overridePendingTransition(R.anim.pull_bottom_in, 0);
        super.onCreate(savedInstanceState);
    }

    @Override protected void onCreateBase(@Nullable Bundle savedInstanceState) {
        setupToolbar();
        setupOther();
        setupTabType(savedInstanceState);
        Garsalor.getInstance().getDataManager().tagDataSource.executeSyncTag();
        // Gaining focus refreshes the suggestions for whatever text is already in the box, not
        // only on typing.
        mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    String keyStr = mSearchView.getQuery().toString();
                    autoSuggestTag(keyStr);
                }
            }
        });
    }

    /**
     * The fragment is created with the type from the intent or saved state, and that type picks
     * the matching tab. A null, empty or unknown type falls back to the All tab at index 0.
     */
    private void setupTabType(@Nullable Bundle savedInstanceState) {
        itemType = getItemType(savedInstanceState);
        getSupportFragmentManager().beginTransaction().replace(R.id.search_content, SResultFragment.newInstance(itemType)).commit();
        if (TextUtils.isEmpty(itemType)) {
            setTabSelect(0);
        }
        else if ("bookmark".equals(itemType)) {
            setTabSelect(1);
        }
        else if ("pdf".equals(itemType)) {
            setTabSelect(2);
        }
        else if ("image".equals(itemType)) {
            setTabSelect(3);
        }
        else if ("note".equals(itemType)) {
            setTabSelect(4);
        }
        else {
            setTabSelect(0);
        }
        // The listener is attached synchronously, before any posted tab selection runs.
        tabLayout.setOnTabSelectedListener(this);
    }

    /**
     * Selection is posted 150 ms later and calls getTabAt(index).select(); index must lie within
     * the five tabs added in setupOther.
     */
    private void setTabSelect(final int index) {
        //magic trick to set tab after view appear.
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                tabLayout.getTabAt(index).select();
            }
        }, 150);
    }

    private String getItemType(@Nullable Bundle savedInstanceState) {
        // A null or empty bundle means a fresh launch, so the type comes from the intent extra.
        // Otherwise it comes from the saved state.
        return (savedInstanceState == null || savedInstanceState.isEmpty()) ? getIntent().getStringExtra(ARGS_ITEM_TYPE) : savedInstanceState.getString(ARGS_ITEM_TYPE);
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        // Stores the launching intent's type, not a tab chosen later, so a restore reopens with
        // the originally requested type.
        outState.putString(ARGS_ITEM_TYPE, getIntent().getStringExtra(ARGS_ITEM_TYPE));
        super.onSaveInstanceState(outState);
    }

    private void setupOther() {
        customSearchViewStyle(mSearchView);
        suggestAdapter = new SuggestAdapter(this, null);
        suggestAdapter.setItemClickListener(this);
        suggestionRecyclerView.setAdapter(suggestAdapter);
        for (String name : tabIndexName) {
            tabLayout.addTab(tabLayout.newTab().setText(name));
        }
    }

    private void setupToolbar() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(null);
        //show the soft keyboard after a short delay.
        mToolbar.postDelayed(new Runnable() {
            @Override public void run() {
                ImeUtil.showIme(mSearchView);
            }
        }, 50L);
    }

    @Override protected boolean isRegisterEvents() {
        return false;
    }

    public static void startActivity(String itemType, Activity startingActivity) {
        Intent intent = new Intent(startingActivity, SearchActivity.class);
        intent.putExtra(ARGS_ITEM_TYPE, itemType);
        startingActivity.startActivity(intent);
    }

    /**
     * Sets IME flags so the keyboard shows a search action without a fullscreen extract view, and
     * keeps the view expanded. It registers both listeners and collapses the magnifier icon to
     * zero size. It also shows the voice button and binds searchable info from this activity's
     * manifest entry.
     */
    private void customSearchViewStyle(SearchView searchView) {
        int imeOptions = searchView.getImeOptions();
        imeOptions |= EditorInfo.IME_ACTION_SEARCH;
        imeOptions |= EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        imeOptions |= EditorInfo.IME_FLAG_NO_FULLSCREEN;
        searchView.setImeOptions(imeOptions);
        searchView.setIconified(false);
        searchView.setIconifiedByDefault(false);//optional: expand the SearchView
        searchView.setOnQueryTextListener(this);
        searchView.setOnSuggestionListener(this);
        SearchView.SearchAutoComplete mSearchText = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        mSearchText.setHint("Search...");
        ImageView icTip = (ImageView) searchView.findViewById(R.id.search_mag_icon);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 0);
        icTip.setLayoutParams(lp);
        ImageView icVoice = (ImageView) searchView.findViewById(R.id.search_voice_btn);
        icVoice.setVisibility(View.VISIBLE);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchManager.getSearchablesInGlobalSearch();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        //remove the search bottom line.
        try {
            Class<?> searchViewClass = searchView.getClass();
            Field searchPlateField = searchViewClass.getDeclaredField("mSearchPlate");
            searchPlateField.setAccessible(true);
            View searchPlateView = (View) searchPlateField.get(searchView);
            searchPlateView.setBackgroundColor(Color.parseColor("#00000000"));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        // Home navigation acts like Back, which ends in finish and its exit animation, and the
        // call still falls through to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns false even after handling, which leaves SearchView free to perform its default
     * submit action.
     */
    @Override public boolean onQueryTextSubmit(String query) {
        if (TextUtils.isEmpty(query)) {
            toast("search content can't be empty");
        }
        else {
            currentQuery = query;
            EventBus.getDefault().post(new SearchEvent(query));
            // Clearing the cursor hides the suggestion list once a search is sent.
            suggestAdapter.changeCursor(null);
            mSearchView.clearFocus();
        }
        return false;
    }

    @Override public boolean onQueryTextChange(String newText) {
        if (TextUtils.isEmpty(newText)) {
            // Clearing the text empties the shown results, and suggestions are still refreshed for
            // the empty string.
            EventBus.getDefault().post(new ClearSearchEvent());
        }
        autoSuggestTag(newText);
        return true;
    }

    private void autoSuggestTag(String string) {
        List<Tag> list = Garsalor.getInstance().getDataManager().tagDataSource.getTagByKeyword(string);
        suggestAdapter.changeCursor(getSuggestionsCursor(list));
    }

    /**
     * Provide a Cursor to back the list of options.
     */
    public Cursor getSuggestionsCursor(List<Tag> list) {
        // Builds an in-memory cursor with an _ID column for the adapter; rows get ids 1 to n. For
        // example, tags a and b give rows (1, a) and (2, b), and an empty list gives a cursor with
        // no rows.
        String[] columns = {"_ID", "NAME"};
        Object[] temp = new Object[]{0, "default"};
        MatrixCursor cursor = new MatrixCursor(columns);
        int size = list.size();
        for (int i = 0; i < size; i++) {
            temp[0] = i + 1;
            temp[1] = list.get(i).getName();
            cursor.addRow(temp);
        }
        return cursor;
    }

    public Snackbar makeSnackbar() {
        // Anchored to the toolbar with empty text, so callers set the message before showing it.
        return Snackbar.make(mToolbar, "", Snackbar.LENGTH_LONG);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.pull_bottom_out);
    }

    @Override public boolean onSuggestionSelect(int position) {
        return false;
    }

    /**
     * Returning true marks the click as handled, so SearchView takes no default suggestion action.
     */
    @Override public boolean onSuggestionClick(int position) {
        return true;
    }

    @Override public void onItemClick(String data, int position) {
        // Submitting through setQuery with true triggers onQueryTextSubmit, which posts the search
        // and records currentQuery.
        mSearchView.setQuery(data, true);
        suggestAdapter.changeCursor(null);
        mSearchView.clearFocus();
    }

    /**
     * Example: choosing PDF sets itemType to pdf, clears suggestions and posts ResetSearchEvent
     * with pdf. If a query was submitted earlier, it then posts that query again. A tab text
     * outside the switch leaves itemType unchanged, but the events are still posted.
     */
    @Override public void onTabSelected(TabLayout.Tab tab) {
        if (!tab.equals(preSelectedTab)) {
            switch (tab.getText().toString()) {
                case "All":
                    itemType = "";
                    break;
                case "Webpage":
                    itemType = "bookmark";
                    break;
                case "PDF":
                    itemType = "pdf";
                    break;
                case "Image":
                    itemType = "image";
                    break;
                case "Note":
                    itemType = "note";
                    break;
            }
            suggestAdapter.changeCursor(null);
            EventBus.getDefault().post(new ResetSearchEvent(itemType));
            if (!TextUtils.isEmpty(currentQuery)) {
                EventBus.getDefault().post(new SearchEvent(currentQuery));
            }
        }
        // Updated even when the tab matched, so the next comparison is always against the latest
        // tab.
        preSelectedTab = tab;
    }

    @Override public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override public void onTabReselected(TabLayout.Tab tab) {

    }
}
