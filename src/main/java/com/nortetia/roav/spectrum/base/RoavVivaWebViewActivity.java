/*
 * Shows a web page in a WebView with a progress bar and an action-bar title; the static start
 * methods open it with "uri" and "title" extras. onCreate configures the WebView and installs two
 * clients whose callbacks forward to protected methods here, so subclasses change page, title,
 * error and link handling by overriding those methods. Back goes through the page history when the
 * WebView has focus. onDestroy detaches and destroys the WebView and, for the live-chat page, logs
 * how long it was open.
 */
package com.nortetia.roav.spectrum.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.analytics.AnalyticsTracker;
import com.nortetia.roav.spectrum.util.AppConfig;
import com.nortetia.roav.spectrum.util.AppLogger;
import com.nortetia.roav.utils.app.IntentUtils;

public class RoavVivaWebViewActivity extends BaseRoavVivaActivity {
    @BindView(R.id.web_view)
    WebView mWebView;
    @BindView(R.id.web_progress)
    ProgressBar mWebProgressBar;
    private long startTime;

    private void setProgressVisible(boolean visible) {
        mWebProgressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Opens the live-chat address built by AppConfig under the chat title string.
     */
    public static void start(Context context) {
        String url = AppConfig.buildLiveChatUrl(context);
        start(context, url, context.getString(R.string.chat_with_roav));
    }

    /**
     * The extra keys must match those read by onCreate, onTitleChanged and getUrlFromIntent.
     */
    public static void start(Context context, String uri, String title) {
        Intent intent = new Intent(context, RoavVivaWebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("uri", uri);

        context.startActivity(intent);
    }

    /**
     * Receives the WebChromeClient progress value, 0 to 100, and shows it on the bar.
     */
    protected void onProgress(WebView view, int progress) {
        mWebProgressBar.setProgress(progress);
    }

    protected void onTitleChanged(WebView view, String title) {
        // The page's title replaces the action-bar title only if the caller opted in with
        // enable_web_title or gave no title. E.g. start(ctx, uri, "") lets the page title show,
        // because TextUtils.isEmpty("") is true.
        if (getIntent().getBooleanExtra("enable_web_title", false) || TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
            setTitle(title);
        }
    }

    /**
     * Only hides the progress bar; load errors trigger nothing else here.
     */
    protected void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        setProgressVisible(false);
    }


    /**
     * Picks a message from the primary SSL error, logs it and cancels the load. Error types not
     * listed keep the generic message.
     */
    protected void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        String message = "SSL Certificate error.";
        switch (error.getPrimaryError()) {
            case SslError.SSL_UNTRUSTED:
                message = "The certificate authority is not trusted.";
                break;
            case SslError.SSL_EXPIRED:
                message = "The certificate has expired.";
                break;
            case SslError.SSL_IDMISMATCH:
                message = "The certificate Hostname mismatch.";
                break;
            case SslError.SSL_NOTYETVALID:
                message = "The certificate is not yet valid.";
                break;
            case SslError.SSL_INVALID:
                message = "The certificate is invalid.";
                break;
        }
        AppLogger.error(message);
        handler.cancel();
    }

    protected void onPageStarted(WebView view, String url, Bitmap favicon) {
        setProgressVisible(true);
    }

    protected void onPageFinished(WebView view, String url) {
        setProgressVisible(false);
    }

    /**
     * Returning true tells the WebView not to load the URL itself, so the result rests entirely on
     * IntentUtils.openUri.
     */
    protected boolean shouldOverride(WebView view, String url) {
        return IntentUtils.openUri(this, url);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    protected String getUrlFromIntent() {
        return getIntent().getStringExtra("uri");
    }

    @Override
    public void onBackPressed() {
        // Back goes to the previous page only when the WebView has focus and history. Otherwise
        // the activity finishes directly instead of using the default back handling.
        if (mWebView.isFocused() && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    /**
     * Dialog-button adapters that resolve an SslErrorHandler by proceeding or cancelling; the
     * dialog and button arguments are ignored.
     */
    static void onSslProceed(SslErrorHandler handler, DialogInterface dialog, int which) {
        handler.proceed();
    }

    static void onSslCancel(SslErrorHandler handler, DialogInterface dialog, int which) {
        handler.cancel();
    }

    /**
     * Kept from onCreate so onDestroy can decide whether to log the feedback duration.
     */
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        // JavaScript and DOM storage are on for loaded pages, but scripts may not open windows on
        // their own.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);

        // Both clients are thin adapters: each callback forwards to the matching protected method,
        // so subclasses override those methods instead of replacing the clients.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                RoavVivaWebViewActivity.this.onProgress(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                RoavVivaWebViewActivity.this.onTitleChanged(view, title);
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                RoavVivaWebViewActivity.this.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                RoavVivaWebViewActivity.this.onReceivedSslError(view, handler, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return shouldOverride(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                RoavVivaWebViewActivity.this.onPageStarted(view, url, favicon);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                RoavVivaWebViewActivity.this.onPageFinished(view, url);
            }
        });
        url = getUrlFromIntent();



        // A missing or empty uri extra leaves the WebView blank instead of loading anything.
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
        // Taken after setup and loadUrl, so the logged duration starts once loading has begun.
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onDestroy() {

        // The WebView is removed from its parent before being stopped, cleared and destroyed.
        // Anything destroy throws is caught so the rest of onDestroy still runs.
        if (mWebView != null) {
            ViewGroup p = (ViewGroup) mWebView.getParent();
            if (p != null) {
                p.removeView(mWebView);
            }
            mWebView.stopLoading();
            mWebView.getSettings().setJavaScriptEnabled(false);
            mWebView.clearHistory();
            mWebView.clearView();
            mWebView.removeAllViews();
            try {
                mWebView.destroy();
            } catch (Throwable ex) {

            }
        }


        // Only the live-chat page records the feedback event, with its open time in milliseconds;
        // e.g. a page open for 90 seconds logs feedBackDuration 90000.
        if (url != null && url.contains("https://shop.example/pages/live_chat_support?")) {
            Bundle bundle = new Bundle();
            bundle.putLong("feedBackDuration", System.currentTimeMillis() - startTime);
            AnalyticsTracker.trackEventWithBundle("Other", "Other_Feedback", bundle);
        }

        // The parent's teardown runs last, after the WebView is destroyed and the event is logged.
        super.onDestroy();
    }
}
