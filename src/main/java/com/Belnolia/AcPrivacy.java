/*
 * Shows a privacy web page in a WebView and picks a Chinese or English page from the device
 * locale. A WebViewClient drives a progress bar: it shows the bar when a page starts loading,
 * hides it when loading finishes or fails, and shows a toast on failure. The back button closes
 * the screen.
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

import com.Belnolia.entity.Show;
import com.umeye.PVMSPRO.R;

public class AcPrivacy extends Activity implements View.OnClickListener {

    private WebView webView;
    private ProgressBar progressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_privacy);
        webView = findViewById(R.id.web_protocol);
        progressBar = findViewById(R.id.pro_pb);
        findViewById(R.id.back_register).setOnClickListener(this);
        // webViewClient is a field initializer, so it already exists when onCreate runs even
        // though it is declared further down.
        webView.setWebViewClient(webViewClient);
        setupWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        // Sets the initial zoom to 100 percent, working together with the wide viewport and
        // overview mode set above.
        webView.setInitialScale(100);

        String language = getResources().getConfiguration().locale.getLanguage();
        // Only the language code is checked: a language ending with zh gets the Chinese page, and
        // every other language gets the English one.
        if (language.endsWith("zh")) {
            webView.loadUrl("http://www.vendor.example/privacy/zh/index.html");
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
            // A failed load hides the bar just as a finished one does, then shows a load-error
            // toast.
            progressBar.setVisibility(View.GONE);
            Show.toast(AcPrivacy.this, getResources().getString(R.string.webview_load_error));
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
