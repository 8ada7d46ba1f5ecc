/*
 * Runs PurchaseActivity against BillingServiceStandIn through Robolectric. Before each test, the
 * bind to the vending package is answered by that service's binder, and a listener collects each
 * reported result with its purchase details. After each test the buy screen is set back to answer
 * unpaid, since that flag is static. Each test starts the screen with a sku, item type, request
 * code and payload, and may drive the buy screen and feed its answer back through
 * onActivityResult. It then checks what the listener got.
 */
package com.tormerio.iap.googleplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.BillingServiceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the listener in report order, so index 0 is the first report and the two lists
     * stay paired.
     */
    private final List<PurchaseResult> results = new ArrayList<>();
    private final List<PurchaseDetails> details = new ArrayList<>();

    @Before
    public void bindTheBillingStandIn() {
        // Where the Play Store would serve the bind, the stand-in's binder answers.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", BillingServiceStandIn.class.getName()),
                Robolectric.buildService(BillingServiceStandIn.class).create().get().onBind(null));
        // Registered on PurchaseManager.getInstance() before each test, so the listener writes
        // into this test's own lists.
        PurchaseManager.getInstance().setPurchaseListener((result, purchase) -> {
            results.add(result);
            details.add(purchase);
        });
    }

    @After
    public void unpaid() {
        // paid is a static field of BillingServiceStandIn, so resetting it here keeps one test's
        // answerPaid(true) from reaching later tests.
        BillingServiceStandIn.answerPaid(false);
    }

    private ActivityController<PurchaseActivity> start(String sku, String itemType, int requestCode, String extraData) {
        Intent intent = new Intent(app, PurchaseActivity.class).putExtra("sku", sku).putExtra("itemType", itemType)
                .putExtra("requestCode", requestCode).putExtra("extraData", extraData);
        // setup runs create, start and resume, and idling lets the bind and any posted work
        // finish, so a buy request is already issued on return.
        ActivityController<PurchaseActivity> screen = Robolectric.buildActivity(PurchaseActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** Runs the buy screen that the screen's intent sender opened and hands its answer back. */
    private void completeBuyFlow(PurchaseActivity screen, int requestCode) {
        // The screen starts the buy flow through an intent sender, and its request code must be
        // the one passed in the extras.
        ShadowActivity.IntentSenderRequest request = shadowOf(screen).getLastIntentSenderRequest();
        assertEquals(requestCode, request.requestCode);
        // Robolectric records the PendingIntent's activity as started; building it runs
        // BuyScreen.onCreate, which sets its result and finishes at once.
        Intent buy = shadowOf(app).getNextStartedActivity();
        Activity buyScreen = Robolectric.buildActivity(BillingServiceStandIn.BuyScreen.class, buy).setup().get();
        assertTrue(buyScreen.isFinishing());
        // Hands the buy screen's result code and intent to PurchaseActivity, as the system would
        // when the flow ends.
        shadowOf(screen).callOnActivityResult(requestCode,
                shadowOf(buyScreen).getResultCode(), shadowOf(buyScreen).getResultIntent());
    }

    @Test
    public void inappPurchaseEndsUnpaidAgainstTheStandInAsShipped() {
        // By default the buy screen answers RESULT_CANCELED with RESPONSE_CODE 1, which the
        // activity reports as USER_CANCELED with null details.
        PurchaseActivity screen = start("coins_100", "inapp", 11, "payload-1").get();
        completeBuyFlow(screen, 11);

        assertEquals(1, results.size());
        assertFalse(results.get(0).isSuccess());
        assertEquals(PurchaseResult.USER_CANCELED, results.get(0).code);
        assertNull(details.get(0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void paidSubscriptionReportsTheDetailsOfThatSkuAndPayload() {
        // Set before start so BuyScreen builds purchase JSON with this sku and payload and a
        // random purchase token.
        BillingServiceStandIn.answerPaid(true);
        ActivityController<PurchaseActivity> screen = start("vip_monthly", "subs", 12, "payload-2");
        completeBuyFlow(screen.get(), 12);
        // Destroying after the result has been delivered must not add a second report, so results
        // stays at one.
        screen.destroy();

        assertEquals(1, results.size());
        assertTrue(results.get(0).isSuccess());
        PurchaseDetails paid = details.get(0);
        assertEquals("vip_monthly", paid.sku);
        assertEquals("payload-2", paid.developerPayload);
        assertFalse(paid.purchaseToken.isEmpty());
    }

    @Test
    public void destroyedWithoutAResultReports201() {
        // A valid sku and type, so the buy request is sent, but no result is fed back before the
        // screen is destroyed.
        ActivityController<PurchaseActivity> screen = start("coins_100", "inapp", 13, "");
        assertEquals(13, shadowOf(screen.get()).getLastIntentSenderRequest().requestCode);

        screen.destroy();
        assertEquals(1, results.size());
        assertEquals(201, results.get(0).code);
    }

    @Test
    public void unknownItemTypeStartsNoFlow() {
        // "gift" is neither inapp nor subs, so the screen issues no buy request and reports
        // nothing.
        ActivityController<PurchaseActivity> screen = start("coins_100", "gift", 14, "");
        assertNull(shadowOf(screen.get()).getLastIntentSenderRequest());
        assertTrue(results.isEmpty());
    }

    @Test
    public void serviceErrorAnswerFailsAtOnce() {
        // An empty sku makes the billing binder answer RESPONSE_CODE 5, so no intent sender is
        // used, and the screen reports that code and finishes.
        PurchaseActivity screen = start("", "inapp", 15, "").get();
        assertNull(shadowOf(screen).getLastIntentSenderRequest());
        assertEquals(1, results.size());
        assertEquals(5, results.get(0).code);
        assertTrue(screen.isFinishing());
    }
}
