/*
 * An editable row of tag chips. Each confirmed input becomes a TextView inflated from
 * tagViewLayoutRes and placed in flowLayout just before the input view. tagValueList keeps the tag
 * strings in display order, alongside the views. Tags come in through the IME Done action or
 * addTag. They leave through backspace on an empty input, or through a tap followed by backspace,
 * and TagChangeCallBack may veto either change. lastSelectTagView and isDelAction track the one
 * tag marked for deletion, and setEditable removes or re-adds the input view as the last child.
 */
package com.garsalor.diigomodule.diigobaseUI.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.text.InputType;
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

import com.garsalor.diigomodule.R;
import com.garsalor.diigobase.util.ListUtil;
import com.garsalor.diigobase.util.LogUtil;
import com.garsalor.diigobase.util.ImeUtil;
import com.garsalor.android.base.widget.DFlowLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class DEditTag extends FrameLayout implements View.OnClickListener, View.OnTouchListener{

	private DFlowLayout flowLayout;
	private AppCompatAutoCompleteTextView editText;
	private TagChangeCallBack tagChangeCallBack;
	private View.OnFocusChangeListener onEditTextFocusChangeListener;

	/**
	 * True while the input view is a child of flowLayout; it starts true because setupView adds
	 * the input view during construction.
	 */
	private boolean isEditableStatus = true;

	/**
	 * Removal uses a tag's child index in flowLayout as its index here, so the order of this list
	 * and of the tag views must stay aligned.
	 */
	private List<String> tagValueList = new ArrayList<>();
	private TextView lastSelectTagView;
	/**
	 * Background of the first tag created, kept so a deselected tag can get its normal look back
	 * after wearing the delete-mode drawable.
	 */
	private Drawable defaultTagBg;
	/**
	 * Set by the first backspace on an empty input, which only highlights the last tag; cleared
	 * whenever a tag is added or the selection is reset.
	 */
	private boolean isDelAction = false;

	public static final String TAG_DELETE = "TAG_DELETE";
	public static final String TAG_ADD = "TAG_ADD";

	private int tagViewLayoutRes;
	private int inputTagLayoutRes;
	private int deleteModeBgRes;
	private int deleteModeTextColorRes;
	private int textColorRes;
	private String inputHint;

	public DEditTag(Context context) {
		this(context, null);
	}

	public DEditTag(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DEditTag(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// Each attribute falls back to a bundled default. deleteModeTextColorRes and textColorRes
		// receive resolved color values from getColor, not resource ids, and are passed straight
		// to setTextColor.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DEditTag);
		tagViewLayoutRes = a.getResourceId(R.styleable.DEditTag_tag_layout,
				R.layout.view_tag);
		inputTagLayoutRes = a.getResourceId(R.styleable.DEditTag_input_layout,
				R.layout.view_input_tag);
		deleteModeBgRes = a.getResourceId(R.styleable.DEditTag_delete_mode_bg,
				R.drawable.bg_tag_select);
		deleteModeTextColorRes = a.getColor(R.styleable.DEditTag_delete_mode_text_color,
				context.getResources().getColor(R.color.annotation_count_bg_clr));
		textColorRes = a.getColor(R.styleable.DEditTag_text_color,
				context.getResources().getColor(R.color.black_clr));

		a.recycle();

		// Runs after the attributes are read, because creating the input view inflates
		// inputTagLayoutRes.
		setupView();
	}

	public AppCompatAutoCompleteTextView getInputView() {
		return editText;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// Touching anywhere on the widget moves focus to the input; returning false leaves the
		// event to normal handling.
		if(editText!=null){
			editText.requestFocus();
		}
		return false;
	}

	public interface TagChangeCallBack{

		/**
		 * Returning false rejects the tag, so it is neither shown nor stored.
		 */
		boolean onTagAdd(String tagStr);

		/**
		 * Returning false keeps the tag in place.
		 */
		boolean onTagDelete(String tagStr);
	}

	/**
	 * Returns the last child of flowLayout, which is the input view while editable and the last
	 * tag otherwise.
	 */
	public TextView getLastTagView() {
		return (TextView) flowLayout.getChildAt(flowLayout.getChildCount() - 1);
	}

	/**
	 * Counts every child, so while editable the input view is included: two tags give 3.
	 */
	public int getTagCount() {
		return flowLayout.getChildCount();
	}

	public void removeAllTags() {
		if (isEditableStatus) {
			// Keeps the last child, the input view, so the widget can still take input.
			flowLayout.removeViews(0, flowLayout.getChildCount() - 1);
		} else {
			flowLayout.removeAllViews();
		}

		tagValueList.clear();
	}

	public void setHint(@NonNull String text) {
		this.inputHint = text;
		if(editText != null){
			updateHint();
		}
	}

	private void setupView() {
		flowLayout = new DFlowLayout(getContext());
		LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		flowLayout.setLayoutParams(params);
		addView(flowLayout);
		addInputTagView();
		setOnTouchListener(this);

	}

	private void addInputTagView() {
		editText = createInputTag(flowLayout);
		// A non-null tag marks the input view; onClick treats views with a null tag as tag chips
		// and any other view as a request to clear the selection.
		editText.setTag(new Object());
		if (isEditableStatus) {
			editText.setOnClickListener(this);
		}
		setupListener();
		flowLayout.addView(editText);
		isEditableStatus = true;
	}

	private void setupListener() {
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView textView, int keyCode, KeyEvent keyEvent) {

				// The second argument is the IME action id, not a key code; only Done commits the
				// typed text.
				if (keyCode == EditorInfo.IME_ACTION_DONE) {
					String inputStr = editText.getText().toString();
					// Adds the tag when the text is non-empty and either no callback is set or the
					// callback accepts it.
					if (!TextUtils.isEmpty(inputStr)
							&& (tagChangeCallBack == null || tagChangeCallBack != null
							&& tagChangeCallBack.onTagAdd(inputStr))) {
						TextView tv = createTag(flowLayout, inputStr);
						if (defaultTagBg == null) {
							defaultTagBg = tv.getBackground();
						}
						tv.setOnClickListener(DEditTag.this);
						// Inserted at childCount - 1, just before the input view, matching the
						// append to tagValueList.
						flowLayout.addView(tv, flowLayout.getChildCount() - 1);
						tagValueList.add(inputStr);
						editText.getText().clear();
						// performClick runs onClick on the input view, whose non-null tag makes it
						// clear any selected tag.
						editText.performClick();
						isDelAction = false;
						updateHint();
						return true;
					}
				}

				return false;
			}
		});
		editText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int i, KeyEvent keyEvent) {
				if (i == KeyEvent.KEYCODE_DEL && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
					String inputStr = editText.getText().toString();
					if (TextUtils.isEmpty(inputStr)) {//空的时候即表示退格键
						int tagCount = flowLayout.getChildCount();
						// With no tag selected and at least one tag (more than one child, counting
						// the input), backspace acts on the last tag, at child index tagCount - 2.
						if (lastSelectTagView == null && tagCount > 1) {
							if (isDelAction) {
								if (tagChangeCallBack == null || tagChangeCallBack.onTagDelete(tagValueList.get(tagValueList.size() - 1))) {
									flowLayout.removeViewAt(tagCount - 2);
									tagValueList.remove(tagCount - 2);
								}

							} else {
								// first backspace only marks the last tag for deletion
								TextView tv = (TextView) flowLayout.getChildAt(tagCount - 2);
								tv.setBackgroundDrawable(getDrawableByResId(deleteModeBgRes));
								tv.setTextColor(deleteModeTextColorRes);
								lastSelectTagView = tv;
								isDelAction = true;
							}
							// Returns false so the key event is not consumed.
							return false;
						} else {
							// Example: tags a and b with an empty input. The first backspace
							// highlights b and sets lastSelectTagView. The second backspace lands
							// here and removes b from both flowLayout and tagValueList.
							removeSelectedTag();
							return true;
						}
					} else {
						int index = inputStr.length();
						editText.getText().delete(index, index);

					}
				}
				return false;
			}
		});
	}

	/**
	 * Removes lastSelectTagView once the callback approves, using its child index in flowLayout as
	 * the index into tagValueList. Tags are left alone when none is selected or the list is empty,
	 * but the hint is refreshed in every case.
	 */
	private void removeSelectedTag() {
		if (tagValueList.size() > 0) {
			if (lastSelectTagView != null) {
				if (tagChangeCallBack == null || tagChangeCallBack != null && tagChangeCallBack.onTagDelete(lastSelectTagView.getText().toString())) {
					int selectIndex = flowLayout.indexOfChild(lastSelectTagView);
					LogUtil.d("remove tag", "position:" + selectIndex + "-" + tagValueList.get(selectIndex));
					tagValueList.remove(selectIndex);
					flowLayout.removeView(lastSelectTagView);
					lastSelectTagView = null;
					isDelAction = false;
				}
			}
		}
		updateHint();
	}

	/**
	 * Shows inputHint only while editable with no tags; with tags, or in read-only mode, the hint
	 * is blanked. An empty inputHint leaves the current hint unchanged.
	 */
	public void updateHint() {
		if (isEditableStatus && ListUtil.isEmpty(tagValueList)) {
			if(!TextUtils.isEmpty(inputHint)){
				editText.setHint(inputHint);
			}
		} else {
			editText.setHint("");
		}
	}

	private TextView createTag(ViewGroup parent, String tag) {

		// Inflated with attachToRoot false so the caller chooses the insert position.
		TextView textView = (TextView) LayoutInflater.from(getContext()).inflate(tagViewLayoutRes, parent, false);
		textView.setText(tag);
		return textView;
	}

	private AppCompatAutoCompleteTextView createInputTag(ViewGroup parent) {

		// Also assigns the editText field; the focus listener is applied here in case it was
		// registered before this view existed.
		editText = (AppCompatAutoCompleteTextView) LayoutInflater.from(getContext()).inflate(inputTagLayoutRes, parent, false);
		if (onEditTextFocusChangeListener != null) {
			editText.setOnFocusChangeListener(onEditTextFocusChangeListener);
		}

		// Plain text class with a flag that turns off keyboard suggestions.
		editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		return editText;
	}

	public void setOnEditTextFocusChangeListener(View.OnFocusChangeListener onEditTextFocusChangeListener) {
		// Stored so that an input view created later gets the listener too.
		this.onEditTextFocusChangeListener = onEditTextFocusChangeListener;
		if (editText != null) {
			editText.setOnFocusChangeListener(onEditTextFocusChangeListener);
		}
	}

	/**
	 * Each string goes through addTag, so every one passes the callback and existing tags are
	 * kept.
	 */
	private void addTagView(List<String> tagList) {
		for (int i = 0, len = tagList.size(); i < len; i++) {
			addTag(tagList.get(i));
		}
	}

	@Override
	public void onClick(View v) {
		// Only tag chips (null view tag) take part in selection, and only while editable; a tap on
		// the input view or in read-only mode clears any selection.
		if (v.getTag() == null && isEditableStatus) {
			TextView tv;
			isDelAction = false;
			// No selection yet: highlight the tapped tag and show the keyboard so a backspace can
			// delete it.
			if (lastSelectTagView == null) {
				tv = lastSelectTagView = (TextView) v;
				v.setBackgroundDrawable(getDrawableByResId(deleteModeBgRes));
				tv.setTextColor(deleteModeTextColorRes);
				ImeUtil.showIme(editText);
			} else if (lastSelectTagView.equals(v)) {
				lastSelectTagView.setBackgroundDrawable(defaultTagBg);
				lastSelectTagView.setTextColor(textColorRes);
				lastSelectTagView = null;
			} else {
				lastSelectTagView.setBackgroundDrawable(defaultTagBg);
				lastSelectTagView.setTextColor(textColorRes);
				tv = lastSelectTagView = (TextView) v;
				v.setBackgroundDrawable(getDrawableByResId(deleteModeBgRes));
				tv.setTextColor(deleteModeTextColorRes);
				ImeUtil.showIme(editText);
			}

		} else {
			clearSelectTagView();
		}
		// Focus returns to the input in every case so key events reach its key listener.
		if (editText != null) {
			editText.requestFocus();
		}
	}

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
	 * isEditableStatus is updated last, so the checks read the previous state. The input view is
	 * re-added as the last child only when switching from read-only, and removed, as the last
	 * child, only when switching from editable.
	 */
	public void setEditable(boolean isEdit) {
		if(isEdit){
			if(!isEditableStatus) {
				flowLayout.addView(editText);
			}
		}else{
			int childCount = flowLayout.getChildCount();
			if(isEditableStatus && childCount > 0) {
				flowLayout.removeViewAt(childCount - 1);
				if(lastSelectTagView != null) {
					lastSelectTagView.setBackgroundDrawable(defaultTagBg);
					lastSelectTagView.setTextColor(textColorRes);
					lastSelectTagView = null;
					isDelAction = false;
					editText.getText().clear();
				}
			}
		}

		isEditableStatus = isEdit;
	}

	public List<String> getTagList() {
		// Returns the field itself, so changes by the caller alter the widget's record without
		// touching the shown views.
		return tagValueList;
	}

	public boolean addTag(String tagStr){
		if(TextUtils.isEmpty(tagStr)){
			return false;
		}
		// Returns false when a callback is set and its onTagAdd returns false.
		if(tagChangeCallBack != null && (tagChangeCallBack == null || !tagChangeCallBack.onTagAdd(tagStr))){
			return false;
		}

		TextView textView = createTag(flowLayout, tagStr);
		if (defaultTagBg == null) {
			defaultTagBg = textView.getBackground();
		}
		if (isEditableStatus) {
			// Tags added in read-only mode get no click listener, so they stay unselectable even
			// after setEditable(true).
			textView.setOnClickListener(this);
		}
		if (isEditableStatus) {
			// Editable: insert before the input view. Read-only: the input view is absent, so
			// append.
			flowLayout.addView(textView, flowLayout.getChildCount() - 1);
		} else {
			flowLayout.addView(textView);
		}
		tagValueList.add(tagStr);
		// Clears typed text and resets the selection through the input's click, as the Done action
		// does.
		editText.getText().clear();
		editText.performClick();
		isDelAction = false;
		updateHint();

		return true;
	}

	/**
	 * Same checks and side effects as addTag(String), but the caller picks the child index.
	 */
	public boolean addTag(String tagStr, int position){
		if(TextUtils.isEmpty(tagStr)){
			return false;
		}
		if(tagChangeCallBack != null && (tagChangeCallBack == null || !tagChangeCallBack.onTagAdd(tagStr))){
			return false;
		}

		TextView textView = createTag(flowLayout, tagStr);
		if (defaultTagBg == null) {
			defaultTagBg = textView.getBackground();
		}
		if (isEditableStatus) {
			textView.setOnClickListener(this);
		}
		// position is a flowLayout child index. The value goes to the same index of tagValueList,
		// or to its end when position is negative or past the tags.
		flowLayout.addView(textView, position);
		tagValueList.add(position < 0 || position > tagValueList.size() ? tagValueList.size() : position, tagStr);
		editText.getText().clear();
		editText.performClick();
		isDelAction = false;
		updateHint();

		return true;
	}

	public void setTagList(List<String> tagList) {
		// Appends to the current tags rather than replacing them.
		addTagView(tagList);
		updateHint();
		LogUtil.d("set tag list", new Gson().toJson(tagList));
	}


	public void setTagChangeCallBack(TagChangeCallBack tagChangeCallBack) {
		this.tagChangeCallBack = tagChangeCallBack;
	}

}
