/*
 * A full-screen, focusable popup for picking tags, acting as the view for TagPopPresenter.
 * Construction inflates the layout, creates the presenter and binds the list adapter to the
 * presenter's allTags list; initTagPopWindow must then be called to seed the chosen tags and load
 * the tag cloud. Typing switches the list between all tags and keyword suggestions, and tapping a
 * list row or the add tip appends a tag. Dismissing reports the result, with repeats removed,
 * through OnDismissCallback.
 */
package com.garsalor.android.ui.share.popupwindow;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garsalor.android.Garsalor;
import com.garsalor.android.R;
import com.garsalor.android.adapter.TagsAdapter;
import com.garsalor.android.base.widget.DEditTag;
import com.garsalor.diigobase.adapter.BaseAdapter;
import com.garsalor.diigobase.common.IOC;
import com.garsalor.diigobase.util.ImeUtil;
import com.garsalor.diigobase.util.ListUtil;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class TagsPopWindow extends BasePopWindow implements TagPopContract.View, View.OnClickListener, BaseAdapter.OnItemClickListener, PopupWindow.OnDismissListener {
    private Context context;
    @IOC(id = R.id.tag_list)
    private RecyclerView mRecyclerView;
    @IOC(id = R.id.edit_tag)
    private DEditTag editTagView;
    @IOC(click = true, id = R.id.add_new_tag_tip)
    private TextView addNewTagTip;
    @IOC(id = R.id.tip_text)
    private TextView tagTipText;
    private TagsAdapter mAdapter;
    private EditText tagEt;
    private OnDismissCallback onDismissCallback;
    private ImageButton arrowBtn;
    private Subscription subscription;

    private TagPopContract.Presenter mPresenter;


    public TagsPopWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // context is stored before initView, which needs it to inflate the layout and load the
        // background.
        this.context = context;
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.popup_select_tag, null);
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_card));
        setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        setFocusable(true);
        setContentView(view);
        setOnDismissListener(this);

        editTagView = (DEditTag) view.findViewById(R.id.edit_tag);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.tag_list);
        addNewTagTip = (TextView) view.findViewById(R.id.add_new_tag_tip);
        tagTipText = (TextView) view.findViewById(R.id.tip_text);
        arrowBtn = (ImageButton) view.findViewById(R.id.input_arrow);
        addNewTagTip.setOnClickListener(this);
        arrowBtn.setOnClickListener(this);
        // Any touch on the tag area focuses the inner input and raises the keyboard; returning
        // false lets the view still handle the touch. tagEt is assigned later, in
        // setupEditTagListener, but still within construction, before any touch can arrive.
        editTagView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                tagEt.requestFocus();
                ImeUtil.showIme(tagEt);
                return false;
            }
        });
        setupOther();
    }

    private void setupOther() {
        // The presenter must exist before the adapter, which is handed its allTags list. That list
        // starts empty and is filled in place by loadAllTags, which then calls notifyAdapter.
        mPresenter = new TagPopPresenter(this, Garsalor.getInstance());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        mAdapter = new TagsAdapter(context, mPresenter.getAllTags());
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setItemClickListener(this);
        setupEditTagListener();
    }

    @Override
    public void setupTagView() {
        editTagView.removeAllTags();
        editTagView.setTagList(mPresenter.getTagList());
    }

    @Override
    public void notifyAdapter() {
        // Skips the refresh if the adapter has not been created yet.
        if (mAdapter!=null){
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
            public void onFocusChange(View view, boolean hasFocus) {
                // Losing input focus clears any tag selection held by DEditTag.
                if (!hasFocus) {
                    editTagView.clearSelectTagView();
                }
            }
        });
        editTagView.setHint("Input or select tags");
        tagEt = editTagView.getInputView();
        tagEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Empty input shows the full tag list and hides the add tip. Other text swaps in
                // the presenter's suggestions and shows the tip only when none match; for example,
                // typing "xyz" with no match shows add new tag"xyz".
                if (TextUtils.isEmpty(charSequence)) {
                    tagTipText.setText("All Tag");
                    addNewTagTip.setVisibility(View.GONE);
                    mAdapter.setTagList(mPresenter.getAllTags());
                } else {
                    tagTipText.setText("Tag");
                    // The presenter reuses one list for every query, so the adapter is handed the
                    // same object each time, with new contents.
                    List<String> suggestedTags = mPresenter.getSuggestedTags(charSequence.toString());
                    mAdapter.setTagList(suggestedTags);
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
        switch (view.getId()) {
            case R.id.input_arrow:
                dismiss();
                break;
            case R.id.add_new_tag_tip:
                // The add tip uses the raw input text; an empty string is refused by the
                // presenter.
                String tagData = tagEt.getText().toString();
                addNewTag(tagData);

                break;

        }
    }

    @Override
    public void onItemClick(View itemView, int position) {
        // position indexes whichever list the adapter currently shows, either all tags or the
        // suggestions.
        if (!ListUtil.isEmpty(mAdapter.getTagList())) {
            String tagData = mAdapter.getTagList().get(position);
            addNewTag(tagData);
        }
    }

    private void addNewTag(String tagData) {
        // The chip is drawn only if the presenter accepted the text, keeping the presenter's list
        // and the chip view in step. Focus is moved to the input before the chip is added.
        boolean isAdd = mPresenter.addTag(tagData);
        if (isAdd) {
            if (!tagEt.hasFocus()) {
                tagEt.requestFocus();
            }
            editTagView.addTag(tagData);
        }
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        // Opens the keyboard 250 ms after showing, on the main thread. The subscription is kept so
        // onDismiss can cancel it if the popup closes first.
        subscription= Observable.just(new Object()).delay(250, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                ImeUtil.showIme(tagEt);
            }
        });

    }

    @Override
    public void onDismiss() {
        // Order matters here. The pending keyboard call is cancelled first. Clearing the text then
        // fires the watcher, so the list resets to all tags. After that the callback gets
        // processEditResult, which may be null when no tags remain.
        if (subscription!=null){
            subscription.unsubscribe();
        }
        tagEt.getText().clear();
        if (onDismissCallback != null) {
            onDismissCallback.updateTags(mPresenter.processEditResult());
        }
        ImeUtil.hideIme(tagEt);
    }

    public void setOnDismissCallback(OnDismissCallback onDismissCallback) {
        this.onDismissCallback = onDismissCallback;
    }

    public interface OnDismissCallback {

        /**
         * tagStr is null when no tags were chosen; otherwise it is a list with repeats removed.
         */
        void updateTags(List<String> tagStr);
    }


    /**
     * Must be called after construction to seed the chosen tags; it redraws the tag chips and
     * loads the tag cloud.
     */
    public void initTagPopWindow(List<String> mTagList){
        mPresenter.setTagList(mTagList);
    }

}
