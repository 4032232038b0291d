package com.garsalor.diigomodule.diigobaseUI.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A one-line, sideways scrolling bar of suggested words (tags) shown above the keyboard; tapping
 * one hands it to the service.
 */
public class CandidateView extends HorizontalScrollView {

    public interface SuggestInterface {
        void pickSuggestionManually(String str);
    }

    private final LinearLayout container;
    private SuggestInterface mService;

    public CandidateView(Context context) {
        this(context, null);
    }

    public CandidateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER_VERTICAL);
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setService(SuggestInterface service) {
        mService = service;
    }

    /**
     * Shows the words in the given order. With typedWordValid the first word is the one typed so
     * far and is shown in bold; completions tells the list holds completions of it.
     */
    public void setSuggestions(List<String> suggestions, boolean completions, boolean typedWordValid) {
        clear();
        if (suggestions == null) {
            return;
        }
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (int i = 0; i < suggestions.size(); i++) {
            final String word = suggestions.get(i);
            TextView tv = new TextView(getContext());
            tv.setText(word);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(padding, 0, padding, 0);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            if (i == 0 && typedWordValid) {
                tv.setTypeface(Typeface.DEFAULT_BOLD);
            }
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mService != null) {
                        mService.pickSuggestionManually(word);
                    }
                }
            });
            container.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        scrollTo(0, 0);
    }

    public void clear() {
        container.removeAllViews();
    }
}
