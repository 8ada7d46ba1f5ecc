/*
 * Loads one MoPub interstitial for the first configured placement and returns it wrapped as a
 * MopubInterstitialAd. If the constructor's helper leaves cachedAdapters non-empty, onLoad
 * delegates to the first entry with this adapter's loadListener. Otherwise the interstitial is
 * created, given a listener and loaded on the main handler. The listener either hands over the
 * instance it receives through notifyLoaded or reports the error. The interstitial field is
 * cleared on success and destroyed on release, and requestTrackingId links each request start to
 * its EventTimer.finish call.
 */
package net.vallara.ads.adadapter.MopubInterstitialAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.keyboard.colorkeyboard.AdAdapter;
import com.keyboard.colorkeyboard.AdError;
import com.keyboard.colorkeyboard.AdLoadChecker;
import com.keyboard.colorkeyboard.AdLog;
import com.keyboard.colorkeyboard.CompositeVendorConfig;
import com.keyboard.colorkeyboard.EventTimer;
import com.keyboard.colorkeyboard.HandlerManager;
import com.keyboard.colorkeyboard.MopubInterstitialAd;
import com.keyboard.colorkeyboard.MopubSdkHelper;
import com.keyboard.colorkeyboard.VendorConfig;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.AcbInterstitialAdapter;

public class MopubInterstitialAdapter extends AcbInterstitialAdapter {

    /**
     * Holds the in-flight request; cleared when loading succeeds, so release only destroys an
     * interstitial that has not been handed off.
     */
    MoPubInterstitial interstitial;
    public List<AdAdapter> cachedAdapters;
    /**
     * Set just before load() so that both outcome callbacks finish the same timer.
     */
    String requestTrackingId;

    public MopubInterstitialAdapter(Context context, VendorConfig config) {
        super(context, config);
        // Requires a CompositeVendorConfig; passing another VendorConfig type fails with
        // ClassCastException.
        MopubSdkHelper.setupCachedAdapters(context, (CompositeVendorConfig) config, this);
    }

    public static boolean initSDK(Context context) {
        // Returns false only below API 16 (JELLY_BEAN).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            AdLog.error("Failed to Create Ad, The Android version wasn't supported! MoPub Interstitial support version is 16");
            return false;
        }
        return true;
    }

    public static void initializeSDK(Application context, Runnable callback) {
        MopubSdkHelper.initialize(context, callback, HandlerManager.Holder.getInstance().mainHandler);
    }

    @Override
    public final boolean isSdkInitialized() {
        return MopubSdkHelper.isInitialized();
    }

    @Override
    public final void initDefaults() {
        this.vendorConfig.setDefaults(3600, 4, 1);
    }

    public final boolean hasCachedAdapters() {
        return cachedAdapters != null && !cachedAdapters.isEmpty();
    }

    @Override
    public final void onLoad() {
        // Without a placement id the load fails with code 15, before the cached-adapter and
        // permission checks run.
        if (this.vendorConfig.placementIds.length <= 0) {
            AdLog.error("MoPub adapter must have PlamentId");
            notifyFailed(AdError.create(15));
            return;
        }

        // Delegates the whole load to the first cached adapter, whose results go to this adapter's
        // loadListener; AdLoadChecker is not consulted on this path.
        if (hasCachedAdapters()) {
            if (cachedAdapters.size() > 0) {
                AdAdapter adapter = cachedAdapters.get(0);
                adapter.setLoadListener(loadListener);
                adapter.load();
            } else {
                notifyFailed(AdError.create(17));
            }

            return;
        }

        if (!AdLoadChecker.canLoad(context, this.vendorConfig.vendor)) {
            notifyFailed(AdError.create(14));
            return;
        }

        // mopub interstitial in main thread
        HandlerManager.Holder.getInstance().mainHandler.post(new Runnable() {
            @Override
            public void run() {

                try {
                    // Only the first placement id is used; any further ids are ignored.
                    interstitial = new MoPubInterstitial(context, MopubInterstitialAdapter.this.vendorConfig.placementIds[0]);

                    interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                        @Override
                        public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {
                            // Both outcome callbacks finish the timer first, so the timing covers
                            // only the SDK request.
                            EventTimer.finish(requestTrackingId);
                            AdLog.debug("MopubInterstitialAdapter", "onInterstitialLoaded is in = " + Thread.currentThread().getName());
                            // The instance is logged only when debug logging is enabled.
                            if (AdLog.isDebugEnabled())
                                AdLog.info("MopubInterstitialAdapter", "onInterstitialLoaded(), ad = " + moPubInterstitial);
                            // Wraps the instance passed to the callback rather than the field, and
                            // clears the field so that release will not destroy the interstitial
                            // the wrapper now owns.
                            if (moPubInterstitial != null) {

                                AdLog.info("MopubInterstitialAdapter", "onInterstitialLoaded(), Load Success, MoPub!");
                                interstitial = null;
                                MopubInterstitialAd adWrapper = new MopubInterstitialAd(vendorConfig, moPubInterstitial);
                                List adapters = new ArrayList();
                                adapters.add(adWrapper);
                                notifyLoaded(adapters);
                            } else {
                                AdLog.info("MopubInterstitialAdapter", "onInterstitialLoaded(), Load Success, But The ad is Null, Return!");
                                notifyFailed(AdError.create("Mopub Interstitial", "MoPub ad is null"));
                            }

                        }

                        @Override
                        public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                            EventTimer.finish(requestTrackingId);
                            // A null error code still produces a failure, with the message
                            // "Unknown error".
                            String errorMsg = errorCode != null ? errorCode.toString() : "Unknown error";
                            AdLog.info("MopubInterstitialAdapter", "onInterstitialFailed(), Load failed, MoPub! " + errorMsg);
                            notifyFailed(AdError.create(vendorConfig.vendor.name, errorMsg));
                        }

                        @Override
                        public void onInterstitialShown(MoPubInterstitial interstitial) {
                        }

                        @Override
                        public void onInterstitialClicked(MoPubInterstitial interstitial) {
                        }

                        @Override
                        public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                        }
                    });

                    // The request start is marked and the timer started only after the listener is
                    // attached, right before load().
                    markRequestStart();
                    requestTrackingId = EventTimer.start("adapter_request_async", "vendor", "MOPUBINTERSTITIAL");
                    interstitial.load();
                } catch (Throwable exception) {
                    // Catching Throwable reports anything thrown while creating or configuring the
                    // interstitial as code 9 with its stack trace.
                    notifyFailed(AdError.create(9, "Unexpected exception " + Log.getStackTraceString(exception)));
                }
            }
        });
    }

    @Override
    public final void release() {
        // Cached adapters are released synchronously on the calling thread, in list order.
        if (cachedAdapters != null) {
            for (int i = 0; i < cachedAdapters.size(); i++) {
                (cachedAdapters.get(i)).release();
            }
        }

        // Teardown is posted to the main handler and acts only on a still-pending interstitial;
        // one already handed off (field null) is left to its wrapper.
        HandlerManager.Holder.getInstance().mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (interstitial != null) {
                    interstitial.setInterstitialAdListener(null);
                    interstitial.destroy();
                    interstitial = null;
                }
            }
        });


        // Called right away, without waiting for the posted teardown.
        super.release();
    }
}
