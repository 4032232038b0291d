/*
 * A RelativeLayout that inflates view_empty_view into itself and exposes setters for its title and
 * message text views, each taking either a string or a string resource id.
 */
package com.garsalor.diigomodule.diigobaseUI.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsalor.diigomodule.R;

public class DEmptyView extends RelativeLayout {

	private TextView titleTv;
	private TextView msgTv;

	public DEmptyView(Context context){
		this(context,null);
	}

	public DEmptyView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DEmptyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflate(context, R.layout.view_empty_view, this);
		titleTv = (TextView) findViewById(R.id.empty_title_tv);
		// Both setters rely on these lookups; a layout without these ids would leave the fields
		// null.
		msgTv = (TextView) findViewById(R.id.empty_msg_tv);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The setters use these references; they are also set in the constructor.
		titleTv = (TextView) findViewById(R.id.empty_title_tv);
		msgTv = (TextView) findViewById(R.id.empty_msg_tv);
	}

	public void setTitle(@NonNull String title) {
		this.titleTv.setText(title);
	}

	public void setMsg(@NonNull String msg) {
		this.msgTv.setText(msg);
	}

	public void setTitle(@StringRes int titleId) {
		// Resolves the id through the context's resources before setting the text.
		this.titleTv.setText(getContext().getResources().getString(titleId));
	}

	public void setMsg(@StringRes int msgId) {
		this.msgTv.setText(getContext().getResources().getString(msgId));
	}
}
