/*
 * Shows up to five annotation previews for one link, plus a "view all" entry that opens the full
 * annotations screen. bindData filters the given list, fills the fixed HighlightView slots in
 * order and hides any unused ones. The view-all control appears only when more annotations remain
 * than there are slots. The slot list and the view-all listener are set up in onFinishInflate, so
 * bindData must not run before inflation has finished.
 */
package com.garsalor.diigomodule.ui.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.garsalor.diigomodule.R;
import com.garsalor.diigomodule.database.model.Annotation;
import com.garsalor.diigobase.util.ListUtil;
import com.garsalor.diigomodule.ui.annotation.AnnotationsActivity;

import java.util.ArrayList;
import java.util.List;

public class HighlightAreaView extends LinearLayout {
    public static final int CHILD_COUNT = 5;
    /**
     * Holds the slots in layout order, child0 to child4; bindData indexes it by position.
     */
    protected List<View> children = new ArrayList<>(CHILD_COUNT);
    protected View viewAll;
    protected String linkUrl;

    public HighlightAreaView(Context context) {
        this(context, null);
    }

    public HighlightAreaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HighlightAreaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.widget_highlight_area, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        children.add(findViewById(R.id.child0));
        children.add(findViewById(R.id.child1));
        children.add(findViewById(R.id.child2));
        children.add(findViewById(R.id.child3));
        children.add(findViewById(R.id.child4));

        viewAll = findViewById(R.id.view_all);
        viewAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the linkUrl field at click time, so the most recent bindData call decides
                // which link opens.
                getContext().startActivity(AnnotationsActivity.newIntent(getContext(), linkUrl, 0));
            }
        });
    }

    public void bindData(List<Annotation> annotationsList, String linkUrl) {
        this.linkUrl = linkUrl;
        if (ListUtil.isEmpty(annotationsList)) {
            setVisibility(GONE);
        } else {
            // drop annotations of type 8, only the rest are shown
            for (int i = 0; i < annotationsList.size(); i++) {
                if (8 == annotationsList.get(i).getType()) {
                    // Removes from the caller's own list; stepping i back keeps the element that
                    // shifted into position i from being skipped.
                    annotationsList.remove(i);
                    i--;
                }
            }
            final int realCount = annotationsList.size();
            // For example, seven annotations with one removed leaves six, so all five slots fill
            // and view all shows.
            viewAll.setVisibility(realCount > CHILD_COUNT ? VISIBLE : GONE);
            for (int i = 0; i < CHILD_COUNT; i++) {
                HighlightView highlightView = (HighlightView) children.get(i);

                if (i <= realCount - 1) {
                    highlightView.setVisibility(VISIBLE);
                    highlightView.bindData(annotationsList.get(i));
                } else {
                    highlightView.setVisibility(GONE);
                }
            }
            // Hides the whole area when the filter removed every annotation.
            setVisibility(realCount > 0 ? VISIBLE : GONE);
        }
    }


}
