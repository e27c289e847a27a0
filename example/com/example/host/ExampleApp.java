/*
 * Drives the example host app end to end under Robolectric and prints what each plugin answers
 * instead of asserting anything. run builds MainActivity, whose onCreate registers the plugins,
 * and stores its Dart messenger in dart. It then goes through the channels in turn: contact
 * creation, the web screen with its event stream, the QR scanner, and then the fourth plugin's
 * calls. Robolectric only records the screens a plugin asks the host to start, so run takes each
 * launch intent from the shadow activity, builds that screen itself, and hands its result back to
 * the host with receiveResult. call depends on dart having been set first.
 */
package com.example.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.example.native_webview.NativeWebviewPlugin;
import com.example.native_webview.R;
import com.example.native_webview.WebViewActivity;
import com.example.webview.util.AndroidJSInterface;
import com.prinonia.plugins.create_contact.CreateContactPlugin;
import com.prinonia.plugins.qr_scanner.QrScanActivity;
import com.prinonia.plugins.qr_scanner.QrScannerPlugin;
import com.prinonia.zoloz.zoloz_plugin.ZolozPlugin;

import io.flutter.app.FlutterActivity;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The Flutter app's part, run under Robolectric: MainActivity registers the four plugins as a
 * Flutter app's generated registrant does, then the calls that the app's Dart code would make go
 * down the channels by name, and each reply, error and event is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {

    /**
     * Registration happens after super.onCreate, so each plugin gets a registrar from an already
     * created Flutter activity. Each plugin's registrar is keyed by its own class name.
     */
    public static class MainActivity extends FlutterActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            CreateContactPlugin.registerWith(registrarFor("com.prinonia.plugins.create_contact.CreateContactPlugin"));
            NativeWebviewPlugin.registerWith(registrarFor("com.example.native_webview.NativeWebviewPlugin"));
            QrScannerPlugin.registerWith(registrarFor("com.prinonia.plugins.qr_scanner.QrScannerPlugin"));
            ZolozPlugin.registerWith(registrarFor("com.prinonia.zoloz.zoloz_plugin.ZolozPlugin"));
        }
    }

    /**
     * This is the host's Dart messenger. run sets it before the first call, and every call builds
     * its MethodChannel on it, so calling call earlier would pass a null messenger.
     */
    private BinaryMessenger dart;

    @Test
    public void run() {
        // setup() takes the activity through create, start and resume, so all four plugins are
        // registered before the first channel call.
        MainActivity app = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity host = shadowOf(app);
        dart = app.getDartMessenger();

        // getContactList asks the host to start an activity. The next line pops that intent from
        // the shadow's queue so that it can be printed.
        call("create_contact", "getContactList", null);
        System.out.println("  started: " + host.getNextStartedActivity());
        call("create_contact", "deleteContact", null);

        // This handler stands in for the Dart side of the event stream, and anything the plugin
        // emits on native_webview_stream is printed here. It is installed before listen so that no
        // event sent after listening is lost.
        dart.setMessageHandler("native_webview_stream",
                (event, reply) -> System.out.println("native_webview_stream event: " + event));
        call("native_webview_stream", "listen", null);
        // The keys match the fields of NativeWebviewOptions. The first rootURL entry is a prefix
        // of fullURL, so the start page counts as a root page.
        call("native_webview", "showWebView", map("token", "token-42", "fullURL", "https://pay.example.org/add-money",
                "title", "Add money", "rootURL", Arrays.asList("https://pay.example.org"), "errorMessage", "Page not available"));
        // The plugin starts the web screen for a result. Taking the intent from the queue here
        // lets the screen below be built with the exact extras the plugin put into it.
        Intent page = host.getNextStartedActivityForResult().intent;
        System.out.println("  started: " + page + " " + page.getExtras());
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        WebView webView = screen.findViewById(R.id.webview);
        System.out.println("  web screen '" + screen.getTitle() + "' loads " + shadowOf(webView).getLastLoadedUrl());
        // The page bridge is looked up under the name it was registered with on the WebView.
        AndroidJSInterface bridge = (AndroidJSInterface) shadowOf(webView).getJavascriptInterface("webViewBridgeAndroid");
        // As WebViewActivityTest shows, the bridge hands out the token only after a page under a
        // root URL has started. Starting the loaded URL here makes getAccessToken print token-42.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, shadowOf(webView).getLastLoadedUrl(), null);
        System.out.println("  page bridge getAccessToken: " + bridge.getAccessToken() + "; page calls keepSessionAlive");
        bridge.keepSessionAlive();
        // Running the main looper delivers the keep-alive broadcast, so its event reaches the
        // stream handler above before the screen is closed.
        shadowOf(Looper.getMainLooper()).idle();
        call("native_webview", "closeWebView", null);
        // A non-map argument gets the INVALID_OPTIONS error, as NativeWebviewPluginTest checks.
        call("native_webview", "showWebView", "not a map");

        // With the camera feature and permission in place, the handlePermissions path below opens
        // the scanner directly and does not ask for the permission.
        grantCamera(app);
        call("com.prinonia.plugins/qr_scanner", "open", map("title", "Scan to pay", "description", "Point at a QR code",
                "qrValidationRegex", "\\d+", "alertTitle", "Invalid code", "alertDescription", "Not a payment code",
                "alertActionText", "Try again", "handlePermissions", true));
        Intent scan = host.getNextStartedActivityForResult().intent;
        QrScanActivity scanner = Robolectric.buildActivity(QrScanActivity.class, scan).setup().get();
        System.out.println("  scan screen shows '" + scan.getStringExtra(QrScanActivity.EXTRA_TITLE) + "'; it reads 0123456789");
        // The value 0123456789 matches the pattern \d+, so the scanner finishes and makes the
        // value its result.
        scanner.onQRCodeRead("0123456789", new PointF[0]);
        // The open reply is sent only once the host receives the scanner's result, so this line is
        // what prints the scanned value.
        host.receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        call("zoloz_plugin", "getMetaInfo", null);
        call("zoloz_plugin", "initZolozSDK", map("gwUrl", "https://gateway.example.org/api"));
        call("zoloz_plugin", "startEkyc", map("eKYCId", "ekyc-7", "clientCfg", "{\"locale\":\"en\"}"));
        // Running the main looper lets any work those three calls posted run, and print, before
        // the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * name labels every printed line. Each invocation gets its own Result, and a reply can arrive
     * long after invokeMethod returns, for example after receiveResult.
     */
    private void call(final String channel, final String method, Object arguments) {
        final String name = channel + " " + method;
        new MethodChannel(dart, channel).invokeMethod(method, arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                System.out.println(name + " -> " + result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                System.out.println(name + " -> error " + errorCode + ": " + errorMessage);
            }

            @Override
            public void notImplemented() {
                System.out.println(name + " -> not implemented");
            }
        });
    }

    /** Grants the camera permission and gives the device a back camera for QRCodeReaderView. */
    static void grantCamera(Activity app) {
        // Both camera features are declared so that a check for either one succeeds.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 is registered as a back-facing camera, so there is a camera the reader can
        // open.
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /**
     * Arguments alternate as key, value. Keys at even positions are cast to String, and a later
     * duplicate key overwrites the earlier one. For example, map("a", 1, "b", 2) gives {a=1, b=2}.
     * An odd count of arguments throws ArrayIndexOutOfBoundsException on the last key.
     */
    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }
}
