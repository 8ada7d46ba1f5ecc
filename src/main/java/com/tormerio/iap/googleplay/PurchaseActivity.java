/*
 * Runs a single purchase. It reads the SKU, item type, request code and extra data from its
 * launching intent and passes them to the shared GooglePlayPurchaser held by PurchaseManager. The
 * listener forwards the finished result to PurchaseManager and then closes the activity. Activity
 * results go to the purchaser. If the activity is destroyed before any result arrives, the
 * purchaser is still given one so the flow can end.
 */
package com.tormerio.iap.googleplay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.tormerio.iap.utils.IapLog;

public class PurchaseActivity extends Activity {
    String sku;
    String itemType;
    int requestCode;
    public GooglePlayPurchaser purchaser;
    String extraData;
    /**
     * Set by onActivityResult, and read by onDestroy to decide whether it must report a result
     * itself.
     */
    boolean resultReceived;

    public PurchaseActivity() {
        extraData = "";
        resultReceived = false;
    }

    private GooglePlayPurchaser.PurchaseListener purchaseListener = new GooglePlayPurchaser.PurchaseListener() {
        @Override
        public void onPurchaseFinished(PurchaseResult result, PurchaseDetails details) {
            PurchaseManager.getInstance().onPurchaseFinished(result, details);
            PurchaseActivity.this.finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Intent originIntent = getIntent();

        sku = originIntent.getStringExtra("sku");
        IapLog.log("============ itemType:"+ originIntent.getStringExtra("itemType"));
        itemType = originIntent.getStringExtra("itemType");
        requestCode = originIntent.getIntExtra("requestCode", 0);
        extraData = originIntent.getStringExtra("extraData");
        purchaser = PurchaseManager.getInstance().purchaser;

        // Only "inapp" and "subs" start a flow. Any other or missing type launches nothing, and
        // the activity stays open.
        if (TextUtils.equals(itemType, "inapp")) {
            purchaser.launchPurchaseFlow(this, sku, requestCode, purchaseListener, extraData);
        } else if (TextUtils.equals(itemType, "subs")) {
            purchaser.launchSubscriptionPurchaseFlow(this, sku, requestCode, purchaseListener, extraData);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!resultReceived) {
            // Sends result code 201 with no data, so the purchaser hears back even when the
            // purchase activity returned nothing.
            purchaser.handleActivityResult(requestCode, 201, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        IapLog.log("onActivityResult(" + requestCode + "," + resultCode + "," + data);
        resultReceived = true;

        purchaser.handleActivityResult(requestCode, resultCode, data);
    }

}
