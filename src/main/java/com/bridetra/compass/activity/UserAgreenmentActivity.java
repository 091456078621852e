/*
 * Shows the user agreement page in a ProgressWebView under the shared toolbar. onCreate enables
 * JavaScript and blocks mixed HTTP content on API 21 and up. It installs a client that cancels any
 * load hitting an SSL error, then loads a fixed HTTPS address.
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

public class UserAgreenmentActivity extends BaseActivity {
    /**
     * Bound in onCreate; loadAgreementPage assumes it is already set.
     */
    protected ProgressWebView webView;
    private void loadAgreementPage() {
        webView.loadUrl("https://agreement.example/personal/compass_agreement.jsp");
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        initToolbar();
        setTitle(R.string.user_agreement);
        webView = (ProgressWebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            //不同模式控制的方法，此方法5.0版本以上才可以用，具体方法可以看帮助文档
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling stops the load on any certificate error instead of proceeding.
                handler.cancel();
            }
        });
        // Loading comes last so the settings and client above already apply to the first request.
        loadAgreementPage();
    }
}
