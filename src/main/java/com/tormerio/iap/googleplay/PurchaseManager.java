package com.tormerio.iap.googleplay;

import com.tormerio.app.framework.AppContextHolder;
import com.tormerio.iap.utils.IapLog;

/**
 * Holds the purchaser that PurchaseActivity uses and passes each purchase's outcome on to the
 * listener of whoever asked for the purchase.
 */
public class PurchaseManager {
    private static PurchaseManager instance;

    public final GooglePlayPurchaser purchaser;
    private GooglePlayPurchaser.PurchaseListener listener;

    private PurchaseManager() {
        purchaser = new GooglePlayPurchaser(AppContextHolder.getContext());
    }

    public static synchronized PurchaseManager getInstance() {
        if (instance == null) {
            instance = new PurchaseManager();
        }
        return instance;
    }

    public void setPurchaseListener(GooglePlayPurchaser.PurchaseListener listener) {
        this.listener = listener;
    }

    public void onPurchaseFinished(PurchaseResult result, PurchaseDetails details) {
        IapLog.log("onPurchaseFinished: " + result);
        if (listener != null) {
            listener.onPurchaseFinished(result, details);
        }
    }
}
