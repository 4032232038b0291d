/*
 * Tag-entry widget: a flow layout holds one text view per tag, followed, while editing is enabled,
 * by an autocomplete input kept as the last child. Tags are added in three ways: the IME Done
 * action, addTag and setTagList. They are removed by backspace on an empty input, or by selecting
 * a tag and then pressing backspace. Before each add or delete, the optional TagChangeCallBack is
 * asked, and a false result vetoes the change. tagValueList is kept in the same order as the tag
 * views, and removeSelectedTag relies on that order. lastSelectTagView and isDelAction track the
 * tag shown in delete mode, and onClick toggles that selection.
 */
package com.garsalor.android.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garsalor.android.R;
import com.garsalor.diigobase.util.ImeUtil;
import com.garsalor.diigobase.util.ListUtil;
import com.garsalor.diigobase.util.LogUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class DEditTag extends FrameLayout implements View.OnClickListener, View.OnTouchListener {


    public static final String TAG_ADD = "TAG_ADD";
    public static final String TAG_DELETE = "TAG_DELETE";
    private boolean isEditableStatus = true;
    private List<String> tagValueList = new ArrayList<>();
    private DFlowLayout flowLayout;
    private AppCompatAutoCompleteTextView editText;
    private boolean isDelAction = false;
    private TagChangeCallBack tagChangeCallBack;
    private int tagViewLayoutRes;
    private int inputTagLayoutRes;
    private String inputHint;
    private int deleteModeBgRes;
    private int deleteModeTextColorRes;
    private int textColorRes;
    // set default background for first time
    private Drawable defaultTagBg;
    private TextView lastSelectTagView;

    private View.OnFocusChangeListener onEditTextFocusChangeListener;

    public DEditTag(Context context) {
        this(context, null);
    }

    public DEditTag(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attributes are read by styleable index, with layout, drawable and color defaults; the last
     * two store resolved color values, which setTextColor takes directly.
     */
    public DEditTag(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.DEditTag);
        tagViewLayoutRes = mTypedArray.getResourceId(0, R.layout.view_tag);
        inputTagLayoutRes = mTypedArray.getResourceId(1, R.layout.view_input_tag);
        deleteModeBgRes = mTypedArray.getResourceId(2, R.drawable.bg_tag_select);
        deleteModeTextColorRes = mTypedArray.getColor(3, context.getResources().getColor(R.color.annotation_count_bg_clr));
        textColorRes = mTypedArray.getColor(4, context.getResources().getColor(R.color.arsenic_clr));
        mTypedArray.recycle();
        setupView();
    }

    /**
     * Stored so that an input view created later gets the listener too; it is also applied at once
     * if the input already exists.
     */
    public void setOnEditTextFocusChangeListener(OnFocusChangeListener onEditTextFocusChangeListener) {
        this.onEditTextFocusChangeListener = onEditTextFocusChangeListener;
        if (editText != null) {
            editText.setOnFocusChangeListener(onEditTextFocusChangeListener);
        }
    }

    public AppCompatAutoCompleteTextView getInputView() {
        return editText;
    }

    /**
     * Any touch on the container moves focus to the input; returning false leaves the event
     * unconsumed so other handling still runs.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (editText != null) editText.requestFocus();
        return false;
    }


    /**
     * While editable, the last child is the input view rather than a tag, so this then returns the
     * input field itself.
     */
    public TextView getLastTagView() {
        return (TextView) flowLayout.getChildAt(flowLayout.getChildCount() - 1);
    }

    /**
     * Counts the input view too while editable: two tags give 3.
     */
    public int getTagCount() {
        return flowLayout.getChildCount();
    }

    /**
     * When editable, keeps the input view by removing only the children before it.
     */
    public void removeAllTags() {
        if (isEditableStatus) {
            flowLayout.removeViews(0, flowLayout.getChildCount() - 1);
        } else {
            flowLayout.removeAllViews();
        }
        tagValueList.clear();
    }

    /**
     * Stores the hint; updateHint shows it only when editing is enabled and no tags exist.
     */
    public void setHint(@NonNull String hint) {
        this.inputHint = hint;
        if (editText != null) {
            updateHint();
        }
    }

    /**
     * Called once from the constructor; the touch listener lets taps on empty space focus the
     * input.
     */
    private void setupView() {
        flowLayout = new DFlowLayout(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        flowLayout.setLayoutParams(layoutParams);
        addView(flowLayout);
        addInputTagView();
        setOnTouchListener(this);
    }

    private void addInputTagView() {
        editText = createInputTag(flowLayout);
        // A non-null view tag marks the input; onClick treats views with a null tag as tags.
        editText.setTag(new Object());

        if (isEditableStatus) {
            editText.setOnClickListener(this);
        }

        setupListener();
        flowLayout.addView(editText);
        isEditableStatus = true;
    }

    private void setupListener() {
        // On IME Done with non-empty text that the callback accepts, inserts a tag just before the
        // input, clears the text and returns true to consume the action; otherwise returns false
        // so default handling runs.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isHandle = false;

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String tagContent = editText.getText().toString();
                    if (!TextUtils.isEmpty(tagContent) && (tagChangeCallBack == null || (tagChangeCallBack != null && tagChangeCallBack.onTagAdd(tagContent)))) {
                        TextView tagTextView = createTag(flowLayout, tagContent);
                        // The first tag's background is kept as the look restored when any tag
                        // leaves delete mode.
                        if (defaultTagBg == null) defaultTagBg = tagTextView.getBackground();
                        tagTextView.setOnClickListener(DEditTag.this);
                        // Index childCount - 1 is the input's slot, so the tag lands right before
                        // it: with tags A and B the input is child 2, the new tag goes to 2 and
                        // the input moves to 3.
                        flowLayout.addView(tagTextView, flowLayout.getChildCount() - 1);
                        tagValueList.add(tagContent);
                        editText.getText().clear();
                        // Clicking the input runs onClick, which clears any selected tag and
                        // refocuses the input.
                        editText.performClick();
                        isDelAction = false;
                        isHandle = true;
                    }
                }
                return isHandle;
            }
        });

        editText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean isHandle = false;

                // Only key-down backspace is handled, so the matching key-up does not delete a
                // second time.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String tagContent = editText.getText().toString();
                    if (TextUtils.isEmpty(tagContent)) {
                        int tagCount = flowLayout.getChildCount();
                        // With no selection and at least one tag, the first backspace on an empty
                        // input highlights the tag just before the input: with tags A and B plus
                        // the input, tagCount is 3 and child 1 (B) is selected. Because
                        // lastSelectTagView is then set, the next backspace takes the else branch
                        // and removes B.
                        if (lastSelectTagView == null && tagCount > 1) {
                            if (isDelAction) {
                                // Removes the tag before the input directly; the callback receives
                                // the last list entry, which is that tag while the list matches
                                // the views.
                                if (tagChangeCallBack == null || (tagChangeCallBack != null && tagChangeCallBack.onTagDelete(tagValueList.get(tagValueList.size() - 1)))) {
                                    flowLayout.removeViewAt(tagCount - 2);
                                    tagValueList.remove(tagCount - 2);
                                }
                            } else {
                                TextView delActionTagView = (TextView) flowLayout.getChildAt(tagCount - 2);
                                delActionTagView.setBackgroundDrawable(getDrawableByResId(deleteModeBgRes));
                                delActionTagView.setTextColor(deleteModeTextColorRes);
                                lastSelectTagView = delActionTagView;
                                isDelAction = true;
                            }
                        } else {
                            // A selected tag, or no tags at all, ends up here; with nothing
                            // selected, removeSelectedTag only refreshes the hint.
                            removeSelectedTag();
                            isHandle = true;
                        }
                    } else {
                        // Text is deleted by hand. A collapsed cursor removes the character before
                        // it, a selection removes the range, and a cursor at 0 deletes nothing.
                        // With "abc" and the cursor at 3, start becomes 2 and delete(2, 3) leaves
                        // "ab". Returning true stops the default handler from deleting again.
                        int start = Math.min(editText.getSelectionStart(), editText.getSelectionEnd());
                        int end = Math.max(editText.getSelectionStart(), editText.getSelectionEnd());
                        if (start == end && start > 0) start--;
                        if (start >= 0 && start < end) editText.getText().delete(start, end);
                        isHandle = true;
                    }
                }
                return isHandle;
            }
        });
    }


    /**
     * Removes lastSelectTagView and its list entry only when a tag is selected, the list is
     * non-empty and the callback agrees. The index from indexOfChild matches the list index
     * because the tags sit in list order before the input.
     */
    private void removeSelectedTag() {
        int size = tagValueList.size();
        if (size > 0 && lastSelectTagView != null && (tagChangeCallBack == null || (tagChangeCallBack != null && tagChangeCallBack.onTagDelete(lastSelectTagView.getText().toString())))) {
            int index = flowLayout.indexOfChild(lastSelectTagView);
            LogUtil.d("remove tag", "position:" + index + "-" + tagValueList.get(index));
            tagValueList.remove(index);
            flowLayout.removeView(lastSelectTagView);
            lastSelectTagView = null;
            isDelAction = false;
        }

        // Runs even when nothing was removed, so the hint comes back after the last tag goes.
        updateHint();
    }

    /**
     * The hint shows only when editable with no tags; an empty inputHint leaves the current hint
     * untouched, and any other case blanks it.
     */
    public void updateHint() {
        if (isEditableStatus && ListUtil.isEmpty(tagValueList)) {
            if (!TextUtils.isEmpty(inputHint)) {
                editText.setHint(inputHint);
            }
        } else {
            editText.setHint("");
        }
    }

    private TextView createTag(ViewGroup parent, String s) {
        // Inflating with the parent but attachToRoot false gives the flow layout's layout params
        // without adding the view; callers insert it themselves.
        TextView tagTv = (TextView) LayoutInflater.from(getContext()).inflate(tagViewLayoutRes, parent, false);
        tagTv.setText(s);
        return tagTv;
    }

    private AppCompatAutoCompleteTextView createInputTag(ViewGroup parent) {

        // Also assigns the editText field, and reapplies a focus listener that was set before this
        // runs.
        editText = (AppCompatAutoCompleteTextView) LayoutInflater.from(getContext()).inflate(inputTagLayoutRes, parent, false);

        if (onEditTextFocusChangeListener != null) {
            editText.setOnFocusChangeListener(onEditTextFocusChangeListener);
        }

        return editText;
    }

    /**
     * Each entry goes through addTag, so the callback can veto it and existing tags are kept.
     */
    private void addTagView(List<String> tagList) {
        int size = tagList.size();
        for (int i = 0; i < size; i++) addTag(tagList.get(i));
    }

    /**
     * Views with a null view tag are tags. In editable mode, a first click puts a tag into delete
     * mode and shows the keyboard, a click on the selected tag deselects it, and a click on
     * another tag moves the selection there. A click on the input, or any click when not editable,
     * clears the selection. Focus always returns to the input.
     */
    @Override
    public void onClick(View view) {
        if (view.getTag() == null && isEditableStatus) {
            isDelAction = false;
            if (lastSelectTagView == null) {
                lastSelectTagView = (TextView) view;
                view.setBackgroundDrawable(getDrawableByResId(deleteModeBgRes));
                ((TextView) view).setTextColor(deleteModeTextColorRes);
                ImeUtil.showIme(editText);
            } else if (lastSelectTagView.equals(view)) {
                // defaultTagBg comes from the first tag created and is reused to restore every
                // deselected tag.
                lastSelectTagView.setBackgroundDrawable(defaultTagBg);
                lastSelectTagView.setTextColor(textColorRes);
                lastSelectTagView = null;
            } else {
                lastSelectTagView.setBackgroundDrawable(defaultTagBg);
                lastSelectTagView.setTextColor(textColorRes);
                lastSelectTagView = (TextView) view;
                view.setBackgroundDrawable(getDrawableByResId(deleteModeBgRes));
                ((TextView) view).setTextColor(deleteModeTextColorRes);
                ImeUtil.showIme(editText);
            }
        } else {
            clearSelectTagView();
        }

        if (editText != null) editText.requestFocus();
    }

    /**
     * Restores the selected tag's normal look and leaves delete mode; does nothing when no tag is
     * selected.
     */
    public void clearSelectTagView() {
        if (lastSelectTagView != null) {
            lastSelectTagView.setBackgroundDrawable(defaultTagBg);
            lastSelectTagView.setTextColor(textColorRes);
            lastSelectTagView = null;
            isDelAction = false;
        }
    }

    private Drawable getDrawableByResId(int resId) {
        return getContext().getResources().getDrawable(resId);
    }

    /**
     * Turning editing off detaches the input, which is the last child, and if a tag was selected
     * also deselects it and clears the typed text. Turning it on re-appends the same input view at
     * the end. Tags added while not editable get no click listener and are not given one here, so
     * they stay unselectable.
     */
    public void setEditable(boolean editable) {
        if (editable) {
            if (!isEditableStatus) flowLayout.addView(editText);
        } else {
            int childCount = flowLayout.getChildCount();
            if (isEditableStatus && childCount > 0) {
                flowLayout.removeViewAt(childCount - 1);
                if (lastSelectTagView != null) {
                    lastSelectTagView.setBackgroundDrawable(defaultTagBg);
                    lastSelectTagView.setTextColor(textColorRes);
                    lastSelectTagView = null;
                    isDelAction = false;
                    editText.getText().clear();
                }
            }
        }
        isEditableStatus = editable;
    }

    /**
     * Returns the internal list itself, so changing it changes the widget's list without touching
     * the tag views.
     */
    public List<String> getTagList() {
        return tagValueList;
    }

    /**
     * Same add path as the Done action, but places the tag before the input when editable and at
     * the end otherwise, then refreshes the hint. Returns false for empty text or a callback veto.
     */
    public boolean addTag(String tagContent) {
        boolean isAdded = false;

        if (!TextUtils.isEmpty(tagContent) && (tagChangeCallBack == null || (tagChangeCallBack != null && tagChangeCallBack.onTagAdd(tagContent)))) {
            TextView tagTextView = createTag(flowLayout, tagContent);
            if (defaultTagBg == null) defaultTagBg = tagTextView.getBackground();
            if (isEditableStatus) {
                tagTextView.setOnClickListener(this);
            }

            if (isEditableStatus) {
                flowLayout.addView(tagTextView, flowLayout.getChildCount() - 1);
            } else {
                flowLayout.addView(tagTextView);
            }

            tagValueList.add(tagContent);
            editText.getText().clear();
            editText.performClick();
            isDelAction = false;
            updateHint();
            isAdded = true;

        }
        return isAdded;
    }

    /**
     * position is passed to the flow layout unchanged, while the list index is clamped: with 2
     * tags, a position of 5 or -1 appends the value at list index 2.
     */
    public boolean addTag(String tagContent, int position) {
        boolean isAdded = false;

        if (!TextUtils.isEmpty(tagContent) && (tagChangeCallBack == null || (tagChangeCallBack != null && tagChangeCallBack.onTagAdd(tagContent)))) {
            TextView tagTextView = createTag(flowLayout, tagContent);
            if (defaultTagBg == null) defaultTagBg = tagTextView.getBackground();
            if (isEditableStatus) {
                tagTextView.setOnClickListener(this);
            }

            flowLayout.addView(tagTextView, position);

            tagValueList.add(position < 0 || position > tagValueList.size() ? tagValueList.size() : position, tagContent);
            editText.getText().clear();
            editText.performClick();
            isDelAction = false;
            updateHint();
            isAdded = true;

        }
        return isAdded;
    }

    /**
     * Appends to any tags already shown rather than replacing them, then logs the list as JSON.
     */
    public void setTagList(List<String> mTagList) {
        addTagView(mTagList);
        updateHint();
        LogUtil.d("set tag list", new Gson().toJson(mTagList));
    }

    public void setTagChangeCallBack(TagChangeCallBack tagChangeCallBack) {
        this.tagChangeCallBack = tagChangeCallBack;
    }

    /**
     * Both methods return whether the change may go ahead, and false cancels the add or delete;
     * onTagDelete receives the tag's text.
     */
    public interface TagChangeCallBack {
        boolean onTagAdd(String tag);

        boolean onTagDelete(String tag);
    }
}
