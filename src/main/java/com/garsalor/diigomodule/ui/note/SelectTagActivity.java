/*
 * Tag picker screen: a tag editor at the top holds the chosen tags, and the list below shows every
 * known tag or, once text is typed, the tags matching it. Clicking a list row or the "add new tag"
 * tip adds that text through the presenter and into the editor. Views must be bound before the
 * presenter is created, because processIntent calls setupTagView and notifyAdapter right away.
 * Leaving by back or by the toolbar home button posts an UpdateTagsEvent with the deduplicated
 * tags.
 */
package com.garsalor.diigomodule.ui.note;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garsalor.diigomodule.R;
import com.garsalor.diigomodule.diigobaseUI.BaseActivity;
import com.garsalor.diigomodule.diigobaseUI.adapter.BaseAdapter;
import com.garsalor.diigobase.util.ListUtil;
import com.garsalor.android.base.widget.DEditTag;
import com.garsalor.diigobase.util.ImeUtil;
import com.garsalor.diigomodule.ui.event.UpdateTagsEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SelectTagActivity extends BaseActivity implements SelectTagContract.View, BaseAdapter.OnItemClickListener {

    /**
     * Extra key for the comma-joined tag string that SelectTagPresenter reads.
     */
    public static final String ARGS_TAGS = "ARGS_TAGS";
    private Toolbar mToolbar;

    private TextView addNewTagTip;
    private DEditTag editTagView;
    private RecyclerView mRecyclerView;

    private TagsAdapter mAdapter;

    private SelectTagContract.Presenter mPresenter;

    private EditText tagEt;

    private TextView tagTipText;

    /**
     * Gates list scrolling; set only after the delayed keyboard show has run.
     */
    private boolean isKeyBoardShow = false;

    /**
     * The intent carries only the tags extra; the caller supplies the target class.
     */
    public static Intent newIntent(String tags) {
        Intent intent = new Intent();
        intent.putExtra(ARGS_TAGS, tags);
        return intent;
    }

    @Override
    protected int layoutResource() {
        return R.layout.activity_select_tag;
    }

    @Override
    protected boolean isRegisterEvents() {
        return false;
    }

    @Override
    protected void onCreateBase(@Nullable Bundle savedInstanceState) {
        stepViews();
        setupToolbar();

        // create mPresenter
        mPresenter = new SelectTagPresenter(this);
        // processIntent fills the tag editor and loads all tags, which is why stepViews must run
        // first.
        mPresenter.processIntent(getIntent());

        // Runs after the presenter exists because the adapter takes its all-tags list.
        setupOther();
    }

    private void stepViews() {
        mToolbar = findViewById(R.id.toolbar);
        editTagView = findViewById(R.id.edit_tag);
        mRecyclerView = findViewById(R.id.tag_list);

        addNewTagTip = findViewById(R.id.add_new_tag_tip);
        addNewTagTip.setOnClickListener(this::onClick);

        tagTipText = findViewById(R.id.tip_text);
    }

    private void setupToolbar() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationIcon(R.drawable.ic_back_white);
        getSupportActionBar().setTitle("Add Tags");
    }

    private void setupOther() {
        // Vertical scrolling follows isKeyBoardShow, so the list stays fixed until the keyboard
        // has been shown.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return isKeyBoardShow;
            }
        };
        mRecyclerView.setLayoutManager(linearLayoutManager);

        // setup adapter
        mAdapter = new TagsAdapter(this, mPresenter.getAllTags());

        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setItemClickListener(this);

        // add listener for edit text
        setupEditTagListener();

        // show keyboard
        mRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 100 ms after setup, posted through the RecyclerView.
                ImeUtil.showIme(tagEt);
                isKeyBoardShow = true;
            }
        }, 100);
    }

    @Override
    public void setupTagView() {
        editTagView.setTagList(mPresenter.getTagList());
    }

    @Override
    public void notifyAdapter() {
        // mAdapter is still null when loadAllTags notifies during onCreateBase, before setupOther
        // builds it; the adapter then starts from the already filled list.
        if (null != mAdapter) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public List<String> getTagResult() {
        return editTagView.getTagList();
    }

    private void setupEditTagListener() {
        editTagView.setOnEditTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    // Losing focus clears any tag currently selected in the editor.
                    editTagView.clearSelectTagView();
                }
            }
        });

        tagEt = editTagView.getInputView();
        editTagView.setHint(" Input or select tags");
        editTagView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                ImeUtil.showIme(tagEt);
                // Returning false lets the editor still handle the touch itself.
                return false;
            }
        });
        tagEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Empty input restores the full list and hides the add tip.
                if (TextUtils.isEmpty(charSequence)) {
                    tagTipText.setText("All Tag");
                    addNewTagTip.setVisibility(View.GONE);
                    mAdapter.setTagList(mPresenter.getAllTags());
                } else {
                    tagTipText.setText("Tag");
                    List<String> suggestedTags = mPresenter.getSuggestedTags(charSequence.toString());
                    // refresh adapter
                    mAdapter.setTagList(suggestedTags);

                    // When no tag matches, the typed text is offered as a new tag; typing "trip"
                    // shows: add new tag"trip".
                    if (ListUtil.isEmpty(suggestedTags)) {
                        addNewTagTip.setVisibility(View.VISIBLE);
                        addNewTagTip.setText("add new tag\"" + charSequence.toString() + "\"");
                    } else {
                        addNewTagTip.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.add_new_tag_tip) {
            // Adds whatever is currently typed.
            addNewTag(tagEt.getText().toString());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar back arrow goes through onBackPressed, so it posts the tags too.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(View v, int pos) {
        // pos indexes whichever list the adapter currently shows, all tags or suggestions.
        if (!ListUtil.isEmpty(mAdapter.getTagList())) {
            addNewTag((String) mAdapter.getTagList().get(pos));
        }
    }

    private void addNewTag(String s) {
        // The presenter rejects empty text; an accepted tag goes into both the presenter's list
        // and the editor view, with the input focused first.
        if (mPresenter.addTag(s)) {
            if (!tagEt.hasFocus()) {
                tagEt.requestFocus();
            }
            editTagView.addTag(s);
        }
    }

    @Override
    public void onBackPressed() {
        // hide keyboard and send the selected tags back
        ImeUtil.hideIme(tagEt);

        // Posted before finishing; the presenter dedupes the list and sends null when it is empty.
        EventBus.getDefault().post(new UpdateTagsEvent(mPresenter.processTagList(editTagView.getTagList())));
        super.onBackPressed();
    }
}
