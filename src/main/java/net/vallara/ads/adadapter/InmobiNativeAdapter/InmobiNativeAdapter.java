/*
 * Loads a native ad for a single placement through the Inmobi wrapper classes and reports the
 * outcome to the AdAdapter base. onLoad first checks that a placement id exists and that
 * AdLoadChecker permits the vendor. It then posts creation and load() of the ad to the main
 * handler. The shared adListener field receives the result: on success the returned ad is wrapped
 * in an InmobiNativeAdItem, kept in loadedAdWrapper and handed over through notifyLoaded. Later
 * click and impression callbacks forward to that same wrapper.
 */
package net.vallara.ads.adadapter.InmobiNativeAdapter;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.keyboard.colorkeyboard.AdAdapter;
import com.keyboard.colorkeyboard.AdError;
import com.keyboard.colorkeyboard.AdLoadChecker;
import com.keyboard.colorkeyboard.AdLog;
import com.keyboard.colorkeyboard.ContextProvider;
import com.keyboard.colorkeyboard.HandlerManager;
import com.keyboard.colorkeyboard.InmobiNativeAd;
import com.keyboard.colorkeyboard.InmobiNativeAdItem;
import com.keyboard.colorkeyboard.InmobiNativeAdListener;
import com.keyboard.colorkeyboard.InmobiRequestStatus;
import com.keyboard.colorkeyboard.InmobiSdkHelper;
import com.keyboard.colorkeyboard.VendorConfig;

import java.util.ArrayList;

public class InmobiNativeAdapter extends AdAdapter {
    private static final String LOG_TAG = "InmobiNativeAdapter";

    /**
     * Set only on a successful load; click and impression callbacks forward to it and do nothing
     * while it is still null.
     */
    private InmobiNativeAdItem loadedAdWrapper;
    /**
     * Created inside the posted Runnable on each onLoad, replacing any previous instance.
     */
    private InmobiNativeAd inmobiNativeAd;

    public InmobiNativeAdapter(Context context, VendorConfig config) {
        super(context, config);
    }

    /**
     * Has no prerequisite check and returns true unconditionally, so initializeSDK always goes on
     * to initialize the helper.
     */
    public static boolean initSDK(Context context) {
        return true;
    }

    public static void initializeSDK(Application context, Runnable callback) {
        if (!initSDK(context))
            return;

        InmobiSdkHelper.initialize(context, callback, HandlerManager.Holder.getInstance().mainHandler);
    }

    @Override
    public final boolean isSdkInitialized() {
        return InmobiSdkHelper.isInitialized();
    }

    @Override
    public final void initDefaults() {
        this.vendorConfig.setDefaults(9000, 100, 5);
    }

    @Override
    public final void onLoad() {
        // An empty placement list fails immediately with code 15 and nothing is posted; only the
        // first id is used later.
        if (this.vendorConfig.placementIds.length <= 0) {
            AdLog.error("Inmobi native Adapter onLoad() must have plamentId");
            notifyFailed(AdError.create(15));
            return;
        }

        // Checked after the placement test, so a config without ids reports 15 even when loading
        // is also blocked.
        if (!AdLoadChecker.canLoad(context, this.vendorConfig.vendor)) {
            notifyFailed(AdError.create(14));
            return;
        }
        // Creation and load run on the main handler, so onLoad returns before the request starts,
        // and errors inside it surface through notifyFailed rather than to the caller.
        HandlerManager.Holder.getInstance().mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    String placementId = InmobiNativeAdapter.this.vendorConfig.placementIds[0];
                    // The placement id must be numeric after trimming: " 123 " parses to 123,
                    // while "abc" throws NumberFormatException, which the catch below reports as
                    // code 9 with the stack trace.
                    inmobiNativeAd = new InmobiNativeAd(ContextProvider.getContext(), Long.parseLong(placementId.trim()), adListener);
                    inmobiNativeAd.prefetchEnabled = true;
                    inmobiNativeAd.load();

                } catch (Exception e) {
                    notifyFailed(AdError.create(9, "Unexpected exception " + Log.getStackTraceString(e)));
                }
            }
        });
    }

    /**
     * Each callback calls the listener's superclass method first, then maps the result onto the
     * adapter's notify methods.
     */
    private InmobiNativeAdListener adListener = new InmobiNativeAdListener() {
        @Override
        public void onAdLoadSucceeded(InmobiNativeAd inMobiNative) {
            super.onAdLoadSucceeded(inMobiNative);

            AdLog.debug(LOG_TAG, "=onAdLoadSucceeded");

            // A null ad on a success callback is reported as a failure with code 20 instead of
            // loading an empty list.
            if (inMobiNative != null) {
                ArrayList loadedAds = new ArrayList();
                loadedAdWrapper = new InmobiNativeAdItem(vendorConfig, inMobiNative);

                loadedAds.add(loadedAdWrapper);
                notifyLoaded(loadedAds);

            } else {
                AdLog.warn("inmobi ad is null or empty");
                notifyFailed(AdError.create(20));
            }
        }

        @Override
        public void onAdLoadFailed(InmobiNativeAd inMobiNative, InmobiRequestStatus status) {
            super.onAdLoadFailed(inMobiNative, status);
            AdLog.debug(LOG_TAG, "=onAdLoadFailed +" + status.message);
            // The status message becomes the error text, tagged with the "InmobiNative" source
            // name.
            notifyFailed(AdError.create("InmobiNative", status.message));
        }

        @Override
        public void onAdClicked(InmobiNativeAd inMobiNative) {
            super.onAdClicked(inMobiNative);
            AdLog.debug(LOG_TAG, "=onAdClicked");
            if (loadedAdWrapper != null) {
                loadedAdWrapper.notifyClicked();
            }
        }

        @Override
        public void onAdImpressed(InmobiNativeAd inMobiNative) {
            super.onAdImpressed(inMobiNative);
            AdLog.debug(LOG_TAG, "=onAdImpressed");
            if (loadedAdWrapper != null) {
                loadedAdWrapper.notifyImpression();
            }
        }

    };
}
