/*
 * Loads Facebook interstitial ads, either from the first placement id or from a bid won earlier,
 * and passes the loaded ad to the base adapter through interstitialAdListener. onRequestBid gets a
 * bid, reports its price through resultNotifier, and keeps a successful response in bidResponse
 * with an expiry timer; onLoad uses it once, reporting it as a win. Unlike the banner adapter,
 * loading, release and bid response handling run on the calling or callback thread without posting
 * to the main handler. bidTimer serves as both the bid timeout and the expiry timer.
 */
package net.vallara.ads.adadapter.FacebookInterstitialAdapter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.bidding.FBAdBidFormat;
import com.facebook.bidding.FBAdBidRequest;
import com.facebook.bidding.FBAdBidResponse;
import com.keyboard.colorkeyboard.AdErrorFactory;
import com.keyboard.colorkeyboard.AdLoadError;
import com.keyboard.colorkeyboard.AdLoadLock;
import com.keyboard.colorkeyboard.AdLog;
import com.keyboard.colorkeyboard.AdVendorConfig;
import com.keyboard.colorkeyboard.BidListener;
import com.keyboard.colorkeyboard.BidListenerDispatcher;
import com.keyboard.colorkeyboard.BiddingAdapter;
import com.keyboard.colorkeyboard.FacebookInterstitialAd;
import com.keyboard.colorkeyboard.LoadedAd;
import com.keyboard.colorkeyboard.RemoteConfigReader;
import com.keyboard.colorkeyboard.RequestTracker;
import com.keyboard.colorkeyboard.TaskTimer;
import com.keyboard.colorkeyboard.VendorChecker;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.AcbInterstitialAdapter;

public class FacebookInterstitialAdapter extends AcbInterstitialAdapter implements BiddingAdapter {
    /**
     * Created in onLoad and cleared in onAdLoaded once a FacebookInterstitialAd owns it; release
     * destroys it only while this field still holds it.
     */
    private InterstitialAd interstitialAd;

    private String trackingId;
    /**
     * Both outcomes finish the request tracker before reporting the result.
     */
    private InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
        @Override
        public final void onError(Ad ad, AdError error) {
            RequestTracker.finish(trackingId);
            onLoadFailed(AdErrorFactory.createVendorError("Facebook Interstitial", error.getErrorMessage()));
        }

        @Override
        public void onAdLoaded(Ad ad) {
            RequestTracker.finish(trackingId);
            if (AdLog.isDebugEnabled()) {
                AdLog.debug("FacebookInterstitialAdapter", "onAdLoaded(), ad = " + ad);
            }
            // A null ad, or an interstitialAd cleared before the callback, is turned into error 20
            // instead of a result.
            if (null == ad || interstitialAd == null) {
                AdLog.debug("FacebookInterstitialAdapter", "onAdLoaded(), Load Success, But The ad is Null, Return!");
                onLoadFailed(AdErrorFactory.create(20));
                return;
            }

            AdLog.debug("FacebookInterstitialAdapter", "onAdLoaded(), Load Success, Facebook!");

            LoadedAd result = new FacebookInterstitialAd(vendorConfig, interstitialAd);
            // bidResponse is already null by now, so the ecpm comes from the price saved when the
            // load started.
            if (biddingEnabled) {
                result.ecpm = (float) bidPrice;
            }

            List<LoadedAd> resultList = new ArrayList<>();
            resultList.add(result);

            // Clearing the field hands ownership to the result, so a later release does not
            // destroy a delivered ad.
            interstitialAd = null;

            onLoadSucceeded(resultList);
        }

        @Override
        public void onAdClicked(Ad ad) {
        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
        }
    };

    /**
     * Copied from the vendor config on each load; bidResponse is the unused successful bid, and
     * bidPrice keeps the consumed bid's price after bidResponse is cleared.
     */
    private boolean biddingEnabled;
    private FBAdBidResponse bidResponse;
    private double bidPrice;

    public FacebookInterstitialAdapter(Context context, AdVendorConfig config) {
        super(context, config);
    }

    /**
     * Returns false below API level 15 and true otherwise, without initializing anything.
     */
    public static boolean initSDK(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            AdLog.debug("FacebookInterstitialAdapter", "create Ad, FACEBOOK, SDK_INT < ICE_CREAM_SANDWICH_MR1, Return false!");
            return false;
        }
        return true;
    }


    /**
     * Forwards bid price and failure events to the listener set through setBidListener.
     */
    private BidListenerDispatcher resultNotifier = new BidListenerDispatcher();
    @Override
    public final void setBidListener(BidListener callback) {
        resultNotifier.setListener(callback);
    }

    @Override
    public final void applyDefaultConfig() {
        // Uses cache defaults 3600, 100 and 5 for this vendor.
        vendorConfig.setCacheDefaults(3600, 100, 5);
    }

    @Override
    public final void onLoad() {
        // Failures collect in errorInfo and are reported once at the end; the success path returns
        // early, and its result arrives later through the listener.
        AdLoadError errorInfo = null;
        if (vendorConfig.placementIds.length <= 0) {
            AdLog.print("Facebook Interstitial Adapter onLoad() must have plamentId");
            errorInfo = AdErrorFactory.create(15);
        } else {
            if (VendorChecker.isVendorEnabled(context, vendorConfig.vendor)) {
                try {
                    biddingEnabled = vendorConfig.biddingEnabled;
                    // This early return reports its own failure, so it skips the final
                    // onLoadFailed.
                    if (biddingEnabled && bidResponse == null) {
                        onLoadFailed(AdErrorFactory.createVendorError("FacebookBidInterstitial", "facebook bid response is null"));
                        return;
                    }

                    // Instantiate an InterstitialAd object.
                    interstitialAd = new InterstitialAd(context, biddingEnabled ? bidResponse.getBidRequestId() : vendorConfig.placementIds[0]);

                    // Set a listener to get notified on changes or when the user interact with the ad.
                    interstitialAd.setAdListener(interstitialAdListener);

                    markLoadStart();

                    trackingId = RequestTracker.start("adapter_request_async", "vendor", "FACEBOOKINTERSTITIAL");

                    // Shares the class lock on AdLoadLock with the banner adapter, so their load
                    // starts run one at a time.
                    synchronized (AdLoadLock.class) {
                        if (biddingEnabled) {
                            // The price is saved, the win reported and the response cleared, so
                            // each bid backs exactly one load and the expiry timer later has
                            // nothing to report.
                            bidPrice = bidResponse.getPrice();
                            bidResponse.notifyWin();
                            interstitialAd.loadAdFromBid(bidResponse.getPayload());
                            bidResponse = null;
                        } else {
                            interstitialAd.loadAd(CacheFlag.ALL);
                        }
                    }

                    return;
                } catch (Throwable tr) {
                    // Any throwable while creating or loading the ad becomes error 9 with its
                    // stack trace.
                    errorInfo = AdErrorFactory.createWithMessage(9, "Unexpected exception " + Log.getStackTraceString(tr));
                }
            } else {
                errorInfo = AdErrorFactory.create(14);
            }
        }

        onLoadFailed(errorInfo);
    }

    @Override
    public final void release() {
        // Runs directly on the calling thread; interstitialAd is destroyed but not cleared, so a
        // late onAdLoaded can still wrap the destroyed ad.
        super.release();

        // If interstitial created, just destroy it.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }

        if (bidResponse != null) {
            // A bid that was never used is reported to Facebook as lost.
            bidResponse.notifyLoss();
            bidResponse = null;
        }
    }

    @Override
    public final void onRequestBid() {
        markBidStart();

        // The app id comes from remote config with an empty default; a missing id or missing
        // placement fails with error 15.
        String bidAppId = RemoteConfigReader.getString("", new String[] {"adAdapter", "facebookbidinterstitial", "appid"});
        if (TextUtils.isEmpty(bidAppId) || vendorConfig.placementIds.length <= 0) {
            resultNotifier.notifyBidFailed(this, AdErrorFactory.create(15));
            return;
        }

        // Replaces any running timeout or expiry timer; cancelling an expiry timer leaves the old
        // bidResponse in place until a new one replaces it.
        if (bidTimer != null) {
            bidTimer.cancel();
        }
        bidTimer = new TaskTimer();
        bidTimer.schedule(new Runnable() {
            @Override
            public void run() {
                // Clearing bidTimer before reporting the timeout makes a late response get
                // dropped.
                bidTimer = null;
                resultNotifier.notifyBidFailed(FacebookInterstitialAdapter.this, AdErrorFactory.create(19));
            }
        }, getBidTimeout());

        // Interstitials need no size check, so the only bid format used is INTERSTITIAL.
        FBAdBidRequest bidRequest = new FBAdBidRequest(context, bidAppId, vendorConfig.placementIds[0], FBAdBidFormat.INTERSTITIAL);
        bidRequest.getFBBid(new FBAdBidRequest.BidResponseCallback() {
            @Override
            public final void handleBidResponse(FBAdBidResponse response) {
                // The response arrived, so the timeout must not also report a failure. After the
                // timeout has fired the bid is already reported failed, so the response is dropped.
                if (bidTimer == null) {
                    return;
                }
                bidTimer.cancel();
                bidTimer = null;
                if (response.isSuccess()) {
                    bidResponse = response;
                    resultNotifier.notifyBidPrice(FacebookInterstitialAdapter.this, bidResponse.getPrice());

                    // 缓存的竞价信息有30分钟有效期
                    bidTimer = new TaskTimer();
                    // When this fires after the remote-configured delay (1800000 ms by default),
                    // an unused response is reported as lost and dropped, so a bidding load then
                    // fails.
                    bidTimer.schedule(new Runnable() {
                        @Override
                        public void run() {
                            if (bidResponse != null) {
                                bidResponse.notifyLoss();
                                bidResponse = null;
                            }
                        }
                    }, RemoteConfigReader.getInt(1800000, new String[] {"adAdapter", "facebookbidinterstitial", "bidresponseexpiretime"}));
                } else {
                    // An unsuccessful response is reported as a vendor error under the configured
                    // vendor's name.
                    resultNotifier.notifyBidFailed(FacebookInterstitialAdapter.this, AdErrorFactory.createVendorError(vendorConfig.vendor.name, "bid Fail"));
                }
            }
        });
    }

    @Override
    public final double getBidPrice() {
        // -1 means no unused bid is held.
        return bidResponse == null ? -1 : bidResponse.getPrice();
    }
}
