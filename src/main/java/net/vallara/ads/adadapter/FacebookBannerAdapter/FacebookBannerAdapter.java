/*
 * Loads Facebook banner ads, either directly from the first placement id or from a bid won
 * earlier. onRequestBid asks Facebook for a bid and reports its price through resultNotifier. On
 * success it keeps the response in bidResponse and arms an expiry timer. onLoad later takes that
 * response on the main thread, reports it as a win and loads an AdView from it; adListener then
 * hands the view to the base adapter or reports failure. release destroys any pending view and
 * reports an unused bid as a loss. bidTimer serves as both the bid timeout and the expiry timer,
 * and adView, bidResponse and trackingId pass from the load to the listener callbacks.
 */
package net.vallara.ads.adadapter.FacebookBannerAdapter;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.bidding.FBAdBidFormat;
import com.facebook.bidding.FBAdBidRequest;
import com.facebook.bidding.FBAdBidResponse;
import com.keyboard.colorkeyboard.AdErrorFactory;
import com.keyboard.colorkeyboard.AdLoadLock;
import com.keyboard.colorkeyboard.AdLog;
import com.keyboard.colorkeyboard.AdVendorConfig;
import com.keyboard.colorkeyboard.BannerVendorConfig;
import com.keyboard.colorkeyboard.BaseBannerAdapter;
import com.keyboard.colorkeyboard.BidListener;
import com.keyboard.colorkeyboard.BidListenerDispatcher;
import com.keyboard.colorkeyboard.BiddingAdapter;
import com.keyboard.colorkeyboard.FacebookBannerAd;
import com.keyboard.colorkeyboard.HandlerProvider;
import com.keyboard.colorkeyboard.LoadedAd;
import com.keyboard.colorkeyboard.RemoteConfigReader;
import com.keyboard.colorkeyboard.RequestTracker;
import com.keyboard.colorkeyboard.TaskTimer;
import com.keyboard.colorkeyboard.VendorChecker;

import java.util.ArrayList;
import java.util.List;

public class FacebookBannerAdapter extends BaseBannerAdapter implements BiddingAdapter {
    /**
     * Holds the view from its creation in onLoad until onAdLoaded hands it to a FacebookBannerAd;
     * release destroys it only while this field still holds it.
     */
    private AdView adView = null;

    /**
     * Set by RequestTracker.start in onLoad and finished by whichever listener callback fires
     * first; a second load before the callback overwrites it.
     */
    private String trackingId;

    /**
     * Both outcomes finish the request tracker before reporting, so each tracked request is closed
     * exactly once per callback.
     */
    private AdListener adListener = new AdListener() {
        @Override
        public final void onError(Ad ad, AdError error) {
            RequestTracker.finish(trackingId);
            AdLog.error(FacebookBannerAdapter.class.getName(), "adLoader onFailure : " + error.getErrorMessage());
            onLoadFailed(AdErrorFactory.createVendorError("Facebook Banner", error.getErrorMessage()));
        }

        @Override
        public final void onAdLoaded(Ad ad) {
            RequestTracker.finish(trackingId);
            // adView is null here when release cleared it before the SDK reported, so a late
            // success is turned into error 20 instead of wrapping a destroyed view.
            if (adView == null || null == ad) {
                AdLog.debug("FacebookBannerAdapter", "onAdLoaded(), Load Success, But The ad is Null, Return!");
                onLoadFailed(AdErrorFactory.create(20));
                return;
            }
            AdLog.debug("FacebookBannerAdapter", "onAdLoaded(), Load Success, Facebook!");

            LoadedAd result = new FacebookBannerAd(vendorConfig, adView);
            // bidResponse was cleared when the load started, so the price comes from bidPrice,
            // which was saved at that moment.
            if (biddingEnabled) {
                result.ecpm = (float) bidPrice;
            }

            List<LoadedAd> resultList = new ArrayList<>();
            resultList.add(result);

            // The result now owns the view; clearing the field keeps a later release from
            // destroying an ad that was already delivered.
            adView = null;

            onLoadSucceeded(resultList);
        }

        @Override
        public final void onAdClicked(Ad ad) {
        }

        @Override
        public final void onLoggingImpression(Ad ad) {
        }
    };

    /**
     * Copied from the vendor config at the start of each load and read again in onAdLoaded to
     * decide whether the ad gets an ecpm.
     */
    private boolean biddingEnabled = false;
    /**
     * The successful bid waiting to be used by the next load; null when there was no bid, or it
     * failed, expired, was used or was released.
     */
    private FBAdBidResponse bidResponse;
    /**
     * Price of the bid consumed by the current load, kept because bidResponse is cleared before
     * the ad arrives.
     */
    private double bidPrice;

    public FacebookBannerAdapter(Context context, AdVendorConfig config) {
        super(context, config);
    }

    /**
     * Returns false below API level 15 (ICE_CREAM_SANDWICH_MR1); above that, nothing is
     * initialized here.
     */
    public static boolean initSDK(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            AdLog.print("Failed to Create Ad, The Android version wasn't supported! Mopub support version is 16");
            return false;
        }

        return true;
    }

    /**
     * Forwards bid price and bid failure events to the listener given to setBidListener.
     */
    private BidListenerDispatcher resultNotifier = new BidListenerDispatcher();
    @Override
    public final void setBidListener(BidListener callback) {
        resultNotifier.setListener(callback);
    }

    @Override
    public final void applyDefaultConfig() {
        vendorConfig.setDefaultCount(20);
    }

    @Override
    public final void onLoad() {
        // placementIds[0] is the placement to load, and an optional placementIds[1] is used as a
        // test device hash in debug builds; with no ids the load fails with error 15.
        if (vendorConfig.placementIds.length <= 0) {
            AdLog.print("FacebookBanner Adapter onLoad() must have PlacementId");
            onLoadFailed(AdErrorFactory.create(15));
            return;
        }

        if (!VendorChecker.isVendorEnabled(context, vendorConfig.vendor)) {
            onLoadFailed(AdErrorFactory.create(14));
            return;
        }

        // View creation and loading run later on the main handler, so onLoad returns before any
        // AdView exists, and every failure below is reported asynchronously.
        HandlerProvider.Holder.getInstance().mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                BannerVendorConfig.BannerSize adSize = ((BannerVendorConfig) vendorConfig).getBannerSize();
                AdSize facebookAdSize;
                // Only 300x250 and 320x50 map to Facebook sizes; for example, a 728x90 config
                // fails with error 16 before any view is made.
                if (adSize.width == 300 && adSize.height == 250) {
                    facebookAdSize = AdSize.RECTANGLE_HEIGHT_250;
                } else if (adSize.width == 320 && adSize.height == 50) {
                    facebookAdSize = AdSize.BANNER_HEIGHT_50;
                } else {
                    onLoadFailed(AdErrorFactory.create(16));
                    return;
                }

                try {
                    biddingEnabled = vendorConfig.biddingEnabled;
                    // In bidding mode a missing response (no bid requested yet, bid failed,
                    // expired or already used) fails the load without creating a view.
                    if (biddingEnabled && bidResponse == null) {
                        onLoadFailed(AdErrorFactory.createVendorError("FacebookBidBanner", "facebook bid response is null"));
                        return;
                    }

                    // Instantiate an AdView object.
                    adView = new AdView(context, biddingEnabled ? bidResponse.getPlacementId() : vendorConfig.placementIds[0], facebookAdSize);

                    // Set a listener to get notified on changes or when the user interact  with the ad
                    adView.setAdListener(adListener);

                    markLoadStart();

                    trackingId = RequestTracker.start("adapter_request_async", "vendor", "FACEBOOKBIDBANNER");

                    // Add testDevice deviceHash if test mod
                    if (AdLog.isDebugEnabled() && vendorConfig.placementIds.length > 1 && !TextUtils.isEmpty(vendorConfig.placementIds[1])) {
                        AdSettings.addTestDevice(vendorConfig.placementIds[1]);
                    }

                    // Loads under the class lock on AdLoadLock, the same lock the interstitial
                    // adapter uses, so their load starts do not run at the same time.
                    synchronized (AdLoadLock.class) {
                        // Load the ad
                        if (biddingEnabled) {
                            // The price is saved, the win reported and the response cleared, so
                            // each bid feeds exactly one load and the expiry timer later finds
                            // nothing to report as a loss.
                            bidPrice = bidResponse.getPrice();
                            bidResponse.notifyWin();
                            adView.loadAdFromBid(bidResponse.getPayload());
                            bidResponse = null;
                        } else {
                            adView.loadAd();
                        }
                    }
                } catch (Throwable tr) {
                    // Any throwable, including one from the AdView constructor, becomes error 9
                    // carrying the full stack trace.
                    onLoadFailed(AdErrorFactory.createWithMessage(9, "Unexpected exception " + Log.getStackTraceString(tr)));
                }
            }
        });
    }

    @Override
    public final void release() {
        super.release();
        // Posting the cleanup to the main handler queues it behind a load runnable already posted
        // by onLoad, so a view created by that runnable is still destroyed.
        HandlerProvider.Holder.getInstance().mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                if (adView != null) {
                    adView.destroy();
                    adView.setAdListener(null);
                    adView = null;
                }

                // An unused bid is reported to Facebook as lost before it is dropped.
                if (bidResponse != null) {
                    bidResponse.notifyLoss();
                    bidResponse = null;
                }
            }
        });
    }

    @Override
    public final void onRequestBid() {
        markBidStart();

        // The bidding app id comes from remote config with an empty default, so without that key
        // every bid request fails with error 15.
        String bidAppId = RemoteConfigReader.getString("", new String[] {"adAdapter", "facebookbidbanner", "appid"});
        if (TextUtils.isEmpty(bidAppId) || vendorConfig.placementIds.length <= 0) {
            resultNotifier.notifyBidFailed(this, AdErrorFactory.create(15));
            return;
        }

        BannerVendorConfig.BannerSize adSize = ((BannerVendorConfig) vendorConfig).getBannerSize();
        FBAdBidFormat bidFormat;
        // Uses the same two supported sizes as onLoad, so a size that cannot be loaded also cannot
        // be bid on.
        if (adSize.width == 300 && adSize.height == 250) {
            bidFormat = FBAdBidFormat.BANNER_HEIGHT_250;
        } else if (adSize.width == 320 && adSize.height == 50) {
            bidFormat = FBAdBidFormat.BANNER_HEIGHT_50;
        } else {
            resultNotifier.notifyBidFailed(this, AdErrorFactory.create(16));
            return;
        }

        // Cancels the previous timer, which may be an earlier timeout or the expiry timer of a
        // stored bid; in the second case the old bidResponse stays until the new response replaces
        // it.
        if (bidTimer != null) {
            bidTimer.cancel();
        }
        bidTimer = new TaskTimer();
        bidTimer.schedule(new Runnable() {
            @Override
            public void run() {
                // Clearing bidTimer before reporting failure marks this bid as timed out, so the
                // response handler drops a reply that arrives later.
                bidTimer = null;
                resultNotifier.notifyBidFailed(FacebookBannerAdapter.this, AdErrorFactory.create(19));
            }
        }, getBidTimeout());

        FBAdBidRequest bidRequest = new FBAdBidRequest(context, bidAppId, vendorConfig.placementIds[0], bidFormat);
        bidRequest.getFBBid(new FBAdBidRequest.BidResponseCallback() {
            @Override
            public final void handleBidResponse(final FBAdBidResponse response) {
                // The response is handled on the main handler, the same thread that reads and
                // clears bidResponse in onLoad and release.
                HandlerProvider.Holder.getInstance().mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        // After the timeout has fired the bid is already reported failed, so the
                        // response is dropped.
                        if (bidTimer == null) {
                            return;
                        }
                        bidTimer.cancel();
                        bidTimer = null;
                        if (response.isSuccess()) {
                            bidResponse = response;
                            resultNotifier.notifyBidPrice(FacebookBannerAdapter.this, bidResponse.getPrice());

                            // 缓存的竞价信息有30分钟有效期
                            bidTimer = new TaskTimer();
                            Handler mainHandler = HandlerProvider.Holder.getInstance().mainHandler;
                            bidTimer.scheduleOnHandler(RemoteConfigReader.getInt(1800000, new String[] {"adAdapter", "facebookbidbanner", "bidresponseexpiretime"}), mainHandler, new Runnable() {
                                @Override
                                public void run() {
                                    if (bidResponse != null) {
                                        bidResponse.notifyLoss();
                                        bidResponse = null;
                                    }
                                }
                            });
                        } else {
                            // A bid that comes back unsuccessful is reported as a vendor error
                            // under the configured vendor's name.
                            resultNotifier.notifyBidFailed(FacebookBannerAdapter.this, AdErrorFactory.createVendorError(vendorConfig.vendor.name, "bid Fail"));
                        }
                    }
                });
            }
        });
    }

    @Override
    public final double getBidPrice() {
        // -1 means no bid is currently held.
        return bidResponse == null ? -1 : bidResponse.getPrice();
    }
}
