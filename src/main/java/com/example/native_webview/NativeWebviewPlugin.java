/*
 * Flutter plugin serving a method channel and an event channel. showWebView turns the map argument
 * into NativeWebviewOptions through Gson and copies its fields into intent extras. It then starts
 * WebViewActivity for result. pendingResult and options are shared between onMethodCall and
 * onActivityResult, and clearResources resets both. onListen registers a broadcast receiver that
 * onCancel must later unregister.
 */
package com.example.native_webview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import io.flutter.app.FlutterActivity;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.ArrayList;
import java.util.Map;

/**
 * Launches WebViewActivity from Flutter and answers once it has started. It also streams an
 * event each time WebViewActivity sends BROADCAST_ACTION.
 */
public class NativeWebviewPlugin implements MethodChannel.MethodCallHandler, PluginRegistry.ActivityResultListener, EventChannel.StreamHandler {

    private static final String CHANNEL = "native_webview";
    /**
     * Shared by startView, closeWebView and onActivityResult; only activity results with this code
     * are consumed here.
     */
    private static final int REQUEST_CODE_WEB_VIEW_ACTIVITY = 1001;
    private static final String CHANNEL_STREAM = "native_webview_stream";
    private final PluginRegistry.Registrar registrar;
    private NativeWebviewOptions options;
    /**
     * Holds the showWebView result while that call is handled. clearResources sets it back to
     * null once the call is answered.
     */
    private MethodChannel.Result pendingResult;
    /**
     * Set once at registration. The cast throws if the host activity is not a FlutterActivity.
     */
    private FlutterActivity activity;
    /**
     * Kept so that onCancel unregisters the same instance that onListen registered.
     */
    private BroadcastReceiver sessionAliveReceiver;

    /**
     * Plugin registration.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        final MethodChannel channel = new MethodChannel(registrar.messenger(), CHANNEL);
        final EventChannel streamChannel = new EventChannel(registrar.messenger(), CHANNEL_STREAM);
        NativeWebviewPlugin plugin = new NativeWebviewPlugin(registrar);
        // Without this, onActivityResult would never see the result of the activity started in
        // startView.
        registrar.addActivityResultListener(plugin);
        channel.setMethodCallHandler(plugin);
        streamChannel.setStreamHandler(plugin);
    } //eof reg

    private NativeWebviewPlugin(PluginRegistry.Registrar registrar) {
        this.activity = (FlutterActivity) registrar.activity();
        this.registrar = registrar;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("showWebView")) {
            pendingResult = result;
            // A null return means the arguments were not a map.
            options = getPluginOptions(call.arguments());
            if (null == options) {
                pendingResult.error("INVALID_OPTIONS", "Plugin not passing a map as parameter: " + call.arguments, null);
                clearResources();
            } else {
                // startView reads options, so it must run before clearResources nulls them.
                startView();
                result.success("success");
                // The call is answered, so a later activity result must not answer it again.
                clearResources();
            }

        } else if (call.method.equals("closeWebView")) {
            // Answers null whether or not a web view activity was open.
            closeWebView();
            result.success(null);
        } else {
            result.notImplemented();
        }
    } //eof onMethodCall

    private NativeWebviewOptions getPluginOptions(Object arguments) {
        NativeWebviewOptions opts;
        // Gson maps the map's keys onto NativeWebviewOptions fields by name. Keys with no matching
        // field are ignored, and fields with no key are left unset.
        if (arguments instanceof Map) {

            Gson gson = new Gson();
            JsonElement jsonElement = gson.toJsonTree(arguments);
            opts = gson.fromJson(jsonElement, NativeWebviewOptions.class);

        } else {
            opts = null;
        }
        return opts;
    } //eof getPluginOptions

    private void clearResources() {

        pendingResult = null;
        options = null;
    }


    // start WebViewActivity
    private void startView() {

        Intent i = new Intent(activity, WebViewActivity.class);

        i.putExtra("extra_access_token", options.getToken());
        i.putExtra("extra_full_url", options.getFullURL());
        i.putExtra("extra_title", options.getTitle());
        // getRootURL must return an ArrayList or null, otherwise this cast throws.
        i.putStringArrayListExtra("extra_root_url", (ArrayList<String>) options.getRootURL());
        i.putExtra("extra_error_message", options.getErrorMessage());
        activity.startActivityForResult(i, REQUEST_CODE_WEB_VIEW_ACTIVITY);

    } //eof startView

    private void closeWebView(){
        if (activity != null){
            // finishActivity closes only an activity started with this request code, and does
            // nothing if none is open.
            activity.finishActivity(REQUEST_CODE_WEB_VIEW_ACTIVITY);
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

        // Returning true marks the result as handled. Other request codes return false and are
        // left to other listeners.
        if (requestCode == REQUEST_CODE_WEB_VIEW_ACTIVITY) {
            if (resultCode == Activity.RESULT_OK && pendingResult != null) {
                // Only RESULT_OK on a call not yet answered produces a reply, carrying the
                // "success" extra. Any other result just clears state.
                String result = data.getStringExtra("success");
                pendingResult.success(result);
            }
            // Runs for every result with this code, including cancelled ones.
            clearResources();
            return true;
        } else {
            return false;
        }
    } //eof onActivityResult()

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        // A new receiver is made on each listen and bound to this listen's event sink.
        sessionAliveReceiver = createSessionAliveReceiver(events);
        IntentFilter filter = new IntentFilter();
        filter.addAction(WebViewActivity.BROADCAST_ACTION);

        registrar.context().registerReceiver(sessionAliveReceiver, filter);
    }

    @Override
    public void onCancel(Object arguments) {
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered, so
        // this relies on onListen having run first.
        registrar.context().unregisterReceiver(sessionAliveReceiver);
        sessionAliveReceiver = null;
        Log.d("NativePlugin", "ON CANCEL CALLED");

    }

    private BroadcastReceiver createSessionAliveReceiver(final EventChannel.EventSink events) {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each broadcast sends the value true; the intent's contents are ignored.
                events.success(true);
            }
        };
    }
}
