/*
 * Stand-in for the eKYC (identity verification) SDK's facade: that service is not served by any
 * registry here. It verifies nobody: startEkyc answers on the main thread with a failure code,
 * never with success.
 */
package com.ap.zoloz.hummer.api;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.zoloz.builder.buildconfig.ZolozConfig;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class EkycFacade {
    private static final EkycFacade INSTANCE = new EkycFacade();

    /** The request being handled. */
    private EkycRequest request;

    public static EkycFacade getInstance() {
        return INSTANCE;
    }

    /** Describes the device and the app that the SDK runs in. */
    public String getMetaInfo(Context context) {
        Map<String, Object> info = new HashMap<>();
        info.put("appName", context.getPackageName());
        info.put("deviceModel", Build.MANUFACTURER + " " + Build.MODEL);
        info.put("osVersion", Build.VERSION.RELEASE);
        info.put("sdkInt", Build.VERSION.SDK_INT);
        return new JSONObject(info).toString();
    }

    public void startEkyc(EkycRequest request, final EkycCallback callback) {
        this.request = request;
        final int code = ZolozConfig.current() == null || request.eKYCId == null || request.eKYCId.isEmpty()
                ? EkycResponse.INVALID_REQUEST : EkycResponse.NOT_VERIFIED;
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(new EkycResponse(code)));
    }
}
