/*
 * Stand-in for the eKYC (identity verification) SDK's config: that SDK is not served by any
 * registry here. init keeps the config for the facade. See EkycFacade.
 */
package com.zoloz.builder.buildconfig;

import android.app.Application;

public class ZolozConfig {
    private static ZolozConfig current;

    public final String deviceId;
    public final String gwUrl;

    ZolozConfig(String deviceId, String gwUrl) {
        this.deviceId = deviceId;
        this.gwUrl = gwUrl;
    }

    public static void init(Application application, ZolozConfig config) {
        current = config;
    }

    /** The config that init kept, or null before init. */
    public static ZolozConfig current() {
        return current;
    }
}
