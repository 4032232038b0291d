/*
 * Empty-state view that inflates its own layout into itself and shows a title and a message. Each
 * can be set from a string or from a string resource. The two text views are looked up right after
 * inflation in the constructor.
 */
package com.garsalor.android.base.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsalor.android.R;

public class DEmptyView extends RelativeLayout {

    private TextView titleTv;
    private TextView msgTv;

    public DEmptyView(Context context){
        this(context,null);
    }

    public DEmptyView(Context context, AttributeSet attrs){
        this(context,attrs,0);
    }

    public DEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_empty_view,this);
        titleTv = (TextView) findViewById(R.id.empty_title_tv);
        msgTv = (TextView) findViewById(R.id.empty_msg_tv);
    }

    @Override
    protected void onFinishInflate() {
        // Child views are looked up again here, which runs when this view itself is inflated from
        // XML; the constructor has already looked them up for views built with new.
        super.onFinishInflate();
        titleTv = (TextView) findViewById(R.id.empty_title_tv);
        msgTv = (TextView) findViewById(R.id.empty_msg_tv);
    }

    /**
     * If the layout lacks these ids, the fields are null and the setters throw.
     */
    public void setTitle(@NonNull String title){
        titleTv.setText(title);
    }

    public void setMsg(@NonNull String msg){
        msgTv.setText(msg);
    }

    /**
     * Resolves the id through the context's resources; an id that does not exist throws
     * Resources.NotFoundException.
     */
    public void setTitle(@StringRes int res){
        titleTv.setText(getContext().getResources().getString(res));
    }

    public void setMsg(@StringRes int res){
        msgTv.setText(getContext().getResources().getString(res));
    }

}
