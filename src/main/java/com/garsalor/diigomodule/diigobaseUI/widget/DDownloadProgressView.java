/*
 * A label and a progress bar inflated from view_download_progress, updated through
 * setProgressLabel and setProgress.
 */
package com.garsalor.diigomodule.diigobaseUI.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garsalor.diigomodule.R;

public class DDownloadProgressView extends LinearLayout {
    protected TextView progressLabel;
    protected ProgressBar progressBar;
    protected int totalValue;

    public DDownloadProgressView(Context context) {
        this(context, null);
    }

    public DDownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates the layout into this view itself, so the lookups below find its label and bar.
        inflate(context, R.layout.view_download_progress, this);
        progressLabel = (TextView) findViewById(R.id.progress_title);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        progressBar.setProgress(0);
    }

    /**
     * Child views are looked up in the constructor and again here. This runs when the view is
     * inflated from XML.
     */
    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        progressLabel = (TextView) findViewById(R.id.progress_title);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        progressBar.setProgress(0);
    }

    public void setProgressLabel(@NonNull String str) {
        progressLabel.setText(str);
    }

    /**
     * The bar's maximum is reset only when totalValue changes. totalValue starts at 0, so a first
     * call with total 200 sets max to 200, and later calls with 200 only move the progress.
     */
    public void setProgress(int value, int totalValue) {
        if (this.totalValue != totalValue) {
            this.totalValue = totalValue;
            progressBar.setMax(totalValue);
        }

        progressBar.setProgress(value);
    }
}
