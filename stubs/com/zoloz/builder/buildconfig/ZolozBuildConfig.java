/*
 * Stand-in for the eKYC (identity verification) SDK's config builder: that SDK is not served by
 * any registry here. See EkycFacade.
 */
package com.zoloz.builder.buildconfig;

public class ZolozBuildConfig {
    private String deviceId;
    private String gwUrl;

    public ZolozBuildConfig setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public ZolozBuildConfig setGWUrl(String gwUrl) {
        this.gwUrl = gwUrl;
        return this;
    }

    public ZolozConfig build() {
        return new ZolozConfig(deviceId, gwUrl);
    }
}
