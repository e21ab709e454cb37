package com.torbelio.voice.mobile.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.torbelio.library.utils.LibraryConfig;

/**
 * The user agreement, from the pages the app copies out of its "ws" assets at its start.
 */
public class ActCommentWeb extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl("file://" + LibraryConfig.Paths.ASSETS_DIR + "/" + getPage());
    }

    protected String getPage() {
        return "user_agreement.html";
    }
}
