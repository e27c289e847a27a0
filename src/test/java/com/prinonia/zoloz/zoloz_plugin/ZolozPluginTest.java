package com.prinonia.zoloz.zoloz_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.ap.zoloz.hummer.api.EkycFacade;
import com.ap.zoloz.hummer.api.EkycRequest;
import com.ap.zoloz.hummer.api.EkycResponse;
import com.example.host.FlutterApp;
import com.zoloz.builder.buildconfig.ZolozConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ZolozPluginTest {
    /**
     * JUnit builds a new test-class instance for each test, so each test gets its own FlutterApp
     * and activity.
     */
    private final FlutterApp app = new FlutterApp();

    public ZolozPluginTest() {
        // Fixes ANDROID_ID; the initZolozSDK test expects this same value as the SDK config's
        // deviceId.
        Settings.Secure.putString(app.activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-9");
    }

    /** Sends startEkyc and returns the request that reached the SDK. */
    private EkycRequest startEkyc(Map<String, Object> arguments) {
        app.call("zoloz_plugin", "startEkyc", arguments);
        // Idling runs anything posted to the main looper, such as the facade's result callback,
        // before the request is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the private field where the stub facade keeps the request it was last given.
        return ReflectionHelpers.getField(EkycFacade.getInstance(), "request");
    }

    @Test
    public void initZolozSdkGivesTheSdkThisDeviceAndTheGateway() {
        FlutterApp.Reply reply = app.call("zoloz_plugin", "initZolozSDK", FlutterApp.map("gwUrl", "https://gw.example.org/api"));

        // A one-value reply is a success, here carrying true.
        assertEquals(Collections.singletonList(true), reply.values);
        assertEquals("device-9", ZolozConfig.current().deviceId);
        assertEquals("https://gw.example.org/api", ZolozConfig.current().gwUrl);
    }

    @Test
    public void getMetaInfoRepliesTheSdksMetaInfo() {
        assertEquals(Collections.singletonList(EkycFacade.getInstance().getMetaInfo(app.activity)),
                app.call("zoloz_plugin", "getMetaInfo", null).values);
    }

    @Test
    public void startEkycRepliesTheSdksCode() {
        // Without this init the stub facade would answer INVALID_REQUEST; with init and the
        // non-empty eKYCId "ekyc-1" it answers NOT_VERIFIED (1003).
        app.call("zoloz_plugin", "initZolozSDK", FlutterApp.map("gwUrl", "https://gw.example.org/api"));
        FlutterApp.Reply reply = app.call("zoloz_plugin", "startEkyc", FlutterApp.map("eKYCId", "ekyc-1", "clientCfg", "{}"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList(EkycResponse.NOT_VERIFIED), reply.values);
    }

    @Test
    public void startEkycPassesTheRequestOn() {
        EkycRequest request = startEkyc(FlutterApp.map("eKYCId", "ekyc-1", "clientCfg", "{\"a\":1}", "rsaPublicKey", "KEY"));
        assertEquals("ekyc-1", request.eKYCId);
        assertEquals("{\"a\":1}", request.clientCfg);
        // No hummerLocale argument was sent, yet the SDK gets "en-EN".
        assertEquals("en-EN", request.bizConfig.get("hummerLocale"));
        assertEquals("KEY", request.bizConfig.get("public_key"));
        assertEquals(app.activity, request.bizConfig.get("hummerContext"));

        // A hummerLocale sent as null reaches the SDK as null, while an empty rsaPublicKey leaves
        // public_key out of bizConfig altogether.
        request = startEkyc(FlutterApp.map("eKYCId", "ekyc-2", "hummerLocale", null, "rsaPublicKey", ""));
        assertNull(request.bizConfig.get("hummerLocale"));
        assertFalse(request.bizConfig.containsKey("public_key"));
    }
}
