/*
 * Callbacks through which the page bridge reaches the hosting screen.
 */
package com.example.webview.util;

public interface WebViewHandler {
    void onSessionExpired();

    void onSessionAlive();

    void onPageEnd();

    void onHideBackButton();

    void onBackToHome();
}
