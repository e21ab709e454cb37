/*
 * A web view that shows a thin progress bar at its top while a page loads, with zoom and built-in
 * zoom controls on. The bar is an absolutely placed child: the chrome client updates and hides it,
 * and scroll changes move it to stay at the visible top.
 */
package com.torbelio.voice.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.mackie.onyxgo.R;

public class SabineWebView extends WebView {

    private ProgressBar progressBar;

    public SabineWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // create progressbar
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Full width, 5 px tall, at (0, 0); onScrollChanged casts these absolute-layout params
        // back and moves them.
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, 5, 0, 0));
        progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.layer_list_web_progress_bar));
        addView(progressBar);
        // Progress updates depend on this client; installing another chrome client later would
        // stop them.
        setWebChromeClient(new ProgressChromeClient());
        WebSettings webSettings = getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
    }

    public class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden; any lower value shows it again, so a later load brings it
            // back.
            if (newProgress == 100) {
                progressBar.setVisibility(GONE);
            } else {
                if (progressBar.getVisibility() == GONE) {
                    progressBar.setVisibility(VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    // keeps the progress bar at the top of the visible area while scrolling
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {

        // l and t are the new scroll offsets, so placing the bar there keeps it at the top-left of
        // what is on screen.
        LayoutParams lp = (LayoutParams) progressBar.getLayoutParams();
        lp.x = l;
        lp.y = t;
        progressBar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
