/*
 * Stand-in for Google Play's billing service, the Play Store app's service that answers
 * com.android.vending.billing.InAppBillingService.BIND, and for its buy screen. It answers
 * unpaid: its buy screen ends cancelled by the user. Only a test's own call to answerPaid(true)
 * makes the buy screen answer paid, with purchase data for the item asked for.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class BillingServiceStandIn extends Service {
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int DEVELOPER_ERROR = 5;

    private static boolean paid;

    /** For tests only: whether the buy screen answers paid. */
    public static void answerPaid(boolean answer) {
        paid = answer;
    }

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle answer = new Bundle();
            if (apiVersion < 3 || TextUtils.isEmpty(sku) || !("inapp".equals(type) || "subs".equals(type))) {
                answer.putInt("RESPONSE_CODE", DEVELOPER_ERROR);
                return answer;
            }
            Intent buy = new Intent(BillingServiceStandIn.this, BuyScreen.class)
                    .putExtra("packageName", packageName)
                    .putExtra("sku", sku)
                    .putExtra("developerPayload", developerPayload);
            answer.putInt("RESPONSE_CODE", OK);
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(BillingServiceStandIn.this, 0, buy,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            return answer;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** The buy screen: answers at once, unpaid unless a test set it paid. */
    public static class BuyScreen extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Intent request = getIntent();
            Intent answer = new Intent();
            if (paid) {
                try {
                    JSONObject purchase = new JSONObject()
                            .put("orderId", "GPA." + UUID.randomUUID())
                            .put("packageName", request.getStringExtra("packageName"))
                            .put("productId", request.getStringExtra("sku"))
                            .put("purchaseTime", System.currentTimeMillis())
                            .put("purchaseState", 0)
                            .put("developerPayload", request.getStringExtra("developerPayload"))
                            .put("purchaseToken", UUID.randomUUID().toString());
                    answer.putExtra("RESPONSE_CODE", OK)
                            .putExtra("INAPP_PURCHASE_DATA", purchase.toString())
                            .putExtra("INAPP_DATA_SIGNATURE", "");
                    setResult(RESULT_OK, answer);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            } else {
                setResult(RESULT_CANCELED, answer.putExtra("RESPONSE_CODE", USER_CANCELED));
            }
            finish();
        }
    }
}
