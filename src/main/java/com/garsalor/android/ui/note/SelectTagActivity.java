/*
 * Shows a tag picker screen: the presenter reads the current tags from the intent into the tag
 * widget and fills a list below it with every known tag. As the user types, the list switches to
 * keyword matches, and a tip for adding a new tag appears when nothing matches. Tapping a list
 * entry or that tip adds the tag to both the presenter and the widget. Leaving the screen posts an
 * `UpdateTagsEvent` carrying the widget's tags with duplicates removed.
 */
package com.garsalor.android.ui.note;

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

import com.garsalor.android.Garsalor;
import com.garsalor.android.R;
import com.garsalor.android.adapter.TagsAdapter;
import com.garsalor.android.base.widget.DEditTag;
import com.garsalor.android.event.UpdateTagsEvent;
import com.garsalor.diigobase.BaseActivity;
import com.garsalor.diigobase.adapter.BaseAdapter;
import com.garsalor.diigobase.common.IOC;
import com.garsalor.diigobase.util.ImeUtil;
import com.garsalor.diigobase.util.ListUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * if pressed the button need to show ime
 */
public class SelectTagActivity extends BaseActivity implements SelectTagContract.View, BaseAdapter.OnItemClickListener {


    /**
     * Intent extra key holding the current tags as one comma-joined string, read by
     * `SelectTagPresenter.processIntent`.
     */
    public static final String ARGS_TAGS = "ARGS_TAGS";

    @IOC(id = R.id.toolbar)
    private Toolbar mToolbar;
    private SelectTagContract.Presenter mPresenter;

    @IOC(id = R.id.edit_tag)
    private DEditTag editTagView;
    @IOC(id = R.id.tip_text)
    private TextView tagTipText;
    /**
     * Inner input of the tag widget; assigned in `setupEditTagListener`, so it is null until
     * `setupOther` runs.
     */
    private EditText tagEt;
    @IOC(id = R.id.add_new_tag_tip, click = true)
    private TextView addNewTagTip;
    @IOC(id = R.id.tag_list)
    private RecyclerView mRecyclerView;
    private TagsAdapter mAdapter;
    /**
     * Becomes true once the keyboard is requested; until then the tag list cannot scroll
     * vertically.
     */
    private boolean isKeyBoardShow = false;
    /**
     * Builds the intent that carries the tags; the caller still has to set the target component.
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
    protected void onCreateBase(@Nullable Bundle savedInstanceState) {
        setupToolbar();
        // `processIntent` runs before `setupOther`, so it calls `notifyAdapter` while no adapter
        // exists yet, which is why that method checks for null.
        mPresenter = new SelectTagPresenter(this, (Garsalor) getApplication());
        mPresenter.processIntent(getIntent());
        setupOther();
    }

    private void setupToolbar() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Add Tags");
    }



    private void setupOther() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                // Vertical scrolling follows the keyboard flag set by the delayed task below.
                return isKeyBoardShow;
            }
        };
        mRecyclerView.setLayoutManager(layoutManager);
        // The adapter starts on the presenter's all-tags list, which `processIntent` has already
        // filled.
        mAdapter = new TagsAdapter(this, mPresenter.getAllTags());
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setItemClickListener(this);
        setupEditTagListener();
        //show ime
        mRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                ImeUtil.showIme(tagEt);
                isKeyBoardShow = true;
            }
        }, 100);

    }

    @Override
    protected boolean isRegisterEvents() {
        return false;
    }

    @Override
    public void setupTagView() {
        editTagView.setTagList(mPresenter.getTagList());
    }

    @Override
    public void notifyAdapter() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public List<String> getTagResult() {
        return editTagView.getTagList();
    }


    /*
   * 编辑tag的过程监听
   * */
    private void setupEditTagListener() {
        editTagView.setOnEditTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                //失去焦点后清除下拉标签
                if (!hasFocus) {
                    // Losing focus clears the tag widget's selected-tag view.
                    editTagView.clearSelectTagView();
                }
            }
        });
        tagEt = editTagView.getInputView();
        editTagView.setHint(" Input or select tags");
        //edit tag touch listener
        editTagView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImeUtil.showIme(tagEt);
                // Returning false lets the widget go on handling the touch normally.
                return false;
            }
        });

        tagEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Empty input shows every tag and hides the add tip; any other text shows keyword
                // matches.
                if (TextUtils.isEmpty(s)) {
                    tagTipText.setText("All Tag");
                    addNewTagTip.setVisibility(View.GONE);
                    mAdapter.setTagList(mPresenter.getAllTags());
                } else {
                    tagTipText.setText("Tag");
                    // The presenter returns the same list object on every call, refilled for each
                    // keyword.
                    List<String> suggestedTags = mPresenter.getSuggestedTags(s.toString());
                    mAdapter.setTagList(suggestedTags);
                    // The add tip shows only when no existing tag matches, quoting the typed text.
                    if (ListUtil.isEmpty(suggestedTags)) {
                        addNewTagTip.setVisibility(View.VISIBLE);
                        addNewTagTip.setText("add new tag" + "\"" + s.toString() + "\"");
                    } else {
                        addNewTagTip.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_new_tag_tip:
                String tagData = tagEt.getText().toString();
                addNewTag(tagData);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(View itemView, int position) {
        // The position indexes whichever list the adapter currently shows, either all tags or the
        // suggestions.
        if (!ListUtil.isEmpty(mAdapter.getTagList())) {
            String tagData = mAdapter.getTagList().get(position);
            addNewTag(tagData);
        }
    }

    private void addNewTag(String tagData) {
        // The presenter rejects empty text, so the widget only receives tags the presenter
        // accepted.
        if (mPresenter.addTag(tagData)) {
            if (!tagEt.isFocused()) {
                tagEt.requestFocus();
            }
            editTagView.addTag(tagData);
        }
    }


    @Override
    public void onBackPressed() {
        ImeUtil.hideIme(tagEt);
        // The event is posted before `super.onBackPressed()` so it is sent before the screen
        // closes; an empty tag list is sent as null.
        EventBus.getDefault().post(new UpdateTagsEvent(mPresenter.processTagList(editTagView.getTagList())));
        super.onBackPressed();
    }
}
