/*
 * Flutter method channel bridging to an eKYC SDK. initZolozSDK configures the SDK with the
 * device's Android ID and a gateway URL from the arguments. getMetaInfo returns the SDK's meta
 * info. startEkyc builds an EkycRequest from the arguments and replies asynchronously with the
 * response code. All calls use the activity stored statically at registration.
 */
package com.prinonia.zoloz.zoloz_plugin;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import com.ap.zoloz.hummer.api.EkycFacade;
import com.ap.zoloz.hummer.api.EkycRequest;
import com.zoloz.builder.buildconfig.ZolozBuildConfig;
import com.zoloz.builder.buildconfig.ZolozConfig;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;

public class ZolozPlugin implements MethodChannel.MethodCallHandler {
    /**
     * Static and set in registerWith, so a later registration replaces the activity used by every
     * instance.
     */
    static Activity activity;
    static Context context;

    /**
     * Plugin registration.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "zoloz_plugin");
        channel.setMethodCallHandler(new ZolozPlugin());
        activity = registrar.activity();
        context = activity.getApplicationContext();
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {

        switch (call.method) {
            case "initZolozSDK":
                // The secure Android ID serves as the device id handed to the SDK.
                final String deviceId = Settings.Secure.getString(activity.getApplicationContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                String gwUrl = call.argument("gwUrl");
                // use ZolozBuildConfig to set device id and gateway url
                ZolozBuildConfig buildConfig = new ZolozBuildConfig();
                ZolozConfig zolozConfig = buildConfig.setDeviceId(deviceId).setGWUrl(gwUrl).build();
                // The SDK is initialised with the Application, not the activity itself.
                ZolozConfig.init(activity.getApplication(), zolozConfig);
                result.success(true);
                break;
            case "getMetaInfo":
                result.success(EkycFacade.getInstance().getMetaInfo(activity.getApplicationContext()));
                break;
            case "startEkyc":
                // Used when the argument is absent. An argument present with a null value makes
                // the locale null.
                String hummerLocale = "en-EN";
                if (call.hasArgument("hummerLocale")) {
                    hummerLocale = call.argument("hummerLocale");
                }
                EkycRequest ekycRequest = new EkycRequest();
                ekycRequest.eKYCId = call.argument("eKYCId");
                ekycRequest.bizConfig = new HashMap<>();
                // The activity travels to the SDK inside bizConfig under the hummerContext key.
                ekycRequest.bizConfig.put("hummerContext", activity);
                ekycRequest.bizConfig.put("hummerLocale", hummerLocale);
                if (call.hasArgument("rsaPublicKey")) {
                    // Pass RSA public key by bizConfig
                    String rsaPublicKey = call.argument("rsaPublicKey");
                    // A null or empty key adds no public_key entry at all.
                    if (null != rsaPublicKey && !rsaPublicKey.isEmpty()) {
                        ekycRequest.bizConfig.put("public_key", rsaPublicKey);
                    }
                }
                // clientCfg is passed on as is. The channel is answered later from the SDK
                // callback with the response code, or 2006 when the response is null, so this case
                // breaks before replying.
                ekycRequest.clientCfg = call.argument("clientCfg");
                // start eKYC process
                EkycFacade.getInstance().startEkyc(
                        ekycRequest,
                        response -> result.success(null != response ? response.code : 2006)       // response in the local callback
                );
                break;
            default:
                result.notImplemented();

        }
    }
}
