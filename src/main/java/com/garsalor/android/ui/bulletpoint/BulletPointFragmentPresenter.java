/*
 * Holds the bullet list for a single level; setBulletPoints fills the list from the activity
 * presenter's index instead of loading it here. processIntent stores the outliner id and parent
 * id.
 */
package com.garsalor.android.ui.bulletpoint;

import com.garsalor.android.Garsalor;
import com.garsalor.android.base.common.MPresenter;
import com.garsalor.android.ui.bulletpoint.model.BulletPointWrapper;
import com.garsalor.diigobase.util.ListUtil;

import java.util.ArrayList;
import java.util.List;

public class BulletPointFragmentPresenter extends MPresenter<BulletPointFragmentContract.View, Garsalor> implements BulletPointFragmentContract.Presenter {
    /**
     * The same list instance is used for the presenter's lifetime. setBulletPoints refills it in
     * place, so a reference that getBulletPoints handed out earlier shows the new items.
     */
    private List<BulletPointWrapper> mBulletPoints = new ArrayList<>();
    private long parentId;
    private long outlinerId;

    public BulletPointFragmentPresenter(BulletPointFragmentContract.View view, Garsalor garsalor){
        super(view,garsalor);
    }

    @Override
    public void processIntent(long outLinerId, long parentBulletId) {
        outlinerId = outLinerId;
        parentId = parentBulletId;
    }

    @Override
    public void loadData() {

    }

    @Override
    public List<BulletPointWrapper> getBulletPoints() {
        return mBulletPoints;
    }

    @Override
    public void setBulletPoints(List<BulletPointWrapper> bulletPoints) {
        // Null input leaves the current contents; an empty list clears the level.
        if(bulletPoints != null){
            mBulletPoints.clear();
            mBulletPoints.addAll(bulletPoints);
        }
    }
}
