/*
 * Loads one interstitial from the DFP publisher SDK for a vendor config and reports the outcome
 * through the base adapter's notifyLoaded and notifyFailed. onLoad takes one of four paths: it
 * fails when there is no placement id, reuses a preloaded adapter, fails when AdPolicy refuses the
 * request, or posts a request to the main handler. The request path builds a
 * PublisherInterstitialAd, attaches a listener, and times the request with EventTimer under
 * requestId. The interstitialAd field is shared by onLoad, the listener and release, and is only
 * touched inside runnables run on the main handler.
 */
package net.vallara.ads.adadapter.DfpInterstitialAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Build;
import android.text.TextUtils;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.keyboard.colorkeyboard.AdAdapter;
import com.keyboard.colorkeyboard.AdError;
import com.keyboard.colorkeyboard.AdListener;
import com.keyboard.colorkeyboard.AdLog;
import com.keyboard.colorkeyboard.AdPolicy;
import com.keyboard.colorkeyboard.CrashLogger;
import com.keyboard.colorkeyboard.DfpInterstitialAd;
import com.keyboard.colorkeyboard.DfpSdkHelper;
import com.keyboard.colorkeyboard.EventTimer;
import com.keyboard.colorkeyboard.InterstitialVendorConfig;
import com.keyboard.colorkeyboard.PrivacySettings;
import com.keyboard.colorkeyboard.PublisherAdRequest;
import com.keyboard.colorkeyboard.PublisherInterstitialAd;
import com.keyboard.colorkeyboard.ThreadManager;
import com.keyboard.colorkeyboard.VendorConfig;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.AcbInterstitialAdapter;

public class DfpInterstitialAdapter extends AcbInterstitialAdapter {
    private static final String TAG = DfpInterstitialAdapter.class.getSimpleName();
    /**
     * Read by initSDK together with DfpSdkHelper.initStarted and the API level.
     */
    private static boolean sdkLoadFailed = false;
    /**
     * The ad for the request in flight; it is created, cleared and detached only inside posted
     * main-handler runnables.
     */
    PublisherInterstitialAd interstitialAd;
    /**
     * Adapters loaded elsewhere; when the list is non-empty, onLoad reuses its first entry instead
     * of sending a new request.
     */
    public List<AdAdapter> loadedAds;
    /**
     * Key returned by EventTimer.start, so either callback can end the same timing.
     */
    String requestId;

    public DfpInterstitialAdapter(Context context, VendorConfig config) {
        super(context, config);
        // Passes the context, the config cast to InterstitialVendorConfig, and this adapter to
        // DfpSdkHelper, so config must be an InterstitialVendorConfig or the cast throws
        // ClassCastException.
        DfpSdkHelper.prepareInterstitial(context, (InterstitialVendorConfig) config, this);
    }

    /**
     * Returns false below API 14; otherwise it returns true when both SDK classes resolve, and
     * false when resolving them throws an Error, which goes to CrashLogger.
     */
    public static boolean initSDK(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            AdLog.warn("Failed to Create Ad, The Android version wasn't supported! DFPBanner support version is 14");
            return false;
        }
        // Skips the class check and returns false only when all three hold: sdkLoadFailed is set,
        // DfpSdkHelper.initStarted is set, and the device runs API 24 or higher; on API 23, for
        // example, the check always runs.
        if (!sdkLoadFailed || !DfpSdkHelper.initStarted || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // Touching the SDK classes fails when the ads SDK isn't bundled
            try {
                PublisherInterstitialAd.class.getName();
                PublisherAdRequest.class.getName();
                return true;
            } catch (Error e) {
                try {
                    // Logging is wrapped so a failure inside the crash logger cannot escape; the
                    // method still returns false.
                    CrashLogger.getInstance().logException(e);
                } catch (Throwable ignored) {
                }
                return false;
            }
        }
        return false;
    }

    public static void initializeSDK(Application application, Runnable runnable) {
        DfpSdkHelper.initialize(application, runnable, ThreadManager.Holder.getInstance().mainHandler);
    }

    @Override
    public boolean isSdkInitialized() {
        return DfpSdkHelper.isInitialized();
    }

    @Override
    public void setDefaultLimits() {
        this.vendorConfig.setDefaultLimits(3600, 100, 5);
    }

    @Override
    public final void onLoad() {
        // Error 15 when the config has no placement id, because placementIds[0] becomes the ad
        // unit below.
        if (vendorConfig.placementIds.length <= 0) {
            AdLog.error(TAG, getClass().getSimpleName() + " Adapter onLoad() must have plamentId");
            notifyFailed(AdError.create(15));
        } else if (hasPreloadedAdapters()) {
            if (loadedAds.size() > 0) {
                AdAdapter adapter = loadedAds.get(0);
                // The preloaded adapter gets this adapter's listener, so its result reaches
                // whoever listens to this adapter; the other entries stay in the list.
                adapter.setAdapterListener(adapterListener);
                adapter.load();
                return;
            }
            notifyFailed(AdError.create(17));
        } else if (AdPolicy.canRequest(context, vendorConfig.vendor)) {
            ThreadManager.Holder.getInstance().mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    // The ad object, its listener and the request are all created on the main
                    // handler.
                    interstitialAd = new PublisherInterstitialAd(context);
                    interstitialAd.setAdUnitId(vendorConfig.placementIds[0]);
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public final void onAdFailedToLoad(final int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            // Both callbacks end the timer first and then post the notification,
                            // so the notify calls run on the main handler.
                            EventTimer.end(requestId);
                            ThreadManager.Holder.getInstance().mainHandler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    notifyFailed(AdError.fromVendorError(vendorConfig.vendor.name, errorCode));
                                }
                            });
                        }

                        @Override
                        public final void onAdLoaded() {
                            super.onAdLoaded();
                            EventTimer.end(requestId);
                            ThreadManager.Holder.getInstance().mainHandler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    if (interstitialAd != null) {
                                        List ads = new ArrayList();
                                        ads.add(new DfpInterstitialAd(vendorConfig, interstitialAd));
                                        // The listener is detached and the field cleared after
                                        // wrapping, so a later release does not detach the ad now
                                        // held by the DfpInterstitialAd.
                                        interstitialAd.setAdListener((AdListener) null);
                                        interstitialAd = null;
                                        notifyLoaded(ads);
                                        return;
                                    }
                                    // Reached when release cleared the field before this posted
                                    // runnable ran.
                                    notifyFailed(AdError.create(0, "publisherInterstitialAd is null"));
                                }
                            });
                        }
                    });
                    PrivacySettings.Provider privacyProvider = null;
                    PublisherAdRequest.Builder requestBuilder = new PublisherAdRequest.Builder();
                    // Ask for non-personalized ads unless a provider says personalization is allowed
                    if (privacyProvider == null || !privacyProvider.getState().allowsPersonalizedAds()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("npa", "1");
                        requestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
                    }
                    if (!TextUtils.isEmpty(vendorConfig.contentUrl)) {
                        requestBuilder.setContentUrl(vendorConfig.contentUrl);
                    }
                    // Test devices are added only in debug mode and only when a non-empty second
                    // placement id exists; both the fixed id and that second id are then
                    // registered.
                    if (AdLog.isDebugging() && vendorConfig.placementIds.length > 1) {
                        String testDeviceId = vendorConfig.placementIds[1];
                        if (!TextUtils.isEmpty(testDeviceId)) {
                            requestBuilder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice(testDeviceId);
                        }
                    }
                    try {
                        onRequestStart();
                        requestId = EventTimer.start("adapter_request_async", "vendor", "DFPINTERSTITIAL");
                        interstitialAd.loadAd(requestBuilder.build());
                    } catch (Exception | Error t) {
                        notifyFailed(AdError.create(9, t.toString()));
                    }
                }
            });
        } else {
            // Error 14 when AdPolicy refuses a request for this vendor.
            notifyFailed(AdError.create(14));
        }
    }

    @Override
    public final void release() {
        // Preloaded adapters are released at once, while the SDK ad is cleared later on the main
        // handler, the thread it was created on.
        if (this.loadedAds != null) {
            for (int i = 0; i < this.loadedAds.size(); i++) {
                this.loadedAds.get(i).release();
            }
        }
        ThreadManager.Holder.getInstance().mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                if (interstitialAd != null) {
                    interstitialAd.setAdListener((AdListener) null);
                    interstitialAd = null;
                }
            }
        });
        super.release();
    }

    /**
     * True only for a non-null, non-empty list.
     */
    public final boolean hasPreloadedAdapters() {
        return this.loadedAds != null && !this.loadedAds.isEmpty();
    }
}
