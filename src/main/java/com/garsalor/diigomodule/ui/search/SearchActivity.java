/*
 * Runs a search screen with a SearchView in the toolbar, a ListView of tag suggestions built from
 * a MatrixCursor, a TabLayout that filters by item type, and an SResultFragment that performs the
 * searches. Each text change queries tags by keyword and swaps the suggestion cursor. Submitting a
 * query or tapping a suggestion hands the query to the fragment and clears the suggestions. The
 * item type comes from saved state or the launching intent, and it picks both the fragment's
 * filter and the starting tab. With the add-to-outliner flag, the tabs are hidden and a Done item
 * returns the fragment's selected ids.
 */
package com.garsalor.diigomodule.ui.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garsalor.diigomodule.R;
import com.garsalor.diigomodule.database.Injection;
import com.garsalor.diigomodule.database.model.Tag;
import com.garsalor.diigomodule.diigobaseUI.BaseActivity;
import com.garsalor.diigobase.util.ImeUtil;
import com.garsalor.diigobase.util.LogUtil;

import java.util.List;

public class SearchActivity extends BaseActivity implements SearchView.OnQueryTextListener, SearchView.OnSuggestionListener,
        SuggestAdapter.SuggestItemClickListener, TabLayout.OnTabSelectedListener, SResultFragment.UpdateActivity {

    private Toolbar mToolbar;
    private SearchView mSearchView;
    private MenuItem doneMenu;
    private ListView suggestionRecyclerView;
    private TabLayout tabLayout;

    private SuggestAdapter suggestAdapter;
    /**
     * Tab titles in this order match the indexes 0 to 4 used by setTabSelect, and onTabSelected
     * switches on these exact strings.
     */
    private String[] tabIndexName = new String[]{"All", "Webpage", "PDF", "Image", "Note"};
    private SResultFragment resultFragment;
    /**
     * This is 0 by default, 1 for "annotated" and 2 for "starred". It is set once in setupTabType
     * and passed to the fragment.
     */
    private int fillterType = 0;
    private boolean isAddtoOutliner = false;
    public static final String ARGS_ITEM_TYPE = "itemType";
    public static final String ARGS_ADD_OUTLINER = "addtoOutliner";
    public String itemType;
    /**
     * Holds the last tab that onTabSelected handled, so a repeat report of the same tab does no
     * work.
     */
    private TabLayout.Tab preSelectedTab;
    /**
     * Holds the last non-empty submitted query, which is rerun whenever the tab changes.
     */
    private String currentQuery;
    /**
     * Passed to setResult as the result code when Done is pressed; it is not a request code.
     */
    public static final int SELECTCODE = 10010;

    @Override
    protected int layoutResource() {
        return R.layout.activity_search;
    }

    @Override
    protected boolean isRegisterEvents() {
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Sets the slide-in animation for opening; finish sets the matching pull_bottom_out exit.
        overridePendingTransition(R.anim.pull_bottom_in, 0);
        super.onCreate(savedInstanceState);
    }

    private void stepViews() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mSearchView = (SearchView) findViewById(R.id.search_input_et);
        suggestionRecyclerView = (ListView) findViewById(R.id.suggestion_recycler);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
    }

    @Override
    protected void onCreateBase(@Nullable Bundle savedInstanceState) {
        // Must run first, because every later setup step uses the views it binds.
        stepViews();
        // Read before setupOther, which skips adding tabs when the flag is set.
        isAddtoOutliner = getIntent().getBooleanExtra(ARGS_ADD_OUTLINER, false);
        setupToolbar();
        setupOther();
        if (isAddtoOutliner) {
            tabLayout.setVisibility(View.GONE);
        }
        // Runs after setupOther, because setTabSelect picks among the tabs that setupOther adds.
        setupTabType(savedInstanceState);
        Injection.provideDataRepository().tagDataSource.executeSyncTag();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isAddtoOutliner) {
            // In outliner mode, drops any suggestion list 200 ms after each resume.
            mToolbar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    suggestAdapter.changeCursor(null);
                }
            }, 200);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (isAddtoOutliner) {
            // Item id 2 is the id onOptionsItemSelected matches for Done; only outliner mode adds
            // this item.
            doneMenu = menu.add(0, 2, 0, "Done").setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    private void setupTabType(@Nullable Bundle savedInstanceState) {
        // For example, "starred" gives fillterType 2, and since it matches no branch below, the
        // All tab at index 0 is selected.
        itemType = getItemType(savedInstanceState);
        if ("annotated".equals(itemType)) {
            fillterType = 1;
        } else if ("starred".equals(itemType)) {
            fillterType = 2;
        }
        resultFragment = SResultFragment.newInstance(itemType, fillterType, isAddtoOutliner);
        getSupportFragmentManager().beginTransaction().replace(R.id.search_content, resultFragment).commit();
        if (!isAddtoOutliner) {
            if (TextUtils.isEmpty(itemType)) {
                setTabSelect(0);
            } else if ("bookmark".equals(itemType)) {
                setTabSelect(1);
            } else if ("pdf".equals(itemType)) {
                setTabSelect(2);
            } else if ("image".equals(itemType)) {
                setTabSelect(3);
            } else if ("note".equals(itemType)) {
                setTabSelect(4);
            } else {
                setTabSelect(0);
            }
            tabLayout.setOnTabSelectedListener(this);
        }
    }

    private void setTabSelect(final int index) {
        // Selection is posted 150 ms later, so it reaches onTabSelected after the listener is
        // attached. It is only called when the tabs have been added, so getTabAt finds the index.
        mToolbar.postDelayed(new Runnable() {
            @Override
            public void run() {
                tabLayout.getTabAt(index).select();
            }
        }, 150);
    }

    @Override
    public boolean isUseIOC() {
        return false;
    }

    private String getItemType(@Nullable Bundle savedInstanceState) {
        // An absent or empty bundle falls back to the intent extra, so a fresh launch uses the
        // caller's type.
        if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
            return savedInstanceState.getString(ARGS_ITEM_TYPE);
        } else {
            return getIntent().getStringExtra(ARGS_ITEM_TYPE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the type the intent was launched with, not the current itemType, so a recreated
        // screen restores the launch tab.
        outState.putString(ARGS_ITEM_TYPE, getIntent().getStringExtra(ARGS_ITEM_TYPE));
        super.onSaveInstanceState(outState);
    }

    private void setupOther() {
        customSearchViewStyle(mSearchView);
        // A null cursor starts the list empty until the first text change.
        suggestAdapter = new SuggestAdapter(this, null);
        suggestAdapter.setItemClickListener(this);
        suggestionRecyclerView.setAdapter(suggestAdapter);
        if (!isAddtoOutliner) {
            for (String string : tabIndexName) {
                tabLayout.addTab(tabLayout.newTab().setText(string));
            }
        }
    }

    private void setupToolbar() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationIcon(R.drawable.ic_back_white);
        getSupportActionBar().setTitle(null);
        // The keyboard is shown 50 ms after setup through a posted runnable.
        mToolbar.postDelayed(new Runnable() {
            @Override
            public void run() {
                ImeUtil.showIme(mSearchView);
            }
        }, 50);
    }

    /**
     * Opens the screen in normal mode. The type should be one of the strings setupTabType
     * recognises, or empty for All.
     */
    public static void startActivity(String type, Activity activity) {
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra(ARGS_ITEM_TYPE, type);
        activity.startActivity(intent);
        LogUtil.d("test", type);
    }

    /**
     * The int argument becomes the request code. The item type is empty, so all types are
     * searched, and add turns on outliner mode.
     */
    public static void startActivityForResult(int type, boolean add, Activity activity) {
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra(ARGS_ITEM_TYPE, "");
        intent.putExtra(ARGS_ADD_OUTLINER, add);
        activity.startActivityForResult(intent, type);
    }

    @Override
    public void hideKeyboard() {
        // Clears suggestions, then hides the keyboard using the focused view's window token. A new
        // View is created when nothing has focus.
        suggestAdapter.changeCursor(null);
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocusView = this.getCurrentFocus();
        if (null == currentFocusView) {
            currentFocusView = new View(this);
        }
        currentFocusView.clearFocus();
        inputMethodManager.hideSoftInputFromWindow(currentFocusView.getWindowToken(), 0);
        final View finalCurrentFocusView = currentFocusView;
        if (finalCurrentFocusView instanceof TextView) {
            // Drops any text selection left in a focused text field.
            Selection.removeSelection((Spannable) ((TextView) finalCurrentFocusView).getText());
        }
    }

    private void customSearchViewStyle(SearchView mSearchView) {
        int options = mSearchView.getImeOptions();
        // ORs IME_ACTION_SEARCH and two more flag bits into the existing options.
        options = options | EditorInfo.IME_ACTION_SEARCH | 0x10000000 | 0x02000000;
        mSearchView.setImeOptions(options);
        // Keeps the field expanded and never collapsed to its icon.
        mSearchView.setIconified(false);
        mSearchView.setIconifiedByDefault(false);
        mSearchView.setOnQueryTextListener(this);
        SearchView.SearchAutoComplete search_edit_frame = (SearchView.SearchAutoComplete) mSearchView.findViewById(R.id.search_src_text);
        search_edit_frame.setHint("Search...");
        ImageView search_magnifier = (ImageView) mSearchView.findViewById(R.id.search_mag_icon);
        // Zero-size layout params hide the magnifier icon while leaving it in the view tree.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, 0);
        search_magnifier.setLayoutParams(layoutParams);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case 2:
                Intent intent = new Intent();
                List<Long> selectId = resultFragment.getSelectItems();
                // Copies the ids into a primitive array for the intent extra; an empty selection
                // gives a zero-length array.
                long[] array = new long[selectId.size()];
                if (selectId.size() > 0) {
                    for (int i = 0; i < selectId.size(); i++) {
                        array[i] = selectId.get(i);
                    }
                }
                intent.putExtra("selectItems", array);
                setResult(SELECTCODE, intent);
                this.finish();
                break;
        }
        // Reached after finish as well, so super still sees the item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // An empty submit only shows a toast. Returning false in either case leaves the
        // SearchView's default handling in place.
        if (TextUtils.isEmpty(query)) {
            toast("search content can't be empty");
        } else {
            currentQuery = query;
            // Runs the search, then closes the suggestions and drops focus from the field.
            resultFragment.searchKeyWord(currentQuery);
            suggestAdapter.changeCursor(null);
            mSearchView.clearFocus();
        }
        return false;
    }


    @Override
    public boolean onQueryTextChange(String newText) {
        // In outliner mode, clearing the text clears suggestions, but autoSuggestTag below still
        // runs with the empty text and sets a new cursor.
        if (TextUtils.isEmpty(newText)) {
            if (isAddtoOutliner) {
                suggestAdapter.changeCursor(null);
            }
        }
        autoSuggestTag(newText);
        // Returning true marks the change as handled.
        return true;
    }

    @Override
    public boolean onSuggestionSelect(int position) {
        return false;
    }

    @Override
    public boolean onSuggestionClick(int position) {
        return true;
    }

    private void autoSuggestTag(String newText) {
        // Each keystroke queries the tag source. changeCursor replaces the adapter's cursor and
        // closes the old one.
        List<Tag> tags = Injection.provideDataRepository().tagDataSource.getTagByKeyword(newText);
        suggestAdapter.changeCursor(getSuggestionsCursor(tags));
    }

    public Cursor getSuggestionsCursor(List<Tag> tags) {
        // SuggestAdapter.bindView reads column 1, so NAME must stay second.
        String[] columnNames = new String[]{"_ID", "NAME"};
        Object[] columnValues = new Object[]{0, "default"};
        MatrixCursor matrixCursor = new MatrixCursor(columnNames);
        int id = 0;
        int num = tags.size();
        for (int i = 0; i < num; ++i) {
            // Ids count up from 1: tags [a, b] give rows (1, a) and (2, b). One array is reused
            // because addRow copies its values.
            columnValues[0] = ++id;
            columnValues[1] = tags.get(i).getName();
            matrixCursor.addRow(columnValues);
        }
        return matrixCursor;
    }

    public Snackbar makeSnackbar() {
        // Built with empty text; callers set the message before showing it.
        return Snackbar.make(mToolbar, "", Snackbar.LENGTH_LONG);
    }


    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish so the slide-out animation replaces the default exit.
        overridePendingTransition(0, R.anim.pull_bottom_out);
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onItemClick(String result, int position) {
        // Passing true submits the query, which runs onQueryTextSubmit and the search.
        mSearchView.setQuery(result, true);
        suggestAdapter.changeCursor(null);
        mSearchView.clearFocus();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Skips the tab that was just handled. A title not in the switch leaves itemType
        // unchanged.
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
                default:
                    break;
            }
            suggestAdapter.changeCursor(null);
            // Resets the fragment's type, then reruns the last query if there is one; with no
            // query, only the type changes.
            resultFragment.resetSearchType(itemType);
            if (!TextUtils.isEmpty(currentQuery)) {
                resultFragment.searchKeyWord(currentQuery);
            }
        }
        // Recorded even when skipped, so the next report compares against this tab.
        preSelectedTab = tab;
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
