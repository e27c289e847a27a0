/*
 * Stand-in for the eKYC (identity verification) SDK's callback: that SDK is not served by any
 * registry here. See EkycFacade.
 */
package com.ap.zoloz.hummer.api;

public interface EkycCallback {
    void onResult(EkycResponse response);
}
