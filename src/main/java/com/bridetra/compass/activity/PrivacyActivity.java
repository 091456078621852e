/*
 * Shows the privacy policy page in a ProgressWebView under the toolbar. JavaScript is enabled,
 * mixed content is blocked on API 21 and later, and any SSL certificate error cancels the load.
 */
package com.bridetra.compass.activity;

import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bridetra.compass.R;
import com.bridetra.compass.view.ProgressWebView;

public class PrivacyActivity extends BaseActivity {
    protected ProgressWebView webView;

    private void loadPrivacyPage() {
        // Called once, at the end of onCreate, after the settings and client are configured, so
        // they apply to this first request.
        webView.loadUrl("https://privacy.example/personal/compass.jsp");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        initToolbar();
        setTitle(R.string.privacy);

        webView = (ProgressWebView) findViewById(R.id.webview);
        // Blocks HTTP resources inside HTTPS pages. Before API 21 WebView allows mixed content by
        // default.
        webView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // The client is set before the load starts, so its SSL handling covers the very first page
        // request.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // cancel() stops the request instead of proceeding past the certificate error, and
                // the WebView stays on whatever error state it reaches.
                handler.cancel();
            }
        });

        loadPrivacyPage();
    }
}
