/*
 * Stand-in for the eKYC (identity verification) SDK's request: that SDK is not served by any
 * registry here. See EkycFacade.
 */
package com.ap.zoloz.hummer.api;

import java.util.Map;

public class EkycRequest {
    public String eKYCId;
    public Map<String, Object> bizConfig;
    public String clientCfg;
}
