/*
 * Shows one level of an outliner's bullet-point tree in a RecyclerView and turns editing commands
 * into changes on its rows. The arguments from newInstance pick the outliner and the parent node.
 * The fragment takes that node's temporary subtree from the host activity's presenter and gives it
 * to BulletPointAdapter. OutlinerEditEvent commands from the event bus are applied only by the
 * fragment at the top of the back stack, and they act on the row whose text view has focus. Local
 * edits go to the fragment presenter and are reported to the host through UpdateUI for undo, while
 * an UpdateBulletEvent reloads the subtree after a refresh.
 */
package com.garsalor.diigomodule.ui.bulletpoint;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.garsalor.diigomodule.R;
import com.garsalor.diigomodule.diigobaseUI.BaseFragment;
import com.garsalor.diigomodule.diigobaseUI.common.ActivityStackManager;
import com.garsalor.diigobase.util.LogUtil;
import com.garsalor.diigomodule.diigobaseUI.widget.DBulletPointTextView;
import com.garsalor.android.base.widget.ScrollChildSwipeRefreshLayout;
import com.garsalor.diigobase.widget.recyclerview.BaseViewHolder;
import com.garsalor.diigomodule.diigoservice.GarsalorServiceimpl;
import com.garsalor.diigomodule.ui.annotation.AnnotationsActivity;
import com.garsalor.diigomodule.ui.event.OutlinerEditEvent;
import com.garsalor.diigomodule.ui.event.UpdateBulletEvent;
import com.garsalor.diigomodule.ui.image.ImageActivity;
import com.garsalor.diigomodule.ui.note.NoteActivity;
import com.garsalor.diigomodule.ui.read.PDFActivity;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Row clicks, Enter and delete handling from the text views, pull-to-refresh and drag-and-drop all
 * call back into methods of this class.
 */
public class BulletPointsFragment extends BaseFragment<BulletPointsActivity> implements BulletPointFragmentContract.View, BulletPointAdapter.BulletPointAdapterListener, DBulletPointTextView.BulletpointCallback, SwipeRefreshLayout.OnRefreshListener, BulletPointHelper.HelperCallback {

    /**
     * newInstance stores its values under these Bundle keys, and setupPresenter reads them back,
     * so they survive fragment recreation.
     */
    public static final String ARGS_OUTLINER_ID = "ARGS_OUTLINER_ID";
    public static final String ARGS_PARENT_ID = "ARGS_PARENT_ID";
    public static final String ARGS_PARENT_TITLE = "ARGS_PARENT_TITLE";
    public static final String ARGS_IS_ROOT = "ARGS_IS_ROOT";
    private ScrollChildSwipeRefreshLayout refreshLayout;

    private int outlinerId;
    private long parentId;
    public String title;

    private boolean isRoot = false;

    private BulletPointFragmentContract.Presenter mPresenter;
    private RecyclerView mRecyclerView;

    private BulletPointAdapter mAdapter;
    private LinearLayoutManager linearLayoutManager;
    private UpdateUI updateUI;

    private ItemTouchHelper itemTouchHelper;
    /**
     * This is the back-stack slot set by the host through setIndexOfStack. isTopFragment compares
     * it with the back-stack count to decide whether this fragment handles edit events.
     */
    private int indexOfStack;
    /**
     * This is false while focusContentItem moves focus and caret in code, so shoudRecordTextChange
     * can tell programmatic changes from typed ones.
     */
    private boolean shouldRecord = true;

    public static BulletPointsFragment newInstance(int outlinerId, long parentId, String title, boolean isRoot) {
        BulletPointsFragment fragment = new BulletPointsFragment();
        Bundle args = new Bundle();
        args.putInt(ARGS_OUTLINER_ID, outlinerId);
        args.putLong(ARGS_PARENT_ID, parentId);
        args.putBoolean(ARGS_IS_ROOT, isRoot);
        args.putString(ARGS_PARENT_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean isRegisterEvents() {
        return true;
    }

    @Override
    protected void onCreateViewBase(Bundle savedInstanceState) {
        // The order matters: setupPresenter fills isRoot and mPresenter, and setupRecyclerView
        // reads both; the refresh view needs mRecyclerView as its scroll child.
        stepViews();
        setupPresenter();
        setupRecyclerView();
        setupRefreshView();
    }

    @Override
    protected int layoutResource() {
        return R.layout.fragment_bullet_point;
    }

    private void stepViews() {
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        mRecyclerView = rootView.findViewById(R.id.bullet_point_recycler);
    }

    public int getIndexOfStack() {
        return indexOfStack;
    }

    public void setIndexOfStack(int indexOfStack) {
        this.indexOfStack = indexOfStack;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must implement UpdateUI; setupPresenter calls updateTitleAndClientId on it
        // unconditionally, so any other context makes attach throw.
        if (context instanceof UpdateUI) {
            updateUI = (UpdateUI) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
        // This fills mActivity from the attach context when the base class has not set it, because
        // setupRecyclerView and setupPresenter use it.
        if (mActivity == null)
            mActivity = (BulletPointsActivity)context;
    }

    public void setUpdateUI(UpdateUI help){
      updateUI = help;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    private void setupRefreshView(){
        refreshLayout.setColorSchemeResources(R.color.blue_clr);
        refreshLayout.setScrollUpChild(mRecyclerView);
        // A pull gesture calls onRefresh, and the spinner is stopped in
        // refreshBulletPointsCallBack once the activity reports back.
        refreshLayout.setOnRefreshListener(this);
    }

    private void setupRecyclerView() {
        linearLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // The adapter is built on the presenter's current root node, so mPresenter must already
        // exist here.
        mAdapter = new BulletPointAdapter(mActivity, mPresenter.getRootTreeNode(), this);
        mAdapter.setClickUrl(this);
        mRecyclerView.setAdapter(mAdapter);
        // Only child levels slide in from the right; the root level opens without animation.
        if(!isRoot) {
            Animation slideIn = AnimationUtils.loadAnimation(mActivity, R.anim.slide_in_right);
            mRecyclerView.startAnimation(slideIn);
        }

        // The drag helper reports moves and drop checks through the HelperCallback methods
        // onItemMove, canDropItem, updateItemIn and updateDragStatus.
        itemTouchHelper = new ItemTouchHelper(new BulletPointHelper().setHelperCallback(this));
        itemTouchHelper.attachToRecyclerView(mRecyclerView);
    }

    private void setupPresenter() {
        Bundle bundle = getArguments();
        outlinerId = bundle.getInt(ARGS_OUTLINER_ID, 0);
        parentId = bundle.getLong(ARGS_PARENT_ID, 0);
        isRoot = bundle.getBoolean(ARGS_IS_ROOT, false);
        title = bundle.getString(ARGS_PARENT_TITLE);

        // This tells the host which title and parent id this level shows before any data is
        // loaded.
        updateUI.updateTitleAndClientId(title, parentId);
        mPresenter = new BulletPointFragmentPresenter(this);
        mPresenter.processIntent(outlinerId, parentId);
        // The subtree for parentId is held by the activity presenter and shared across levels, and
        // this fragment's presenter only keeps a reference to it.
        mPresenter.setTemRootTreeNode(mActivity.mPresenter.getTemRootNode(parentId));
    }

    @Override
    public void notifyAdapter() {
        // The keyboard is hidden and focus cleared before the rebind, so no stale focused row
        // remains after the rows are redrawn.
        hideKeyBoard(true);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void recordUndoAction(Integer actionType, String itemCId, JSONObject oldJson, JSONObject newJson, long timeStamp) {
        if (updateUI != null)
          updateUI.recordUndoAction(actionType, itemCId, oldJson, newJson, timeStamp);
    }

    @Override
    public void onItemClick(long itemCId, String title) {
        // Only positive ids open a child level; a zero or negative id is ignored.
        if (itemCId > 0)
            mActivity.showChildBulletPoints(itemCId, title);
    }

    @Override
    public void onDestroyView() {
        if (mPresenter != null)
            mPresenter.unSubscribe();
        super.onDestroyView();
    }

    @Override
    public void clickItemUrl(String value, String type) {
        // This dispatches on the link type: image, pdf, note and kindle open their own screens,
        // bookmark opens externally, and any other type does nothing. For note the value is parsed
        // as a numeric note id.
        switch (type)
        {
            case "image":
                ArrayList<String> urls = new ArrayList<>();
                urls.add(value);
                startActivity(ImageActivity.newIntent(urls), ImageActivity.class, false);
                break;
            case "pdf":
                startActivity(PDFActivity.newIntent(value), PDFActivity.class, false);
                break;
            case "note":
                startActivity(NoteActivity.newIntent(Long.valueOf(value), false), NoteActivity.class, false);
                break;
            case "kindle":
                Intent intent = AnnotationsActivity.newIntent(value, 1);
                intent.putExtra("isFromKindleMain", true);
                startActivity(intent, AnnotationsActivity.class, false);
                break;
            case "bookmark":
                clickExternalUrl(value);
                break;
            default:
                break;
        }
    }

    @Override
    public void clickExternalUrl(String url) {
        GarsalorServiceimpl.getInstance().openUrl(url);
        // After the service opens the url, the activity stack is told to exit through exitAPP with
        // this fragment's activity.
        ActivityStackManager.getInstance().exitAPP(getActivity());
    }

    @Override
    public void showMsg(String message) {
      toast(message);
    }

    @Override
    public void onRefresh() {
        // The reload runs in the activity presenter, and its result comes back as an
        // UpdateBulletEvent.
        mActivity.mPresenter.refreshData(true);
    }

    boolean isTopFragment()
    {
        // Example: with three back-stack entries, only the fragment whose indexOfStack is 2 counts
        // as the top one.
        return getIndexOfStack() == getFragmentManager().getBackStackEntryCount()-1;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshBulletPointsCallBack(UpdateBulletEvent event) {
        LogUtil.d("test", "refreshBulletPointsCallBack");
        // Hidden fragments ignore the event, so only the visible level rebinds to the reloaded
        // subtree.
        if (isVisible()) {
            if (event.isUpdateSuccess)
            {
                mPresenter.setTemRootTreeNode(mActivity.mPresenter.getTemRootNode(parentId));
                mAdapter.setTemRootNode(mPresenter.getRootTreeNode());
                notifyAdapter();
            }
            else
                toast("can't refresh data, please try again later.");

            // The spinner is stopped after 100 ms in both the success and failure cases.
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            }, 100);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEditEvent(OutlinerEditEvent event) {
        LogUtil.d("test", "handleEditEvent" + String.valueOf(isTopFragment()));
        if (isTopFragment())
        {
            // 256 adds items at the root, 512 refreshes the list
            if (event.getStatus() == 256)
            {
                mPresenter.dealAddGarsalorItem(event.getAddItems());
            }
            else if (event.getStatus() == 512)
            {
                handleEditAction(0, event.getStatus());
            }
            else
            {
                // Other statuses act on the focused row; its tag holds the item id, and a missing
                // view or tag ends the handling.
                View focusView = getActivity().getCurrentFocus();
                try{
                    if (focusView == null || focusView.getTag() == null)
                        return;
                    long cId = Long.valueOf(focusView.getTag().toString());
                    // If the id is not found, the index fails the range check in handleEditAction,
                    // so nothing happens.
                    handleEditAction(mAdapter.getIndexOfItem(cId), event.getStatus());
                }catch (NumberFormatException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

     void handleEditAction(int position, int code)
     {
        // Positions outside 0..itemCount-1 are ignored, so status 512, sent with position 0,
        // refreshes only when the list has at least one row. Codes map to bold, strike-through,
        // italic, show or hide the note, focus up or down, move the caret, indent or refresh, and
        // unknown codes do nothing.
        if (position >= 0 && position < mAdapter.getItemCount())
        {
            switch (code)
            {
                case 16:
                    setFontStyle(position, Typeface.BOLD, false);
                    break;
                case 32:
                    setFontStyle(position, Typeface.NORMAL, true);
                    break;
                case 64:
                    setFontStyle(position, Typeface.ITALIC, false);
                    break;
                case 8:
                    updateDesNote(position, true);
                    break;
                case 128:
                    updateDesNote(position, false);
                    break;
                case 2:
                    cursorUpOrDown(position, true);
                    break;
                case 4:
                    cursorUpOrDown(position, false);
                    break;
                case 4096:
                    cursorMoveLeft(position, true);
                    break;
                case 8192:
                    cursorMoveLeft(position, false);
                    break;
                case 1024:
                    indentPoint(position, true);
                    break;
                case 2048:
                    indentPoint(position, false);
                    break;
                case 512:
                    notifyAdapter();
                    break;
            }
        }
     }

    void cursorMoveLeft(int position, boolean left)
    {
        LogUtil.d("test", String.valueOf(position) + " " + String.valueOf(left));
        if (position >= 0 && position < mAdapter.getItemCount())
        {
            // The caret moves by one character, left from the selection start or right from the
            // selection end, clamped to the text. Example: a selection 3..6 in a 10-character text
            // becomes caret 2 going left or caret 7 going right.
            BaseViewHolder viewHolder = (BaseViewHolder)mRecyclerView.findViewHolderForLayoutPosition(position);
            DBulletPointTextView contentView = (DBulletPointTextView)viewHolder.get(R.id.bullet_content);
            Editable editable = contentView.getText();
            int end = Selection.getSelectionEnd(editable);
            int start = Selection.getSelectionStart(editable);
            if (!left)
            {
                end++;
                end = end > editable.toString().length() ? editable.toString().length() : end;
                contentView.setSelection(end);
            }
            else
            {
                start --;
                start = start < 0 ? 0 : start;
                contentView.setSelection(start);
            }
        }
    }

     void indentPoint(int position, boolean left)
     {
         LogUtil.d("test", String.valueOf(position) + " " + String.valueOf(left));
         if (position >= 0 && position < mAdapter.getItemCount())
         {
             BaseViewHolder viewHolder = (BaseViewHolder)mRecyclerView.findViewHolderForLayoutPosition(position);
             DBulletPointTextView contentView = (DBulletPointTextView)viewHolder.get(R.id.bullet_content);
             Editable editable = contentView.getText();
             int end = Selection.getSelectionEnd(editable);
             int start = Selection.getSelectionStart(editable);
             // The selection is read before the move because the adapter may rebind the row. Focus
             // then returns to the same position, at the old end for an indent and the old start
             // for an outdent.
             mAdapter.moveItemLeftOrRight(position, left);
             if (!left)
                 focusContentItem(position, end);
             else
                 focusContentItem(position, start);
         }
     }

     void setFontStyle(int position, int newStyle, boolean isCancle)
     {
         if (position >= 0 && position < mAdapter.getItemCount())
         {
             BaseViewHolder viewHolder = (BaseViewHolder)mRecyclerView.findViewHolderForLayoutPosition(position);
             DBulletPointTextView contentView = (DBulletPointTextView)viewHolder.get(R.id.bullet_content);
             Editable editable = contentView.getText();
             int start = Selection.getSelectionStart(editable);
             int end = Selection.getSelectionEnd(editable);
             // Styling needs a non-empty selection; with a bare caret the span logic is skipped
             // but the content is still saved below.
             if (start != end)
             {
                 DBulletPointTextView.ExpandStyleSpan[] spans = (DBulletPointTextView.ExpandStyleSpan[])editable.getSpans(start, end, DBulletPointTextView.ExpandStyleSpan.class);
                 if (spans.length > 0)
                 {
                     // Only the first style span overlapping the selection is merged, and any
                     // others are left as they are.
                     DBulletPointTextView.ExpandStyleSpan expandStyleSpan = spans[0];
                     int style = expandStyleSpan.getStyle();
                     int oldStart = editable.getSpanStart(expandStyleSpan);
                     int oldEnd = editable.getSpanEnd(expandStyleSpan);
                     boolean isStrick = expandStyleSpan.getStrike();
                     // If the selection covers the whole old span, the styles merge and the old
                     // span is dropped. Otherwise the old span is trimmed to the part outside the
                     // selection: span 2..10 with selection 0..5 keeps 5..10.
                     if (start <= oldStart && end >= oldEnd)
                     {
                         // Typeface styles add up, so italic 2 plus bold 1 gives 3 (bold italic).
                         // A style that is already 3, or equal to the new one, is kept, and
                         // strike-through stays on if either side had it.
                         newStyle = style == newStyle || style >= 3 ? style : style + newStyle;
                         isCancle = isStrick || isCancle;
                         editable.removeSpan(expandStyleSpan);
                     }
                     else
                     {
                         // shrink the old span to the part outside the selection
                         if (start > oldStart)
                         {
                             // This case covers a selection inside the old span, where the tail
                             // after the selection keeps the old style in a new span.
                             if (end < oldEnd)
                                 editable.setSpan(new DBulletPointTextView.ExpandStyleSpan(style, isStrick), end, oldEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                             oldEnd = start;
                         }
                         else
                             oldStart = end;
                         // Worked example: an old span 2..10 with a selection of 5..8 is kept as
                         // 2..5, and 8..10 gets a span with the old style.
                         editable.setSpan(expandStyleSpan, oldStart, oldEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                     }
                     DBulletPointTextView.ExpandStyleSpan newSpan = new DBulletPointTextView.ExpandStyleSpan(newStyle, isCancle);
                     editable.setSpan(newSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                 }
                 else
                 {
                     // Text with no style span yet simply gets a new span over the selection.
                     DBulletPointTextView.ExpandStyleSpan newSpan = new DBulletPointTextView.ExpandStyleSpan(newStyle, isCancle);
                     editable.setSpan(newSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                 }

             }
             // The row tag holds the item id, and the whole styled content is written back through
             // the adapter so the new spans are kept.
             String cIdStr = contentView.getTag().toString();
             try{
                 long cId = Long.valueOf(cIdStr);
                 String mainNote = contentView.getGarsalorContent(0, false, false);
                 mAdapter.editContentText(cId, mainNote, null, false);

             }catch (NumberFormatException e)
             {
                 // tag is not an item id, nothing to save
             }
         }
     }

     void updateDesNote(int position, boolean show)
     {
         if(position >= 0 && position < mAdapter.getItemCount())
         {
             BaseViewHolder holder = (BaseViewHolder) mRecyclerView.findViewHolderForLayoutPosition(position);
             DBulletPointTextView desNoteView = (DBulletPointTextView) holder.get(R.id.des_note);
             // Showing the note moves focus into it with the caret at the start. Hiding it first
             // moves focus to the main text with the caret at the end, and only then hides the
             // note view.
             if(show)
             {
                 desNoteView.setVisibility(View.VISIBLE);
                 desNoteView.requestFocus();
                 desNoteView.setSelection(0);
             }
             else {
                 DBulletPointTextView textView = (DBulletPointTextView) holder.get(R.id.bullet_content);
                 textView.requestFocus();
                 textView.setSelection(textView.getText().toString().length());
                 desNoteView.setVisibility(View.GONE);
             }
         }
     }

    void cursorUpOrDown(int position, boolean left)
    {
        int selectIndex = -1;
        // Here true means the row above and false the row below. Nothing moves past the first or
        // last row, and focus lands at the start of the target row.
        if (left && position > 0)
            selectIndex = position - 1;
        else if (!left && position < mAdapter.getItemCount() - 1)
            selectIndex = position + 1;
        if (selectIndex >= 0)
            focusContentItem(selectIndex, 0);
    }

     @Override
     public void removeCurrentItem(String cId) {
         try{
             // The index is the row above the deleted item. The first row, at index 0, gives -1
             // and is never deleted here.
             int index = mAdapter.getIndexOfItem(Long.valueOf(cId)) - 1;
             if (index >= 0)
             {
                 if (mAdapter.deleteItem(Long.valueOf(cId)))
                 {
                     // A range of -1 puts the caret at the end of the previous row's text.
                     focusContentItem(index, -1);
                 }
             }

         }catch (NumberFormatException e)
         {
            e.printStackTrace();
         }
     }

    @Override
    public void handleEnterEvent(String parentItemCId) {
        try {
          int parentIndex = mAdapter.getIndexOfItem(Long.valueOf(parentItemCId));
          if (parentIndex >= 0)
          {
              BaseViewHolder holder = (BaseViewHolder) mRecyclerView.findViewHolderForLayoutPosition(parentIndex);
              DBulletPointTextView contentView = (DBulletPointTextView)holder.get(R.id.bullet_content);
              // The text is split at the caret: one call gets the part for the current item and
              // the other the part for the new item. The new item is inserted after the current
              // one under a fresh local client id, and the caret goes to the start of the new row.
              int position = contentView.getSelectionStart();
              if (position >= 0)
              {
                  String mainNote = contentView.getGarsalorContent(position, true, true);
                  String leftNote = contentView.getGarsalorContent(position, true, false);
                  mAdapter.addItemInPosition(Long.valueOf(parentItemCId), mPresenter.getLocalCilentId(), leftNote, mainNote);
                  focusContentItem(parentIndex + 1, 0);
              }
          }
        }catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void processLocalData(Integer actionType, String itemCId, JSONObject oldJson, JSONObject newJson, long timeStamp) {
        // The change goes to the presenter first, and then the same data is passed to the host for
        // undo.
        mPresenter.processLocalData(actionType, itemCId, oldJson, newJson, timeStamp);
        recordUndoAction(actionType, itemCId, oldJson, newJson, timeStamp);
    }

    @Override
    public boolean shoudRecordTextChange() {
        // This returns false between a focusContentItem call and the moment its delayed task finds
        // the row.
        return shouldRecord;
    }

    void focusContentItem(final int selectIndex, final int range)
    {
        // Recording pauses so the focus and selection changes below are not recorded as text
        // edits.
        shouldRecord = false;
        mRecyclerView.scrollToPosition(selectIndex);
        // The 200 ms delay gives the RecyclerView time to lay out the scrolled-to row before its
        // view holder is looked up.
        mRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                BaseViewHolder holder = (BaseViewHolder)mRecyclerView.findViewHolderForLayoutPosition(selectIndex);
                if(holder != null)
                {
                    DBulletPointTextView textView = (DBulletPointTextView)holder.get(R.id.bullet_content);
                    textView.requestFocus();
                    // Any range outside 0..length-1, such as -1 or the full length, puts the caret
                    // at the end of the text.
                    if (range >= 0 && range < textView.getText().toString().length())
                        textView.setSelection(range);
                    else
                        textView.setSelection(textView.getText().toString().length());
                    // Recording resumes only inside the branch where the row's holder was found.
                    shouldRecord = true;
                }
            }
        }, 200);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDestroy() {
        if (mPresenter != null) {
            // The presenter status is reset and its subscriptions dropped when the fragment is
            // destroyed; onDestroyView also unsubscribes.
            mPresenter.resetStatus();
            mPresenter.unSubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtil.d("test", "onHiddenChanged" + String.valueOf(hidden));
    }

    @Override
    public void onItemMove(int fromIndex, int toIndex, long toCid, boolean isSameList, boolean isSubList) {
        if (isSubList)
        {
            // A move inside a sub-list only animates the rows, while other moves change the tree
            // through the adapter, which is told whether the target is in the same list.
            mAdapter.notifyItemMoved(fromIndex, toIndex);
        }
        else
        {
           mAdapter.moveItemFrom(fromIndex, toIndex, toCid, isSameList);
        }
    }

    @Override
    public void updateDragStatus(boolean dragStatus) {
        // The keyboard is hidden with the drag status passed along; hideKeyBoard clears focus and
        // selection on every call.
        hideKeyBoard(dragStatus);
    }


    private void hideKeyBoard(boolean isChangeParent)
    {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getActivity().getCurrentFocus();
        // When nothing has focus, a new unattached View stands in so the calls below still have a
        // view to use.
        if (view == null) {
            view = new View(getActivity());
        }
        view.clearFocus();
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        if (view instanceof TextView){
            Selection.removeSelection((Spannable) ((TextView)view).getText());
        }
    }

    @Override
    public void updateItemIn(int position, boolean direction) {
        // Here the drag helper indents or outdents the row at this position through the same
        // adapter call indentPoint uses.
        mAdapter.moveItemLeftOrRight(position, direction);
    }

    @Override
    public boolean canDropItem(int fromPosition, int toPosition) {
        // The adapter's tree rules decide whether a dragged row may land at the target position.
        return mAdapter.canDropItemInPosition(fromPosition, toPosition);
    }

    /**
     * The host activity implements this interface, as onAttach requires. It gets the shown level's
     * title and parent id, and every undoable change made in this fragment.
     */
    interface UpdateUI {
        void updateTitleAndClientId(String title, long cId);
        void recordUndoAction(Integer actionType, String itemCId, JSONObject oldJson, JSONObject newJson, long timeStamp);
    }
}
