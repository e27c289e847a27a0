package com.example.webview.util;

import android.webkit.JavascriptInterface;

/**
 * JavaScript interface responsible for the communication of the Android code with the JavaScript webview
 */
public class AndroidJSInterface {
    private WebViewHandler webViewHandler;
    private String accessToken;
    private BkashWebViewClient webViewClient;

    AndroidJSInterface(WebViewHandler webViewHandler, String token, BkashWebViewClient webViewClient) {
        this.webViewHandler = webViewHandler;
        accessToken = token;
        this.webViewClient = webViewClient;
    }

    /**
     * Gives the token only while the page shown is under a root url, else null.
     */
    @JavascriptInterface
    public String getAccessToken() {
        return webViewClient.rootPageShown ? this.accessToken : null;
    }

    @JavascriptInterface
    public void goBackHome(String status) {
        webViewHandler.onBackToHome();
    }

    @JavascriptInterface
    public void disableBackButton(String status) {
        webViewHandler.onPageEnd();
        webViewHandler.onHideBackButton();
    }


    @JavascriptInterface
    public void keepSessionAlive() {
        webViewHandler.onSessionAlive();
    }
}
