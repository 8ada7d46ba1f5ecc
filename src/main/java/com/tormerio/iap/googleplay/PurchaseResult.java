package com.tormerio.iap.googleplay;

/** The outcome of a purchase: Google Play's response code (0 is success) and a message. */
public class PurchaseResult {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int BILLING_UNAVAILABLE = 3;
    public static final int ERROR = 6;

    public final int code;
    public final String message;

    public PurchaseResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public boolean isSuccess() {
        return code == OK;
    }

    @Override
    public String toString() {
        return "PurchaseResult(" + code + ", " + message + ")";
    }
}
