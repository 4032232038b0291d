/*
 * Shows one level of the bullet tree for a given parent and handles taps on its items. When its
 * view is created, it reads its arguments, copies its parent's children from the activity
 * presenter into its own presenter, and binds that list to a RecyclerView. Tapping an item with
 * children asks the activity to push the next level, and tapping the title slides this level out
 * and goes back. Links open the matching reader screen. Pull-to-refresh asks the activity
 * presenter to reload, and the resulting UpdateBulletEvent makes every registered level re-read
 * its own children.
 */
package com.garsalor.android.ui.bulletpoint;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.garsalor.android.Garsalor;
import com.garsalor.android.R;
import com.garsalor.android.adapter.BulletPointAdapter;
import com.garsalor.android.base.util.StringUtil;
import com.garsalor.android.base.widget.DBulletPointTextView;
import com.garsalor.android.base.widget.ScrollChildSwipeRefreshLayout;
import com.garsalor.android.event.UpdateBulletEvent;
import com.garsalor.android.ui.browser.BrowserActivity;
import com.garsalor.android.ui.bulletpoint.model.BulletPointWrapper;
import com.garsalor.android.ui.bulletpoint.select.SelectBMActivity;
import com.garsalor.android.ui.image.ImageActivity;
import com.garsalor.android.ui.note.NoteActivity;
import com.garsalor.android.ui.read.PDFActivity;
import com.garsalor.android.ui.read.ReadActivity;
import com.garsalor.diigobase.BaseFragment;
import com.garsalor.diigobase.common.IOC;
import com.github.clans.fab.FloatingActionButton;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BulletPointsFragment extends BaseFragment<BulletPointsActivity> implements BulletPointFragmentContract.View ,
        BulletPointAdapter.BulletPointItemClickListener , DBulletPointTextView.BulletpointCallback , SwipeRefreshLayout.OnRefreshListener{

    /**
     * Argument keys: newInstance writes them and setupPresenter reads them back.
     */
    public static final String ARGS_OUTLINER_ID = "ARGS_OUTLINER_ID";
    public static final String ARGS_PARENT_ID = "ARGS_PARENT_ID";
    public static final String ARGS_PARENT_TITLE = "ARGS_PARENT_TITLE";

    @IOC(id = R.id.bullet_point_recycler)
    private RecyclerView mRecyclerView;

    @IOC(id = R.id.parent_title_tv,click = true)
    private TextView titleTv;

    @IOC(id = R.id.view_line)
    private View titleLine;

    @IOC(id = R.id.content_view)
    private View contentView;

    @IOC(id = R.id.fab_btn_bp,click = true)
    private FloatingActionButton addBulletPoint;

    @IOC(id = R.id.refresh_layout)
    private ScrollChildSwipeRefreshLayout refreshLayout;

    private BulletPointAdapter mAdapter;
    private long parentId;
    private long outlinerId;
    private BulletPointFragmentContract.Presenter mPresenter;

    public static BulletPointsFragment newInstance(long outlinerId,long parentId, String title){
        BulletPointsFragment fragment = new BulletPointsFragment();
        Bundle args = new Bundle();
        args.putLong(ARGS_OUTLINER_ID,outlinerId);
        args.putLong(ARGS_PARENT_ID,parentId);
        args.putString(ARGS_PARENT_TITLE,title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int layoutResource() {
        return R.layout.fragment_bullet_point;
    }

    @Override
    protected void onCreateViewBase(Bundle savedInstanceState) {
        // setupPresenter must run first, because it creates mPresenter, whose list
        // setupRecyclerView passes to the adapter. It also sets the title visibility that the
        // animation check reads.
        setupPresenter();
        setupRecyclerView();
        setupRefreshView();

    }
    private void setupRefreshView() {
        refreshLayout.setColorSchemeResources(R.color.blue_clr);
        refreshLayout.setScrollUpChild(mRecyclerView);
        refreshLayout.setOnRefreshListener(this);
    }

    private void setupRecyclerView(){
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL,false));
        mAdapter = new BulletPointAdapter(mActivity,mPresenter.getBulletPoints(),this);
        mAdapter.setClickUrl(this);
        mRecyclerView.setAdapter(mAdapter);
        // Only the deeper levels, which show a title, slide in; the top level appears without an
        // animation.
        if(titleTv.getVisibility()==View.VISIBLE){
            Animation animation = AnimationUtils.loadAnimation(mActivity,R.anim.slide_in_right);
            mRecyclerView.startAnimation(animation);
        }
    }

    private void setupPresenter(){
        Bundle args = getArguments();
        // Missing arguments fall back to 0, which is the top level's parent id.
        outlinerId = args.getLong(ARGS_OUTLINER_ID,0);
        parentId = args.getLong(ARGS_PARENT_ID,0);
        String title = args.getString(ARGS_PARENT_TITLE);
        if(TextUtils.isEmpty(title)){
            titleTv.setVisibility(View.GONE);
            titleLine.setVisibility(View.GONE);
        } else {
            // A long title is shortened by StringUtil.ellipsizeEnd with a limit of 32.
            titleTv.setText(StringUtil.ellipsizeEnd(title,32));
        }
        mPresenter = new BulletPointFragmentPresenter(this,(Garsalor)mActivity.getApplication());
        mPresenter.processIntent(outlinerId,parentId);
        // This reads the activity's presenter, so the activity's onCreateBase must already have
        // run. The children are copied into this presenter's list, not shared with the map.
        mPresenter.setBulletPoints(((BulletPointsActivity)mActivity).mPresenter.getBulletPoints(parentId));
    }

    @Override
    protected boolean isRegisterEvents() {
        // Returns true, unlike the activity, because this class has the @Subscribe handler for
        // UpdateBulletEvent.
        return true;
    }

    @Override
    public void onClick(android.view.View v) {
        switch (v.getId()){
            case R.id.parent_title_tv:
                Animation animation = AnimationUtils.loadAnimation(mActivity,R.anim.slide_out_right);
                contentView.startAnimation(animation);
                // The back navigation waits until onAnimationEnd, so the level slides out visibly
                // before it is popped.
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        ((BulletPointsActivity)mActivity).onBackPressed();
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                break;
            case R.id.fab_btn_bp:
                // Starts SelectBMActivity with this fragment's outliner id.
                startActivity(SelectBMActivity.newIntent(mActivity, outlinerId));
                break;
            default:
                break;
        }
    }

    @Override
    public void notifyAdapter() {
        // Redraws every row; it is called after setBulletPoints has refilled the list.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(int position, String currentShowString) {
        // Positions at or past the list's size are ignored. Only items with a nonzero child count
        // open a deeper level, and the text shown for the item becomes that level's title.
        if(position < mPresenter.getBulletPoints().size()){
            BulletPointWrapper bulletPointLocal = (BulletPointWrapper)mPresenter.getBulletPoints().get(position);
            if(bulletPointLocal.childCount != 0){
                mActivity.showChildBulletPoints(bulletPointLocal.bulletPoint.bullet_client_id,currentShowString);
            }
        }
    }

    @Override
    public void clickItemUrl(String itemUrl,String itemtype) {
        // The item type picks the screen: bookmark, image, pdf and note each open one, and any
        // other type does nothing.
        switch (itemtype){
            case "bookmark":
                startActivity(ReadActivity.newIntent(itemUrl,false),ReadActivity.class,false);
                break;
            case "image":
                // The image screen takes a list, so the single url is wrapped in a list of one.
                ArrayList<String> urls = new ArrayList<>();urls.add(itemUrl);
                startActivity(ImageActivity.newIntent(urls),ImageActivity.class,false);
                break;
            case "pdf":
                startActivity(PDFActivity.newIntent(itemUrl),PDFActivity.class,false);
                break;
            case "note":
                // For a note, the string carries the note id, which is parsed as a long; a
                // non-numeric value throws NumberFormatException.
                startActivity(NoteActivity.newIntent(Long.valueOf(itemUrl),false),NoteActivity.class,false);
                break;
            default:
                break;
        }
    }

    @Override
    public void clickExternalUrl(String url) {
        startActivity(BrowserActivity.newIntent(url),BrowserActivity.class,false);
    }

    @Override
    public void showMsg(String msg) {
        toast(msg);
    }

    /**
     * The reload runs in the activity presenter; the spinner is stopped later, in
     * refreshBulletPointsCallBack, when the event arrives.
     */
    @Override
    public void onRefresh() {
        ((BulletPointsActivity)mActivity).mPresenter.refreshData();
    }

    /**
     * Runs on the main thread, and each level re-reads only its own parent's children. An empty
     * result clears the level.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshBulletPointsCallBack(UpdateBulletEvent event){
        // On success, this level's list is replaced in place and the adapter redraws it; on
        // failure the old items stay.
        if(event.isUpdateSuccess){
            mPresenter.setBulletPoints(((BulletPointsActivity)mActivity).mPresenter.getBulletPoints(parentId));
            notifyAdapter();
        }else {
            toast("can't refresh data, please try again later.");
        }
        // The spinner is stopped in both cases, 100 ms after the event, through a post on the
        // refresh layout.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        }, 100);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.unSubscribe();
    }
}
