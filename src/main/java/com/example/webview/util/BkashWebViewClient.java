/*
 * Decides which navigations stay inside the WebView and tracks page-load progress for the hosting
 * fragment. Root-list URLs load in place behind the fragment's loading dialog, and other URLs go
 * to an external app. onPageStarted arms a timeout and onPageFinished reveals the view, and
 * isRedirected makes both skip pages reached through shouldOverrideUrlLoading. Load, SSL and
 * timeout errors show the error message, clear history and hide the WebView.
 */
package com.example.webview.util;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.RequiresApi;

import com.example.errorWidget.BKashError;
import com.example.native_webview.WebViewActivity;

import java.util.List;

public class BkashWebViewClient extends WebViewClient {

    /**
     * Set true by onPageFinished; the timeout runnable reports an error only if this is still
     * false when it fires.
     */
    boolean pageLoaded = false;
    /**
     * Set as each page starts: whether it is under a root url. Read by the page bridge's thread.
     */
    volatile boolean rootPageShown = false;
    /**
     * Milliseconds for postDelayed, so a page gets 60 seconds to finish.
     */
    private final int TIMEOUT = 60000;
    /**
     * isRedirected is set by shouldOverrideUrlLoading and cleared at the end of onPageStarted.
     * loadingError, once set by displayPageLoadingError, silences later timeouts and stops
     * onPageFinished from showing the view.
     */
    private boolean loadingError = false, isLoadingDialogShown = false, isRedirected;

    private WebView webView;
    private WebViewFragment webViewFragment;
    private List<String> rootUrls;
    private Handler timeoutHandler;

    private String errorMessage;

    BkashWebViewClient(WebViewFragment webViewFragment, WebView webView, List<String> rootUrls,
                       String errorMessage) {
        this.webViewFragment = webViewFragment;
        timeoutHandler = new Handler();
        this.webView = webView;
        this.rootUrls = rootUrls;
        this.errorMessage = errorMessage;
    }

    private boolean isRootUrl(String url) {
        if (url == null || rootUrls == null) return false;
        Uri target = Uri.parse(url);
        String host = target.getHost();
        if (host == null) return false;
        for (String root : rootUrls) {
            if (root == null || root.isEmpty()) continue;
            Uri rootUri = Uri.parse(root);
            if (rootUri.getHost() == null) rootUri = Uri.parse("//" + root);
            String rootHost = rootUri.getHost();
            if (rootHost == null || !rootHost.equalsIgnoreCase(host)) continue;
            String rootScheme = rootUri.getScheme();
            if (rootScheme != null && !rootScheme.equalsIgnoreCase(target.getScheme())) continue;
            String rootPath = rootUri.getPath();
            if (rootPath != null && !rootPath.isEmpty() && !rootPath.equals("/")) {
                String path = target.getPath();
                if (path == null || !path.startsWith(rootPath)) continue;
            }
            return true;
        }
        return false;
    }

    //API <24
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Marks the coming onPageStarted as a redirect so it neither reopens the dialog nor arms
        // another timeout.
        isRedirected = true;
        if (isRootUrl(url)) {
            webViewFragment.showLoadingDialog();
            return false;
        }

        openOutside(view, url);

        return true;
    }

    //API >= 24
    @RequiresApi(Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        isRedirected = true;

        //if there is a redirection with in same domain, do not start new browser
        //as it is a part of the checkout flow
        if (isRootUrl(url)) {
            webViewFragment.showLoadingDialog();
            return false;
        }

        openOutside(view, url);

        return true;
    }

    /**
     * Hands a non-root URL to whatever app handles ACTION_VIEW while the WebView keeps its current
     * page.
     */
    private void openOutside(WebView view, String url) {
        try {
            view.getContext().startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // No app opens this link, so it is not followed.
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        displayPageLoadingError();
        webViewFragment.hideLoadingDialogIfOpened();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Computed on every start, redirects included, so the bridge's getAccessToken follows the
        // page now loading.
        rootPageShown = isRootUrl(url);
        if (!isRedirected) {
            if (!isLoadingDialogShown) {
                webViewFragment.showLoadingDialog();
                isLoadingDialogShown = true;
            }
            pageLoaded = false;

            //set a timeout for the page loading. If it exceeds certain time, display error
            timeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // An earlier error has already been shown and has hidden the view, so this
                    // runnable shows nothing more.
                    if (loadingError) {
                        return;
                    }

                    webViewFragment.hideLoadingDialogIfOpened();

                    if (!pageLoaded) displayPageLoadingError();

                }
            }, TIMEOUT);
        }

        // Reset so the next direct load gets its own dialog and timeout.
        isRedirected = false;
    }


    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError e) {
        displayPageLoadingError();
        webViewFragment.hideLoadingDialogIfOpened();

        // The base WebViewClient cancels the load, so the page with the certificate error is not
        // shown.
        super.onReceivedSslError(view, handler, e);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Skipped while a navigation reported by shouldOverrideUrlLoading has not yet reached
        // onPageStarted.
        if (!isRedirected) {
            pageLoaded = true;
            webViewFragment.hideLoadingDialogIfOpened();

            if (!loadingError)
                showWebView();
        }
    }

    private void showWebView() {
        webView.setVisibility(View.VISIBLE);
    }

    private void displayPageLoadingError() {
        WebViewActivity activity = (WebViewActivity) webViewFragment.getActivity();

        if (activity != null)
            BKashError.show(activity.getBinding().getRoot(), errorMessage);

        loadingError = true;
        webView.clearHistory();
        hideWebView();
    }

    private void hideWebView() {
        webView.setVisibility(View.INVISIBLE);
    }

}
