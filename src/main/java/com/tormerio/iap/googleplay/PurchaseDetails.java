/*
 * Parses Google Play's purchase JSON. productId and purchaseToken are required, and the
 * constructor throws JSONException when either is missing. orderId and developerPayload fall back
 * to empty strings, and the raw JSON and signature are kept as given.
 */
package com.tormerio.iap.googleplay;

import org.json.JSONException;
import org.json.JSONObject;

/** A paid purchase, read from the purchase data Google Play returns. */
public class PurchaseDetails {
    public final String orderId;
    public final String sku;
    public final String developerPayload;
    public final String purchaseToken;
    public final String originalJson;
    public final String signature;

    PurchaseDetails(String purchaseData, String signature) throws JSONException {
        JSONObject json = new JSONObject(purchaseData);
        this.orderId = json.optString("orderId");
        this.sku = json.getString("productId");
        this.developerPayload = json.optString("developerPayload");
        this.purchaseToken = json.getString("purchaseToken");
        this.originalJson = purchaseData;
        this.signature = signature;
    }
}
