/*
 * Shows the privacy agreement in a WebView in one of four languages chosen through LanguageInfo,
 * with English as the fallback. A WebViewClient shows a progress bar while a page loads, hides it
 * when loading ends or fails, and shows a toast on failure. The back button finishes the activity.
 */
package com.Belnolia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.Belnolia.entity.LanguageInfo;
import com.Belnolia.entity.Show;
import com.umeye.PVMSPRO.R;

/**
 * 隐私协议页
 */
public class AcProtocol extends Activity implements View.OnClickListener {
    private WebView webView;
    private ProgressBar progressBar;

    LanguageInfo languageInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_protocol);
        // Built from the application context before setupWebView, which reads it to choose the
        // page.
        languageInfo = new LanguageInfo(getApplicationContext());
        findViewById(R.id.back_register).setOnClickListener(this);
        progressBar = findViewById(R.id.pro_pb);
        webView = findViewById(R.id.web_protocol);
        webView.setWebViewClient(webViewClient);
        setupWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    void setupWebView() {
        webView.setInitialScale(100);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        // Text is drawn at 300 percent of normal size, on top of the 100 percent initial scale set
        // above.
        settings.setTextZoom(300);
        // Checks run in the order German, Chinese, Japanese, and the first one that returns true
        // decides the page; any other language gets English.
        if (languageInfo.isDe()) {
            webView.loadUrl("http://www.vendor.example/privacy/de/index.html");
        } else if (languageInfo.isZh()) {
            webView.loadUrl("http://www.vendor.example/privacy/zh/index.html");
        } else if (languageInfo.isJa()) {
            webView.loadUrl("http://www.vendor.example/privacy/jp/index.html");
        } else {
            webView.loadUrl("http://www.vendor.example/privacy/en/index.html");
        }
    }

    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            progressBar.setVisibility(View.GONE);
            // The bar is hidden first so it does not stay on after a failed load; the toast uses
            // the application context.
            Show.toast(getApplicationContext(), getResources().getString(R.string.webview_load_error));
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_register:
                finish();
                break;
        }
    }
}
