/*
 * Loads DFP banner ads as express ads for the base adapter. The constructor registers the adapter
 * with DfpSdkInitializer. Static initSDK decides whether DFP can be used from the API level, a
 * static flag combined with the initializer's restricted state, and whether the DFP classes
 * resolve. onLoad either refreshes a cached ad from loadedAds or posts to the main handler to
 * build, configure and load a DfpBannerView; its listener reports back through notifyAdsLoaded or
 * notifyLoadFailed on the main handler. release frees cached ads and posts destruction of any view
 * still pending.
 */
package net.vallara.ads.adadapter.DfpBannerAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.keyboard.colorkeyboard.AdErrorFactory;
import com.keyboard.colorkeyboard.AdLog;
import com.keyboard.colorkeyboard.AdRequestTracker;
import com.keyboard.colorkeyboard.AdVendorConfig;
import com.keyboard.colorkeyboard.AdsRuntime;
import com.keyboard.colorkeyboard.ConsentHelper;
import com.keyboard.colorkeyboard.CrashReporter;
import com.keyboard.colorkeyboard.DfpAdListener;
import com.keyboard.colorkeyboard.DfpAdRequest;
import com.keyboard.colorkeyboard.DfpAdSize;
import com.keyboard.colorkeyboard.DfpBannerAd;
import com.keyboard.colorkeyboard.DfpBannerView;
import com.keyboard.colorkeyboard.DfpSdkCore;
import com.keyboard.colorkeyboard.DfpSdkInitializer;
import com.keyboard.colorkeyboard.ExpressAd;
import com.keyboard.colorkeyboard.ExpressAdConfig;
import com.keyboard.colorkeyboard.VendorChecker;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.AcbExpressAdapter;

public class DfpBannerAdapter extends AcbExpressAdapter {
    private static final String logTag = "DfpBannerAdapter";
    /**
     * Set only through markInitialized and read by initSDK.
     */
    private static boolean initialized;
    /**
     * When non-empty, onLoad refreshes the first entry instead of sending a new request, and
     * release frees every entry.
     */
    public List<ExpressAd> loadedAds;
    DfpBannerView publisherAdView;
    String requestId;

    public DfpBannerAdapter(Context context, AdVendorConfig config) {
        super(context, config);

        // The config is cast to ExpressAdConfig, so any other AdVendorConfig type throws
        // ClassCastException here.
        DfpSdkInitializer.register(context, (ExpressAdConfig) config, this);
    }

    public static void markInitialized() {
        initialized = true;
    }

    public static boolean initSDK(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            AdLog.error("Failed to Create Ad, The Android version wasn't supported! DFPBanner support version is 14");
            return false;
        } else if (initialized && DfpSdkInitializer.restricted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return false;
        } else {
            try {
                // Taking the class literals needs the DFP classes to load, so a missing SDK raises
                // NoClassDefFoundError and the method returns false.
                DfpBannerView.class.getName();
                DfpSdkCore.class.getName();
                return true;
            } catch (NoClassDefFoundError error) {

                // Reporting is wrapped in its own try, so a failure inside CrashReporter still
                // returns false.
                try {
                    CrashReporter.getInstance().logException(error);
                    return false;
                } catch (Throwable ignored) {
                    return false;
                }
            }
        }
    }

    public static void initializeSDK(Application context, Runnable callback) {
        DfpSdkInitializer.initialize(context, callback, AdsRuntime.Holder.get().mainHandler);
    }

    @Override
    public boolean isSdkInitialized() {
        return DfpSdkInitializer.isInitialized();
    }

    @Override
    public void applyDefaultConfig() {
        vendorConfig.setDefaults(3600, 100, 5);
    }

    @Override
    public final void onLoad() {
        // At least one placement id is needed, because index 0 is the ad unit.
        if (vendorConfig.placementIds.length <= 0) {
            AdLog.logError(DfpBannerAdapter.class.getName(), this.getClass().getSimpleName() + " Adapter onLoad() must have plamentId");
            this.notifyLoadFailed(AdErrorFactory.create(15));
        } else {
            if (this.hasLoadedAds()) {
                if (this.loadedAds.size() > 0) {
                    // The first cached ad is rebound to this adapter's listener, so the refresh
                    // result reaches it; no new request is made.
                    ExpressAd cachedAd = this.loadedAds.get(0);
                    cachedAd.setListener(this.adapterListener);
                    cachedAd.refresh();
                    return;
                }

                this.notifyLoadFailed(AdErrorFactory.create(17));
            } else if (!VendorChecker.check(this.context, this.vendorConfig.vendor)) {
                this.notifyLoadFailed(AdErrorFactory.create(14));
            } else {
                // All view work runs on the main handler, and any Throwable thrown while setting
                // up is reported as error 9 with its text.
                AdsRuntime.Holder.get().mainHandler.post(new Runnable() {
                    public void run() {
                        try {
                            DfpBannerAdapter.this.publisherAdView = new DfpBannerView(DfpBannerAdapter.this.context);
                            DfpBannerAdapter.this.publisherAdView.setAdUnitId(DfpBannerAdapter.this.vendorConfig.placementIds[0]);
                            ExpressAdConfig adConfig = (ExpressAdConfig) DfpBannerAdapter.this.vendorConfig;
                            // The banner size comes from the ExpressAdConfig width and height.
                            DfpBannerAdapter.this.publisherAdView.setAdSizes(new DfpAdSize(adConfig.getAdSize().width, adConfig.getAdSize().height));
                            DfpBannerAdapter.this.publisherAdView.setAdListener(new DfpAdListener() {
                                public void onAdFailedToLoad(final int errorCode) {
                                    super.onAdFailedToLoad(errorCode);
                                    // The tracker entry is closed before the failure is posted to
                                    // the main handler.
                                    AdRequestTracker.finish(DfpBannerAdapter.this.requestId);
                                    AdsRuntime.Holder.get().mainHandler.post(new Runnable() {
                                        public void run() {
                                            DfpBannerAdapter.this.notifyLoadFailed(AdErrorFactory.createVendorError("Dfp Banner", errorCode));
                                        }
                                    });

                                }

                                public void onAdLoaded() {
                                    super.onAdLoaded();
                                    AdRequestTracker.finish(DfpBannerAdapter.this.requestId);
                                    AdsRuntime.Holder.get().mainHandler.post(new Runnable() {
                                        public void run() {
                                            // release sets publisherAdView to null, so a load that
                                            // completes after release is reported as a cancelled
                                            // failure with code 0.
                                            if (DfpBannerAdapter.this.publisherAdView != null) {
                                                List ads = new ArrayList();
                                                ads.add(new DfpBannerAd(DfpBannerAdapter.this.vendorConfig, DfpBannerAdapter.this.publisherAdView));
                                                // Clearing the field hands the view to the
                                                // DfpBannerAd, so release no longer destroys it.
                                                DfpBannerAdapter.this.publisherAdView = null;
                                                DfpBannerAdapter.this.notifyAdsLoaded(ads);
                                            } else {
                                                DfpBannerAdapter.this.notifyLoadFailed(AdErrorFactory.createWithMessage(0, "Already cancelled, PublisherAdView is null"));
                                            }

                                        }
                                    });
                                }
                            });
                            // The provider is a local null, so the non-personalized extra below is
                            // added to every request.
                            ConsentHelper.Provider consentProvider = null;
                            DfpAdRequest.Builder requestBuilder = new DfpAdRequest.Builder();
                            // Without consent (or with no provider to give it), request
                            // non-personalized ads
                            if (consentProvider == null || !consentProvider.getConsent().isGranted()) {
                                Bundle extras = new Bundle();
                                extras.putString("npa", "1");
                                requestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                            }

                            // A content URL is set only when the config holds a non-empty one.
                            if (!TextUtils.isEmpty(DfpBannerAdapter.this.vendorConfig.contentUrl)) {
                                requestBuilder.setContentUrl(DfpBannerAdapter.this.vendorConfig.contentUrl);
                            }

                            // Test devices are added only while debugging, and only when a
                            // non-empty second placement id exists; for {unitId, deviceId},
                            // deviceId is added as a test device.
                            if (AdLog.isDebugging()) {
                                if (DfpBannerAdapter.this.vendorConfig.placementIds.length > 1) {
                                    String testDeviceId = DfpBannerAdapter.this.vendorConfig.placementIds[1];
                                    if (!TextUtils.isEmpty(testDeviceId)) {
                                        requestBuilder.addTestDevice("YOUR_TEST_DEVICE_ID").addTestDevice(testDeviceId);
                                    }
                                }
                            }

                            // The tracker id is assigned before loadAd, so both listener paths can
                            // close it.
                            DfpBannerAdapter.this.onRequestStart();
                            DfpBannerAdapter.this.requestId = AdRequestTracker.start("adapter_request_async", "vendor", "DFPBANNER");
                            DfpBannerAdapter.this.publisherAdView.loadAd(requestBuilder.build());
                        } catch (Throwable error) {
                            DfpBannerAdapter.this.notifyLoadFailed(AdErrorFactory.createWithMessage(9, error.toString()));
                        }

                    }
                });
            }
        }
    }

    @Override
    public final void release() {
        // Cached ads are released right away, while the pending view is cleaned up later on the
        // main handler.
        if (this.loadedAds != null) {
            for (int i = 0; i < this.loadedAds.size(); ++i) {
                this.loadedAds.get(i).release();
            }
        }

        AdsRuntime.Holder.get().mainHandler.post(new Runnable() {
            public void run() {
                // The view is destroyed, its listener detached and the field cleared, so a load
                // result still queued finds null and reports cancellation.
                if (DfpBannerAdapter.this.publisherAdView != null) {
                    DfpBannerAdapter.this.publisherAdView.adView.destroy();
                    DfpBannerAdapter.this.publisherAdView.setAdListener((DfpAdListener) null);
                    DfpBannerAdapter.this.publisherAdView = null;
                }

            }
        });
        // The base release runs after the cleanup is posted, not after it has run.
        super.release();
    }

    /**
     * True only for a non-null, non-empty cache; onLoad uses it to choose refresh over a new
     * request.
     */
    public final boolean hasLoadedAds() {
        return this.loadedAds != null && !this.loadedAds.isEmpty();
    }

}
