/*
 * Adds a 3 dp horizontal ProgressBar as a child pinned to the top of the WebView. A
 * WebChromeClient set in the constructor drives the bar from the page's loading progress.
 */
package com.bridetra.compass.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.bridetra.compass.util.DisplayUtils;

/**
 * A WebView with a thin horizontal progress bar on top that follows the page's loading.
 */
public class ProgressWebView extends WebView {
    private ProgressBar progressBar;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // AbsoluteLayout params at x 0, y 0 pin the bar to the top-left across the full width;
        // dp2px turns the 3 dp height into pixels for this screen.
        addView(progressBar, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dp2px(context, 3), 0, 0));
        // A WebView holds only one WebChromeClient, so setting another on this view replaces this
        // one and the bar stops following loads.
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar hides once the page has loaded and shows again for the next load.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }
}
