package com.example.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import io.flutter.plugin.common.MethodChannel;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Plays the Flutter app in tests: the example's MainActivity with the four plugins registered,
 * and calls sent down the channels as Dart would, each reply kept.
 */
public class FlutterApp {

    /** The app's activity, noting the request code of the screen that a plugin finishes. */
    public static class Host extends ExampleApp.MainActivity {
        public int finishedRequestCode = -1;

        @Override
        public void finishActivity(int requestCode) {
            finishedRequestCode = requestCode;
            super.finishActivity(requestCode);
        }
    }

    public final Host activity = Robolectric.buildActivity(Host.class).setup().get();
    public final ShadowActivity shadow = shadowOf(activity);

    public static Map<String, Object> map(Object... keysAndValues) {
        return ExampleApp.map(keysAndValues);
    }

    public void grantCamera() {
        ExampleApp.grantCamera(activity);
    }

    public Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        new MethodChannel(activity.getDartMessenger(), channel).invokeMethod(method, arguments, reply);
        return reply;
    }

    /** Starts the screen that the last call asked the host to start for a result. */
    public <T extends Activity> T startRequested(Class<T> screen) {
        return Robolectric.buildActivity(screen, shadow.peekNextStartedActivityForResult().intent).setup().get();
    }

    public static class Reply implements MethodChannel.Result {
        public final List<Object> values = new ArrayList<>();
        public String errorCode;
        public boolean notImplemented;

        @Override
        public void success(Object result) {
            values.add(result);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            this.errorCode = errorCode;
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
        }
    }
}
