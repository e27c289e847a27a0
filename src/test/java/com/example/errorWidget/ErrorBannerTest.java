/*
 * Checks when the web screen shows its error banner. Each test opens the screen through the plugin
 * with an error message, takes the WebView's client, and feeds it error, start or finish
 * callbacks. Banners are counted among the direct children of the screen's root by their text. The
 * main looper is advanced in virtual time so that banner animations and any page-load timeout can
 * elapse.
 */
package com.example.errorWidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.example.host.FlutterApp;
import com.example.native_webview.R;
import com.example.native_webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The web screen's failures show the error banner at the top of its root.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorBannerTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own host app and its own
     * web screen.
     */
    private final FlutterApp app = new FlutterApp();
    private final WebViewActivity screen;
    private final WebView webView;
    private final WebViewClient client;
    private final ViewGroup root;

    public ErrorBannerTest() {
        app.call("native_webview", "showWebView", FlutterApp.map("fullURL", "https://pay.example.org/start",
                "errorMessage", "Page not available"));
        screen = app.startRequested(WebViewActivity.class);
        webView = screen.findViewById(R.id.webview);
        client = shadowOf(webView).getWebViewClient();
        root = (ViewGroup) screen.getBinding().getRoot();
    }

    /**
     * Only direct children of the root that are TextViews showing exactly the error message are
     * counted.
     */
    private int banners() {
        int count = 0;
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof TextView && ((TextView) child).getText().toString().equals("Page not available")) count++;
        }
        return count;
    }

    @Test
    public void pageErrorShowsOneBannerUntilHidden() {
        // The first error shows the banner and makes the WebView invisible.
        client.onReceivedError(webView, -2, "host lookup", "https://pay.example.org/start");
        assertEquals(1, banners());
        assertEquals(View.INVISIBLE, webView.getVisibility());

        client.onReceivedError(webView, -2, "host lookup", "https://pay.example.org/start");
        // A second error, with the animations allowed to finish, still leaves exactly one banner,
        // so repeated errors do not stack banners.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, banners());

        // Hiding goes through a static call, and the banner is only removed once its slide-up
        // ends, hence the idle before the count.
        ErrorView.hideError();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, banners());
    }

    @Test
    public void pageUnfinishedAfterTheTimeoutShowsTheBanner() {
        client.onPageStarted(webView, "https://pay.example.org/start", null);
        // 59 seconds without a finish shows no banner yet. Another 2 seconds, 61 in total, shows
        // it, so the timeout falls between those two points.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals(0, banners());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, banners());
    }

    @Test
    public void pageFinishedInTimeShowsNoBanner() {
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        // Waiting past the 61 seconds of the timeout test checks that a finished load cancels the
        // timeout rather than merely delaying it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));

        assertEquals(0, banners());
        assertEquals(View.VISIBLE, webView.getVisibility());
    }
}
