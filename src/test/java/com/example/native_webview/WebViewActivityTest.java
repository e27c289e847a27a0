/*
 * Tests the web screen opened with PAGE. The bridge gives the token only while a root page is
 * loading, and its calls close the screen or disable back. Links under a root URL load in place,
 * and others open outside, including links no app can handle. Back steps through the page history
 * before it closes the screen. Bridge actions take effect only after the main looper runs.
 */
package com.example.native_webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;

import com.example.host.FlutterApp;
import com.example.webview.util.AndroidJSInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * The web screen's rules: its page bridge, which links stay in it, and back navigation.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private final FlutterApp app = new FlutterApp();
    private final WebViewActivity screen;
    private final WebView webView;
    private final AndroidJSInterface bridge;

    /**
     * Each test builds a fresh screen from the plugin's own launch intent, with the bridge looked
     * up on its WebView.
     */
    public WebViewActivityTest() {
        app.call("native_webview", "showWebView", NativeWebviewPluginTest.PAGE);
        screen = app.startRequested(WebViewActivity.class);
        webView = screen.findViewById(R.id.webview);
        bridge = (AndroidJSInterface) shadowOf(webView).getJavascriptInterface("webViewBridgeAndroid");
    }

    @Test
    public void bridgeGivesTheTokenOnlyToRootPagesAndGoesHome() {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A page outside every root URL gets no token. The started page then decides the answer,
        // so the same bridge returns token-1 once a root page starts.
        client.onPageStarted(webView, "https://elsewhere.example.com/", null);
        assertNull(bridge.getAccessToken());
        client.onPageStarted(webView, "https://pay.example.org/start", null);
        assertEquals("token-1", bridge.getAccessToken());

        // goBackHome takes effect on the main looper, so the screen is only finishing after the
        // idle.
        bridge.goBackHome("done");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void bridgeDisablesBackButton() {
        bridge.disableBackButton("end");
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shadowOf(webView).wasClearHistoryCalled());
        // The display-options bitmask is checked for the home-as-up bit, which must be 0 once the
        // back button is disabled.
        assertEquals(0, screen.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    }

    @Test
    public void linksUnderARootUrlStayInTheWebView() {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The queue is emptied first, so the later checks see only activities started by these
        // link calls.
        shadowOf(screen).clearNextStartedActivities();

        // false means the WebView loads the link itself. A root link shows the loading dialog,
        // after the looper runs, and starts no other activity.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://pay.example.org/confirm"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("LoadingDialog"));
        assertEquals(null, shadowOf(screen).getNextStartedActivity());

        // true means the client handled the link, here by starting an ACTION_VIEW activity for the
        // same URI.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://elsewhere.example.com/help"));
        Intent outside = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(Uri.parse("https://elsewhere.example.com/help"), outside.getData());

        // From now on, starting an activity that nothing can handle throws. This link still
        // returns true, so the client must absorb that failure.
        shadowOf(screen.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, "unknown-app://pay"));
    }

    @Test
    public void backGoesBackInThePageBeforeClosing() {
        ShadowWebView page = shadowOf(webView);
        // With history available, up navigation goes back once in the page and leaves the screen
        // open.
        page.setCanGoBack(true);
        screen.onSupportNavigateUp();
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(screen.isFinishing());

        // Without history, back finishes the screen.
        page.setCanGoBack(false);
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
