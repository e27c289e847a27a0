/*
 * Stand-in for the eKYC (identity verification) SDK's response: that SDK is not served by any
 * registry here. See EkycFacade.
 */
package com.ap.zoloz.hummer.api;

public class EkycResponse {
    /** startEkyc came before init, or without an eKYCId. */
    public static final int INVALID_REQUEST = 1001;
    /** The person was not verified. */
    public static final int NOT_VERIFIED = 1003;

    public final int code;

    EkycResponse(int code) {
        this.code = code;
    }
}
