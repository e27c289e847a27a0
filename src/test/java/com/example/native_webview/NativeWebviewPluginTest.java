/*
 * Tests the native_webview channel through a fresh host app in each test: opening the web screen
 * and the extras it receives, the single reply, closing, rejecting bad options, and the keep-alive
 * event stream. PAGE is also used by WebViewActivityTest to open its screen.
 */
package com.example.native_webview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.example.host.FlutterApp;
import com.example.webview.util.AndroidJSInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NativeWebviewPluginTest {
    /**
     * The keys match the fields of NativeWebviewOptions. The rootURL list arrives in the launch
     * intent as an ArrayList extra, and fullURL lies under its only entry.
     */
    static final Map<String, Object> PAGE = FlutterApp.map("token", "token-1", "fullURL", "https://pay.example.org/start",
            "title", "Add money", "rootURL", Arrays.asList("https://pay.example.org/"), "errorMessage", "Page not available");

    private final FlutterApp app = new FlutterApp();

    @Test
    public void showWebViewOpensTheWebScreenAndAnswersOnce() {
        FlutterApp.Reply reply = app.call("native_webview", "showWebView", PAGE);
        // startRequested only peeks at the queued intent, so getNextStartedActivityForResult can
        // still pop it on the next line.
        WebViewActivity screen = app.startRequested(WebViewActivity.class);

        ShadowActivity.IntentForResult started = app.shadow.getNextStartedActivityForResult();
        // The web screen is started with request code 1001, the same code closeWebView later
        // finishes.
        assertEquals(1001, started.requestCode);
        Intent intent = started.intent;
        assertEquals("token-1", intent.getStringExtra("extra_access_token"));
        assertEquals("https://pay.example.org/start", intent.getStringExtra("extra_full_url"));
        assertEquals("Add money", intent.getStringExtra("extra_title"));
        assertEquals("Page not available", intent.getStringExtra("extra_error_message"));
        assertEquals(new ArrayList<>(Arrays.asList("https://pay.example.org/")), intent.getStringArrayListExtra("extra_root_url"));
        // The reply is success as soon as the screen is requested. It does not wait for the
        // screen's result.
        assertEquals(Collections.singletonList("success"), reply.values);
        WebView webView = screen.findViewById(R.id.webview);
        assertEquals("https://pay.example.org/start", shadowOf(webView).getLastLoadedUrl());

        // A later result from the screen adds no second reply, so the call is answered exactly
        // once.
        app.shadow.receiveResult(intent, Activity.RESULT_OK, new Intent().putExtra("success", "paid"));
        assertEquals(Collections.singletonList("success"), reply.values);
    }

    @Test
    public void showWebViewWithoutAMapRepliesInvalidOptions() {
        assertEquals("INVALID_OPTIONS", app.call("native_webview", "showWebView", "https://pay.example.org").errorCode);
    }

    @Test
    public void closeWebViewFinishesTheWebScreen() {
        app.call("native_webview", "showWebView", PAGE);
        FlutterApp.Reply reply = app.call("native_webview", "closeWebView", null);

        // The host's finishActivity override records the code, which proves closeWebView finished
        // the screen started by showWebView. The close call itself replies null.
        assertEquals(1001, app.activity.finishedRequestCode);
        assertEquals(Collections.singletonList(null), reply.values);
    }

    @Test
    public void keepSessionAliveStreamsTrueUntilCancel() {
        final List<Object> events = new ArrayList<>();
        // The handler collects events as Dart would, and it is installed before listen so that no
        // event is missed.
        app.activity.getDartMessenger().setMessageHandler("native_webview_stream", (event, reply) -> events.add(event));
        app.call("native_webview_stream", "listen", null);
        app.call("native_webview", "showWebView", PAGE);
        WebView webView = app.startRequested(WebViewActivity.class).findViewById(R.id.webview);
        AndroidJSInterface bridge = (AndroidJSInterface) shadowOf(webView).getJavascriptInterface("webViewBridgeAndroid");

        bridge.keepSessionAlive();
        // Idling delivers the keep-alive broadcast, which turns into one true event on the stream.
        shadowOf(Looper.getMainLooper()).idle();
        app.call("native_webview_stream", "cancel", null);
        bridge.keepSessionAlive();
        shadowOf(Looper.getMainLooper()).idle();

        // The second keep-alive came after cancel and produced nothing, so only the first event is
        // recorded.
        assertEquals(Collections.singletonList(true), events);
    }
}
