/*
 * Each launch stores its listener under the request code and queues a buy-flow request. The queue
 * runs as soon as the billing service connects, or at once if binding fails, and then each request
 * gets BILLING_UNAVAILABLE. The activity that started a flow must pass its activity result to
 * handleActivityResult. That method maps the result code and extras to a PurchaseResult, and
 * finish hands it to that request's listener once, then drops the listener.
 */
package com.tormerio.iap.googleplay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.SparseArray;

import com.android.vending.billing.IInAppBillingService;
import com.tormerio.iap.utils.IapLog;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Buys items through Google Play's in-app billing service (API 3): asks it for the buy flow of an
 * item, starts that flow for a request code and turns what comes back into a PurchaseResult.
 */
public class GooglePlayPurchaser {
    private static final int API_VERSION = 3;
    private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String PLAY_STORE_PACKAGE = "com.android.vending";
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String BUY_INTENT = "BUY_INTENT";
    private static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";

    public interface PurchaseListener {
        void onPurchaseFinished(PurchaseResult result, PurchaseDetails details);
    }

    private final Context context;
    /**
     * Set when the connection comes up and cleared on disconnect; requestBuyFlow treats null as
     * billing unavailable.
     */
    private IInAppBillingService service;
    /**
     * True from bindService until the connection arrives or binding fails, so launches in between
     * queue behind one bind instead of binding again.
     */
    private boolean binding;
    /**
     * Requests made while the service isn't connected; runWaiting drains them.
     */
    private final List<Runnable> waitingForService = new ArrayList<>();
    /**
     * One listener per request code; a second launch with the same code replaces the first
     * listener.
     */
    private final SparseArray<PurchaseListener> listeners = new SparseArray<>();

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = IInAppBillingService.Stub.asInterface(binder);
            runWaiting();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // With service null and binding false, the next launch calls bindService again.
            service = null;
        }
    };

    public GooglePlayPurchaser(Context context) {
        this.context = context;
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseListener listener, String extraData) {
        launch(activity, sku, "inapp", requestCode, listener, extraData);
    }

    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseListener listener, String extraData) {
        launch(activity, sku, "subs", requestCode, listener, extraData);
    }

    private void launch(final Activity activity, final String sku, final String itemType, final int requestCode,
                        PurchaseListener listener, final String extraData) {
        // Stored before any request runs, so finish finds the listener even when the flow fails
        // right away.
        listeners.put(requestCode, listener);
        waitingForService.add(new Runnable() {
            @Override
            public void run() {
                requestBuyFlow(activity, sku, itemType, requestCode, extraData);
            }
        });
        // Three cases: when connected, the queue runs now; while a bind is pending, the task waits
        // for onServiceConnected; otherwise a bind starts.
        if (service != null) {
            runWaiting();
        } else if (!binding) {
            binding = true;
            Intent bind = new Intent(BIND_ACTION).setPackage(PLAY_STORE_PACKAGE);
            // When bindService returns false, service stays null, so running the queue answers
            // each waiting request with BILLING_UNAVAILABLE.
            if (!context.bindService(bind, connection, Context.BIND_AUTO_CREATE)) {
                runWaiting();
            }
        }
    }

    private void runWaiting() {
        // Clearing binding lets a later launch bind again.
        binding = false;
        // Copying and clearing the queue first means a listener that launches again during a task
        // adds to the fresh list, not the one being iterated.
        List<Runnable> tasks = new ArrayList<>(waitingForService);
        waitingForService.clear();
        for (Runnable task : tasks) {
            task.run();
        }
    }

    private void requestBuyFlow(Activity activity, String sku, String itemType, int requestCode, String extraData) {
        if (service == null) {
            finish(requestCode, new PurchaseResult(PurchaseResult.BILLING_UNAVAILABLE, "Billing service unavailable"), null);
            return;
        }
        try {
            Bundle answer = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, itemType, extraData);
            // A missing code counts as ERROR, and any code other than OK ends the request with
            // that code.
            int response = answer.getInt(RESPONSE_CODE, PurchaseResult.ERROR);
            if (response != PurchaseResult.OK) {
                finish(requestCode, new PurchaseResult(response, "Unable to buy " + sku), null);
                return;
            }
            PendingIntent buyIntent = answer.getParcelable(BUY_INTENT);
            IapLog.log("launching buy flow for " + sku + ", request code " + requestCode);
            // The outcome comes back through the activity's result under requestCode; the listener
            // stays stored until handleActivityResult runs.
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (RemoteException | IntentSender.SendIntentException e) {
            // A remote failure or an intent sender that can't start both end the request with
            // ERROR.
            finish(requestCode, new PurchaseResult(PurchaseResult.ERROR, "Buy flow failed: " + e), null);
        }
    }

    /**
     * Turns the buy flow's activity result into a PurchaseResult for the listener of that request.
     * Returns false when no purchase waits for this request code.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes not launched here, or already finished, are left to other handlers.
        if (listeners.get(requestCode) == null) {
            return false;
        }
        if (data == null) {
            // No extras: a cancel becomes USER_CANCELED (1), and any other resultCode passes
            // through as the code, so RESULT_OK (-1) gives code -1.
            int code = resultCode == Activity.RESULT_CANCELED ? PurchaseResult.USER_CANCELED : resultCode;
            finish(requestCode, new PurchaseResult(code, "No purchase data"), null);
            return true;
        }
        // A missing RESPONSE_CODE counts as OK, so success then rests on resultCode and on the
        // purchase data being present.
        int response = data.getIntExtra(RESPONSE_CODE, PurchaseResult.OK);
        String purchaseData = data.getStringExtra(INAPP_PURCHASE_DATA);
        if (resultCode == Activity.RESULT_OK && response == PurchaseResult.OK && purchaseData != null) {
            try {
                // The signature may be null; PurchaseDetails throws JSONException when productId
                // or purchaseToken is missing.
                PurchaseDetails details = new PurchaseDetails(purchaseData, data.getStringExtra(INAPP_DATA_SIGNATURE));
                finish(requestCode, new PurchaseResult(PurchaseResult.OK, "Purchased " + details.sku), details);
            } catch (JSONException e) {
                finish(requestCode, new PurchaseResult(PurchaseResult.ERROR, "Bad purchase data: " + e), null);
            }
        } else {
            // Play's own non-OK code wins; otherwise a cancel maps to USER_CANCELED, and anything
            // else, such as RESULT_OK without purchase data, maps to ERROR.
            int code = response != PurchaseResult.OK ? response
                    : resultCode == Activity.RESULT_CANCELED ? PurchaseResult.USER_CANCELED : PurchaseResult.ERROR;
            finish(requestCode, new PurchaseResult(code, "Purchase not completed"), null);
        }
        return true;
    }

    private void finish(int requestCode, PurchaseResult result, PurchaseDetails details) {
        // Removing the listener before calling it answers each request once and lets the listener
        // reuse the request code.
        PurchaseListener listener = listeners.get(requestCode);
        listeners.remove(requestCode);
        IapLog.log("purchase finished for request code " + requestCode + ": " + result);
        listener.onPurchaseFinished(result, details);
    }
}
