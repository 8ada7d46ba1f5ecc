/*
 * Loads a banner in two stages. First it asks Amazon for a bid using slot placementIds[0] at the
 * configured size, then it renders that bid in a MoPub or DFP banner view for unit
 * placementIds[1], choosing by the extraParams "biddingIds" value. Load steps and cancel run on
 * the main handler and share the view fields. A view that is still loading sits in its field, so
 * cancel can destroy it. On success the field is cleared and the view is handed to the ad object.
 * Each stage is timed with an AdEventTracker event that its callback ends.
 */
package net.vallara.ads.adadapter.AmazonBannerAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.keyboard.colorkeyboard.AcbExpressVendorConfig;
import com.keyboard.colorkeyboard.AcbVendorConfig;
import com.keyboard.colorkeyboard.AdConditionChecker;
import com.keyboard.colorkeyboard.AdEventTracker;
import com.keyboard.colorkeyboard.AdLoadError;
import com.keyboard.colorkeyboard.AdLog;
import com.keyboard.colorkeyboard.AdThreads;
import com.keyboard.colorkeyboard.AmazonAdCallback;
import com.keyboard.colorkeyboard.AmazonAdError;
import com.keyboard.colorkeyboard.AmazonAdLoader;
import com.keyboard.colorkeyboard.AmazonAdResponse;
import com.keyboard.colorkeyboard.AmazonAdSize;
import com.keyboard.colorkeyboard.AmazonAdsInitializer;
import com.keyboard.colorkeyboard.AmazonDfpBannerAd;
import com.keyboard.colorkeyboard.AmazonDfpRequestUtil;
import com.keyboard.colorkeyboard.AmazonMopubBannerAd;
import com.keyboard.colorkeyboard.ConfigUtils;
import com.keyboard.colorkeyboard.DfpAdListener;
import com.keyboard.colorkeyboard.DfpAdRequest;
import com.keyboard.colorkeyboard.DfpAdSize;
import com.keyboard.colorkeyboard.DfpBannerView;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.AcbExpressAdapter;

public class AmazonBannerAdapter extends AcbExpressAdapter {


    /**
     * Handles of the timed events for the Amazon, MoPub and DFP stages. Each is begun just before
     * its request and ended in that request's callbacks.
     */
    String amazonRequestId;
    String mopubRequestId;
    String dfpRequestId;
    /**
     * Set in onLoad when configMap holds a non-empty biddingIds string; without it a load fails
     * with code 17.
     */
    private boolean hasBidding;
    /**
     * The banner view of a load in progress. It is null before creation, after hand-off to a
     * loaded ad, and after cancel.
     */
    MoPubView mopubView = null;
    DfpBannerView dfpAdView = null;
    /**
     * Kept so that cancel can stop an Amazon bid request that is still running.
     */
    AmazonAdLoader adLoader;

    public AmazonBannerAdapter(Context context, AcbVendorConfig adParam) {
        super(context, adParam);
    }

    public static boolean initSDK(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            AdLog.error("Failed to Create Ad, The Android version wasn't supported! Mopub support version is 16");
            return false;
        }
        return true;
    }

    public static void initializeSDK(Application application, final Runnable runnable) {
        // Unlike the load path, start-up runs on the work handler, and isNativeAllReady reports
        // whether it has finished.
        AmazonAdsInitializer.initialize(application, runnable, AdThreads.Provider.getInstance().workHandler);
    }

    @Override
    public final boolean isNativeAllReady() {
        return AmazonAdsInitializer.isInitialized();
    }

    @Override
    public final void registerOpportunities() {
        vendorConfig.setLimits(3600, 4, 1);
    }

    @Override
    public final void onLoad() {
        // At least two ids are needed: index 0 is the Amazon slot and index 1 is the MoPub or DFP
        // unit, so ["slot"] alone fails with code 15.
        if (vendorConfig.placementIds.length < 2) {
            AdLog.error("AmazonBanner Adapter onLoad() must have SlotId and MopubUnitId");
            notifyFailed(AdLoadError.withCode(15));
            return;
        }
        // The default "" means a missing biddingIds key counts as no bidding.
        if (!TextUtils.isEmpty(ConfigUtils.getString(vendorConfig.configMap, "", new String[]{"biddingIds"}))) {
            hasBidding = true;
        }
        if (!hasBidding) {
            notifyFailed(AdLoadError.withCode(17));
            return;
        }

        // Conditions are checked before any network request, and a load that does not meet them
        // fails with code 14.
        if (!AdConditionChecker.isMet(context, vendorConfig.conditions)) {
            notifyFailed(AdLoadError.withCode(14));
            return;
        }
        // The size check, the loader and all later banner views are created on the main thread, as
        // Android views require.
        AdThreads.Provider.getInstance().mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                final AcbExpressVendorConfig.Size adSize = ((AcbExpressVendorConfig) vendorConfig).getSize();
                // Any non-positive side fails with code 16, for example 320x0, before Amazon is
                // asked for anything.
                if (adSize.width <= 0 || adSize.height <= 0) {
                    notifyFailed(AdLoadError.withCode(16));
                    return;
                }

                adLoader = new AmazonAdLoader();
                // The Amazon request carries the configured width and height together with slot
                // placementIds[0].
                adLoader.setSizes(new AmazonAdSize(adSize.width, adSize.height, vendorConfig.placementIds[0]));
                amazonRequestId = AdEventTracker.beginTimedEvent("adapter_request_async", "vendor", "AMAZONBANNER");
                adLoader.loadAd(new AmazonAdCallback() {

                    @Override
                    public void onSuccess(final AmazonAdResponse adResponse) {
                        AdEventTracker.endTimedEvent(amazonRequestId);
                        AdLog.debug(AmazonBannerAdapter.class.getName(), "adLoader onSuccess");
                        // The winning Amazon bid is rendered through the ad server named in "biddingIds".
                        if ("MOPUB".equals(vendorConfig.extraParams.get("biddingIds"))) {
                            AdThreads.Provider.getInstance().mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Stored in the field as soon as it is created, so a cancel
                                    // posted afterwards finds the view and destroys it.
                                    mopubView = new MoPubView(context);

                                    final MoPubView.BannerAdListener bannerListener = new MoPubView.BannerAdListener() {
                                        @Override
                                        public final void onBannerLoaded(MoPubView view) {
                                            AdEventTracker.endTimedEvent(mopubRequestId);
                                            AdLog.debug(AmazonBannerAdapter.class.getName(), "MopubView onBannerLoaded");
                                            // Delivery is posted again, so a cancel that runs
                                            // first clears mopubView and the null check drops this
                                            // result.
                                            AdThreads.Provider.getInstance().mainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (mopubView == null) {
                                                        return;
                                                    }

                                                    List ads = new ArrayList<>();
                                                    ads.add(new AmazonMopubBannerAd(vendorConfig, mopubView));

                                                    // The field is cleared before notifying so that a
                                                    // later cancel does not destroy a view the ad now
                                                    // owns.
                                                    mopubView = null;
                                                    notifyLoaded(ads);
                                                }
                                            });
                                        }

                                        @Override
                                        public void onBannerFailed(MoPubView view, MoPubErrorCode errorCode) {
                                            AdEventTracker.endTimedEvent(mopubRequestId);
                                            AdLog.debug(AmazonBannerAdapter.class.getName(), "MopubView onBannerFailed : " + errorCode);
                                            // The failed view stays in mopubView, so a later
                                            // cancel still removes its listener and destroys it.
                                            notifyFailed(AdLoadError.vendorError("Amazon Banner", "MopubSdk Load Fail : " + errorCode.toString()));
                                        }

                                        // Clicks, expansion and collapse are not reported from
                                        // here.
                                        @Override
                                        public void onBannerClicked(MoPubView view) {

                                        }

                                        @Override
                                        public void onBannerExpanded(MoPubView view) {

                                        }

                                        @Override
                                        public void onBannerCollapsed(MoPubView view) {

                                        }
                                    };

                                    mopubView.setBannerAdListener(bannerListener);
                                    mopubView.setAdUnitId(vendorConfig.placementIds[1]);
                                    // The keywords from the Amazon response pass the bid on to the
                                    // MoPub request.
                                    mopubView.setKeywords(adResponse.getKeywords());
                                    // With autorefresh off, the view loads only this one bid and
                                    // does not replace it on its own.
                                    mopubView.setAutorefreshEnabled(false);
                                    onLoadStart();
                                    // Timing starts only after onLoadStart, just before the MoPub
                                    // load.
                                    mopubRequestId = AdEventTracker.beginTimedEvent("adapter_request_async", "vendor", "AMAZONMOPUBBANNER");
                                    mopubView.loadAd();

                                }
                            });

                        } else if ("DFP".equals(vendorConfig.extraParams.get("biddingIds"))) {
                            AdThreads.Provider.getInstance().mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    dfpAdView = new DfpBannerView(context);
                                    dfpAdView.setAdUnitId(vendorConfig.placementIds[1]);
                                    // The DFP size matches the size that was sent to Amazon, so
                                    // the bid fits the slot.
                                    dfpAdView.setAdSizes(new DfpAdSize(adSize.width, adSize.height));
                                    // The DFP request is built from the Amazon response, so the
                                    // bid goes with it.
                                    DfpAdRequest amazonAdRequest = AmazonDfpRequestUtil.INSTANCE.createRequestBuilder(adResponse).build();
                                    dfpAdView.setAdListener(new DfpAdListener() {
                                        @Override
                                        public final void onAdFailedToLoad(final int errorCode) {
                                            super.onAdFailedToLoad(errorCode);
                                            AdEventTracker.endTimedEvent(dfpRequestId);
                                            // Failure is posted to the main handler so that it is
                                            // ordered with cancel and other load steps.
                                            AdThreads.Provider.getInstance().mainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    notifyFailed(AdLoadError.vendorErrorCode("Amazon Dfp Banner",
                                                            errorCode));
                                                }
                                            });

                                        }

                                        @Override
                                        public final void onAdLoaded() {
                                            super.onAdLoaded();
                                            AdEventTracker.endTimedEvent(dfpRequestId);
                                            AdThreads.Provider.getInstance().mainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // A null view means cancel already ran, so a late
                                                    // load is reported as a failure with code 0 instead
                                                    // of being delivered.
                                                    if (dfpAdView != null) {
                                                        List ads = new ArrayList<>();
                                                        ads.add(new AmazonDfpBannerAd(vendorConfig, dfpAdView));
                                                        // Cleared before notifying, for the same reason as
                                                        // in the MoPub branch.
                                                        dfpAdView = null;
                                                        notifyLoaded(ads);
                                                    } else {
                                                        notifyFailed(AdLoadError
                                                                .withCodeAndMessage(0,
                                                                        "Already cancelled, PublisherAdView is null"));
                                                    }

                                                }
                                            });

                                        }
                                    });

                                    dfpRequestId = AdEventTracker.beginTimedEvent("adapter_request_async", "vendor", "AMAZONDFPBANNER");
                                    dfpAdView.loadAd(amazonAdRequest);
                                }
                            });

                        } else {
                            // Any other biddingIds value, even after a successful Amazon bid,
                            // fails with code 17 and creates no view.
                            notifyFailed(AdLoadError.withCode(17));
                        }
                    }

                    @Override
                    public void onFailure(AmazonAdError adError) {
                        AdEventTracker.endTimedEvent(amazonRequestId);
                        AdLog.debug(AmazonBannerAdapter.class.getName(), "adLoader onFailure : " + adError.message);
                        // A failed Amazon bid ends the load; neither MoPub nor DFP is tried.
                        notifyFailed(AdLoadError.vendorError("Amazon Banner", adError.message));
                    }
                });
            }
        });
    }


    @Override
    public final void cancel() {
        // Base cancel runs at once, but teardown is posted, so it runs after any load step already
        // queued on the main handler and still finds its view.
        super.cancel();
        AdThreads.Provider.getInstance().mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mopubView != null) {
                    // The listener is removed before destroy, so the destroyed view sends no more
                    // callbacks into this adapter.
                    mopubView.setBannerAdListener(null);
                    mopubView.destroy();
                    mopubView = null;
                }
                if (dfpAdView != null) {
                    dfpAdView.setAdListener(null);
                    // The view's inner adView is destroyed and the field is cleared, so a late
                    // onAdLoaded reports failure instead of delivering a dead view.
                    dfpAdView.adView.destroy();
                    dfpAdView = null;
                }
                if (adLoader != null) {
                    // The loader is only stopped, and the field keeps its reference.
                    adLoader.stop();
                }
            }
        });
    }
}
