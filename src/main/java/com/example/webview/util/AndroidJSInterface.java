package com.example.webview.util;

import android.webkit.JavascriptInterface;

/**
 * JavaScript interface responsible for the communication of the Android code with the JavaScript webview
 */
public class AndroidJSInterface {
    private WebViewHandler webViewHandler;
    private String accessToken;

    AndroidJSInterface(WebViewHandler webViewHandler, String token) {
        this.webViewHandler = webViewHandler;
        accessToken = token;
    }

    @JavascriptInterface
    public String getAccessToken() {
        return this.accessToken;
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
