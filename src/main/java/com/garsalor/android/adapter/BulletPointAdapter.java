/*
 * Adapter that lists bullet points followed by one footer row. Each bullet row shows its content
 * and a child count. Bookmark entries render their content from the wrapper; others show plain
 * text. Tapping the text or the count reports the position and the displayed text to the item
 * listener, but only when the bullet has children. The adapter sets itself as each text view's
 * link callback and passes link taps and messages on to the delegate set with setClickUrl.
 */
package com.garsalor.android.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garsalor.android.R;
import com.garsalor.android.base.widget.DBulletPointTextView;
import com.garsalor.android.ui.bulletpoint.model.BulletPointWrapper;
import com.garsalor.diigobase.adapter.BaseMultiTypeAdapter;
import com.garsalor.diigobase.widget.recyclerview.BaseViewHolder;

import java.util.List;

public class BulletPointAdapter extends BaseMultiTypeAdapter implements DBulletPointTextView.BulletpointCallback {
    /**
     * Footer type id, used by itemType, itemTypeIds and createHolder.
     */
    private static final int TYPE_BOTTOM = 3;
    private List<BulletPointWrapper> bulletPoints;

    public interface BulletPointItemClickListener {
        void onItemClick(int position, String content);
    }
    private BulletPointItemClickListener itemClickListener;
    private DBulletPointTextView.BulletpointCallback clickUrl;

    public BulletPointAdapter(Context context, List<BulletPointWrapper> bulletPoints, BulletPointItemClickListener itemClickListener) {
        super(context);
        this.bulletPoints = bulletPoints;
        this.itemClickListener = itemClickListener;
    }

    @Override
    protected int itemCount() {
        // Adds one row for the footer: 3 bullets give 4 rows, with the footer at position 3. An
        // empty list still shows the footer.
        return bulletPoints.size() + 1;
    }

    @Override
    protected int itemType(int position) {
        // The position equal to the list size is the footer. Every other row uses ITEM_TYPE_NORMAL.
        return position == bulletPoints.size() ? TYPE_BOTTOM : ITEM_TYPE_NORMAL;
    }

    @Override
    protected int[] itemLayoutResourceIds() {
        // This array is paired by index with itemTypeIds: {ITEM_TYPE_NORMAL, TYPE_BOTTOM}.
        return new int[]{R.layout.layout_bullet_point_item, R.layout.layout_bullet_point_item_bottom};
    }

    @Override
    protected int[] itemTypeIds() {
        return new int[] {ITEM_TYPE_NORMAL, TYPE_BOTTOM};
    }

    @Override
    protected void bindHolder(BaseViewHolder holder, final int position) {
        // The footer row has nothing to bind.
        if(position == bulletPoints.size()){
            return;
        }
        final BulletPointWrapper bulletPointLocal = bulletPoints.get(position);
        final DBulletPointTextView contentTv = (DBulletPointTextView) holder.get(R.id.bullet_content);
        // Links inside the text call back into this adapter, which forwards them to clickUrl.
        contentTv.bulletpointCallback = this;
        TextView childCountTv = (TextView) holder.get(R.id.child_count_tv);
        contentTv.setTransformationMethod(null);
        // LocalLinkMovementMethod makes links inside the text respond to taps.
        contentTv.setMovementMethod(DBulletPointTextView.LocalLinkMovementMethod.getInstance());

        // Bookmark entries hand the whole wrapper to the text view; the others show only the
        // bullet's content.
        if (bulletPointLocal.isBookmark) {
            contentTv.setBulletPointWrapper(bulletPointLocal);
        } else {
            contentTv.setText(bulletPointLocal.bulletPoint.content);
        }

        if (bulletPointLocal.childCount == 0) {
            // INVISIBLE rather than GONE keeps the count's space in the row layout.
            childCountTv.setVisibility(View.INVISIBLE);
        } else {
            childCountTv.setVisibility(View.VISIBLE);
            childCountTv.setText(String.valueOf(bulletPointLocal.childCount));
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // Taps on bullets without children are ignored. The text reported is what the
                    // view currently displays.
                    if (bulletPointLocal.childCount > 0) {
                        itemClickListener.onItemClick(position, contentTv.getText().toString());
                    }
                }
            }
        };
        childCountTv.setOnClickListener(clickListener);
        contentTv.setOnClickListener(clickListener);
    }

    @Override
    public BaseViewHolder createHolder(View view, int itemType) {
        BaseViewHolder holder = new BaseViewHolder(view);
        // The footer holder caches nothing, because bindHolder never reads its views.
        if (itemType == ITEM_TYPE_NORMAL) {
            holder.caching(R.id.bullet_content);
            holder.caching(R.id.child_count_tv);
        }
        return holder;
    }

    public void setClickUrl(DBulletPointTextView.BulletpointCallback mCallback) {
        this.clickUrl = mCallback;
    }

    @Override
    public void clickItemUrl(String itemUrl, String itemtype) {
        // Each of these callbacks does nothing until setClickUrl supplies a delegate.
        if(clickUrl != null){
            clickUrl.clickItemUrl(itemUrl,itemtype);
        }
    }

    @Override
    public void clickExternalUrl(String url) {
        if(clickUrl != null){
            clickUrl.clickExternalUrl(url);
        }
    }

    @Override
    public void showMsg(String msg) {
        if(clickUrl != null){
            clickUrl.showMsg(msg);
        }
    }
}
