/*
 * Renders one annotation as a row of plain text beside a color swatch. bindData sets the text from
 * the annotation content with HTML markup removed. It paints the swatch from a color name read out
 * of the annotation's JSON extra, falling back to yellow.
 */
package com.garsalor.diigomodule.ui.library.view;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsalor.diigomodule.R;
import com.garsalor.diigomodule.database.model.Annotation;
import com.garsalor.android.base.util.ColorUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HighlightView extends LinearLayout {
    protected View colorView;
    protected TextView content;

    public HighlightView(Context context) {
        this(context, null);
    }

    public HighlightView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HighlightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.widget_highlight, this);
        // Looking the children up here as well as in onFinishInflate lets bindData work even when
        // the view is built in code rather than from XML.
        colorView = findViewById(R.id.color);
        content = (TextView) findViewById(R.id.content);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        colorView = findViewById(R.id.color);
        content = (TextView) findViewById(R.id.content);
    }

    public void bindData(Annotation obj) {
        // Empty or missing content leaves the previous text in place.
        if (obj != null && !TextUtils.isEmpty(obj.getContent())) {
            content.setText(Html.fromHtml(obj.getContent()).toString());
        }
        int colorId = getAnnotationColor(obj);
        // The helper's result is used as a color resource id and resolved here to the actual
        // color.
        int color = getResources().getColor(colorId);
        colorView.setBackgroundColor(color);
    }

    private int getAnnotationColor(Annotation annotation) {
        String color;
        if (annotation == null || annotation.getExtra() == null) {
            return ColorUtil.getHighlightColor("yellow");
        }
        try {
            JSONObject json = new JSONObject(annotation.getExtra());
            // A missing "color" key throws JSONException just like malformed JSON does, so both
            // cases end up yellow.
            color = json.getString("color");
        } catch (JSONException e) {
            e.printStackTrace();
            color = "yellow";
        }
        return ColorUtil.getHighlightColor(color);
    }


}
