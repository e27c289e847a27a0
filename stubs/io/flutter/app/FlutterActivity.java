/*
 * Stand-in for the Flutter engine's v1 FlutterActivity (the Flutter host is not served by any
 * registry here). It is every plugin's registrar, passes activity and permission results on to
 * the listeners that registered, and joins two messengers: the plugins' side and the Dart side,
 * which the app's Dart code would use. A message sent on one reaches the other's handler.
 */
package io.flutter.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.PluginRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlutterActivity extends Activity implements PluginRegistry, PluginRegistry.Registrar {
    private final Side platform = new Side();
    private final Side dart = new Side();
    private final List<ActivityResultListener> activityResultListeners = new ArrayList<>();
    private final List<RequestPermissionsResultListener> permissionsResultListeners = new ArrayList<>();

    public FlutterActivity() {
        platform.other = dart;
        dart.other = platform;
    }

    public BinaryMessenger getDartMessenger() {
        return dart;
    }

    /**
     * This stub hands back the activity itself for any key and accepts a key used twice, unlike
     * Flutter's v1 plugin registry, which throws IllegalStateException when a key is already in
     * use.
     */
    @Override
    public Registrar registrarFor(String pluginKey) {
        return this;
    }

    @Override
    public Activity activity() {
        return this;
    }

    @Override
    public Context context() {
        return getApplicationContext();
    }

    @Override
    public Context activeContext() {
        return this;
    }

    @Override
    public BinaryMessenger messenger() {
        return platform;
    }

    @Override
    public Registrar addActivityResultListener(ActivityResultListener listener) {
        activityResultListeners.add(listener);
        return this;
    }

    @Override
    public Registrar addRequestPermissionsResultListener(RequestPermissionsResultListener listener) {
        permissionsResultListeners.add(listener);
        return this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ActivityResultListener listener : activityResultListeners) {
            if (listener.onActivityResult(requestCode, resultCode, data)) return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (RequestPermissionsResultListener listener : permissionsResultListeners) {
            if (listener.onRequestPermissionsResult(requestCode, permissions, grantResults)) return;
        }
    }

    private static class Side implements BinaryMessenger {
        private final Map<String, BinaryMessageHandler> handlers = new HashMap<>();
        private Side other;

        /**
         * The other side's handler runs at once on the caller's thread, so it may reply before
         * send returns; in Flutter, messages reach the other side asynchronously.
         */
        @Override
        public void send(String channel, Object message, BinaryReply callback) {
            BinaryReply reply = callback != null ? callback : answer -> { };
            BinaryMessageHandler handler = other.handlers.get(channel);
            if (handler != null) {
                handler.onMessage(message, reply);
            } else {
                reply.reply(null);
            }
        }

        @Override
        public void setMessageHandler(String channel, BinaryMessageHandler handler) {
            handlers.put(channel, handler);
        }
    }
}
