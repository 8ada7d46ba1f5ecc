/*
 * Loads one native ad through the Facebook ads SDK, either from the first configured placement or
 * from a bid won earlier. requestBid asks the Facebook bidding SDK for a price under a timeout and
 * keeps a successful response in bidResponse, where getBidPrice reads it and an expiry timer may
 * report it lost. When bidding is enabled, load consumes that response, so a successful requestBid
 * has to come before a bidding load. The listener then wraps the loaded NativeAd and passes it on
 * through onLoaded. destroy releases an ad that was never handed out and reports any unused bid as
 * lost.
 */
package net.vallara.ads.adadapter.FacebookNativeAdapter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.bidding.FBAdBidFormat;
import com.facebook.bidding.FBAdBidRequest;
import com.facebook.bidding.FBAdBidResponse;
import com.keyboard.colorkeyboard.AcbAdObject;
import com.keyboard.colorkeyboard.AcbError;
import com.keyboard.colorkeyboard.AcbErrors;
import com.keyboard.colorkeyboard.AcbFacebookNativeAd;
import com.keyboard.colorkeyboard.AcbLog;
import com.keyboard.colorkeyboard.AcbNativeAdapter;
import com.keyboard.colorkeyboard.AcbRequestConfig;
import com.keyboard.colorkeyboard.AdLoadChecker;
import com.keyboard.colorkeyboard.AdapterCallback;
import com.keyboard.colorkeyboard.BidAdapter;
import com.keyboard.colorkeyboard.BidRequestListener;
import com.keyboard.colorkeyboard.BidSyncLock;
import com.keyboard.colorkeyboard.CountdownTimer;
import com.keyboard.colorkeyboard.RemoteConfig;
import com.keyboard.colorkeyboard.RequestTracker;

import java.util.ArrayList;
import java.util.List;

public class FacebookNativeAdapter extends AcbNativeAdapter implements BidAdapter {
    private String logTag = "AcbLog.FacebookAdapter";
    private NativeAd nativeAd;
    /**
     * Copied from adConfig.biddingEnabled on each load, and read again in onAdLoaded to decide
     * whether the delivered ad carries a price.
     */
    private boolean isBidding = false;
    /**
     * Holds the price of the bid consumed by load, because bidResponse is cleared before the ad
     * finishes loading.
     */
    private double bidPrice;
    /**
     * Id returned by RequestTracker.start in load; both listener outcomes pass it to
     * RequestTracker.finish.
     */
    private String requestId;

    public FacebookNativeAdapter(Context context, AcbRequestConfig requestConfig) {
        super(context, requestConfig);
    }

    /**
     * Returns false with a warning below API level 15 (ICE_CREAM_SANDWICH_MR1) and true otherwise;
     * the context is not used.
     */
    public static boolean initSDK(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            AcbLog.logWarning("Failed to Create Ad, The Android version wasn't supported! Facebook support version is " + Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1);
            return false;
        }
        return true;
    }

    /**
     * Pending bid from requestBid; it is null when no bid succeeded, after load consumes it, after
     * it expires, or after destroy reports it lost.
     */
    private FBAdBidResponse bidResponse;
    /**
     * Forwards bid prices and bid failures to the listener given to setBidListener.
     */
    private AdapterCallback adapterCallback = new AdapterCallback();

    @Override
    public final void setBidListener(BidRequestListener listener) {
        adapterCallback.setListener(listener);
    }

    @Override
    public final void configureCache() {
        adConfig.setCacheCount(100);
    }

    @Override
    public final void load() {
        // With no placement id there is nothing to request, so the load fails before any SDK
        // object is created.
        if (adConfig.placementIds.length <= 0) {
            AcbLog.logWarning("Facebook Adapter onLoad() must have plamentId");
            onFailed(AcbErrors.create(15));
            return;
        }
        if (!AdLoadChecker.canLoad(context, adConfig.placement)) {
            onFailed(AcbErrors.create(14));
            return;
        }

        try {
            isBidding = adConfig.biddingEnabled;
            // A bidding load needs the response from a successful requestBid; without it there is
            // neither a payload nor a placement id to load.
            if (isBidding && bidResponse == null) {
                onFailed(AcbErrors.create("FacebookBidNative", "facebook bid response is null"));
                return;
            }

            LoadParams params = new LoadParams(context);
            // With bidding, the placement id is taken from the bid response, so it matches the
            // payload loaded below.
            String finalPlacementId = isBidding ? bidResponse.getPlacementId() : adConfig.placementIds[0];
            nativeAd = new NativeAd(params, finalPlacementId);
            nativeAd.setAdListener(adListener);

            // If either cache option is set, MediaCacheFlag.ALL is used below; NONE is used only
            // when both are off, so images and video are never cached separately.
            boolean needCacheImages = adConfig.cacheOptions.cacheImages;
            boolean needCacheVideo = adConfig.cacheOptions.cacheVideo;
            prepareLoad();
            requestId = RequestTracker.start("adapter_request_async", "vendor", "FACEBOOKNATIVE");

            // In debug mode a non-empty second placementIds entry is registered as a test device
            // id, not used as a placement.
            if (AcbLog.isDebugMode() && adConfig.placementIds.length > 1) {
                if (!TextUtils.isEmpty(adConfig.placementIds[1])) {
                    AdSettings.addTestDevice(adConfig.placementIds[1]); // test device id
                }
            }

            // Holds a class-wide lock shared by the bid adapters, so winning and consuming the bid
            // response happen as one step.
            synchronized (BidSyncLock.class) {
                if (isBidding) {
                    bidPrice = bidResponse.getPrice();
                    bidResponse.notifyWin();
                    if (needCacheImages || needCacheVideo) {
                        nativeAd.loadAdFromBid(bidResponse.getPayload(), NativeAdBase.MediaCacheFlag.ALL);
                    } else {
                        nativeAd.loadAdFromBid(bidResponse.getPayload(), NativeAdBase.MediaCacheFlag.NONE);
                    }
                    // Clearing the consumed response keeps destroy and the expiry timer from
                    // reporting a loss for a bid already reported as won.
                    bidResponse = null;
                } else {
                    if (needCacheImages || needCacheVideo) {
                        nativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
                    } else {
                        nativeAd.loadAd(NativeAdBase.MediaCacheFlag.NONE);
                    }
                }
            }
        } catch (Throwable e) {
            // Any throwable raised while building or starting the request becomes a load failure
            // that carries the stack trace, so it does not propagate.
            onFailed(AcbErrors.create(9, "Unexpected exception " + Log.getStackTraceString(e)));
        }

    }

    @Override
    public final void destroy() {
        // Releases the base state first, then an ad that was created but not handed out, then a
        // pending bid as a loss.
        super.destroy();

        if (nativeAd != null) {
            nativeAd.destroy();
        }

        if (bidResponse != null) {
            bidResponse.notifyLoss();
            bidResponse = null;
        }
    }

    @Override
    public final void requestBid() {
        clearPendingBid();

        // The app id comes from remote config with an empty default, so an unset key fails the bid
        // in the same way as a missing placement id.
        final String appid = RemoteConfig.getString("", "adAdapter", "facebookbidnative", "appid");

        if (TextUtils.isEmpty(appid) || adConfig.placementIds.length <= 0) {
            adapterCallback.notifyBidFailed(FacebookNativeAdapter.this, AcbErrors.create(15));
            return;
        }

        // The adapter keeps one timer at a time; an earlier one is cancelled so that it cannot
        // report a stale timeout.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        timeoutTimer = new CountdownTimer();
        timeoutTimer.schedule(new Runnable() {
            @Override
            public void run() {
                // Nulling the timer first marks the bid as settled, so a late handleBidResponse
                // returns without effect.
                timeoutTimer = null;
                adapterCallback.notifyBidFailed(FacebookNativeAdapter.this, AcbErrors.create(19));
            }
        }, getTimeoutMillis());

        FBAdBidRequest fbBidRequest = new FBAdBidRequest(context, appid, adConfig.placementIds[0], FBAdBidFormat.NATIVE);
        fbBidRequest.getFBBid(new FBAdBidRequest.BidResponseCallback() {
            @Override
            public void handleBidResponse(FBAdBidResponse fbAdBidResponse) {
                // A response arrived, so the timeout must not also report a failure. After the
                // timeout has fired the bid is already reported failed, so the response is dropped.
                if (timeoutTimer == null) {
                    return;
                }
                timeoutTimer.cancel();
                timeoutTimer = null;
                if (fbAdBidResponse.isSuccess()) {
                    // The response is kept until load consumes it, destroy drops it, or the expiry
                    // timer below fires.
                    bidResponse = fbAdBidResponse;
                    adapterCallback.notifyBidPrice(FacebookNativeAdapter.this, bidResponse.getPrice());

                    // The same timer field now tracks expiry: an unused response is reported lost
                    // and cleared after the bidresponseexpiretime value, with a default of 1800000
                    // ms, which is 30 minutes.
                    timeoutTimer = new CountdownTimer();
                    timeoutTimer.schedule(new Runnable() {
                        @Override
                        public void run() {
                            if (bidResponse != null) {
                                bidResponse.notifyLoss();
                                bidResponse = null;
                            }
                        }
                    }, RemoteConfig.getInt(1800000, "adAdapter", "facebookbidnative", "bidresponseexpiretime"));
                } else {
                    // A failed bid stores nothing, so getBidPrice stays -1 and a bidding load
                    // would fail.
                    adapterCallback.notifyBidFailed(FacebookNativeAdapter.this, AcbErrors.create(adConfig.placement.name, "bid Fail"));
                }
            }
        });

    }

    @Override
    public final double getBidPrice() {
        // -1 means there is no pending bid, for example before a response arrives, after expiry,
        // or once load has consumed it.
        return bidResponse == null ? -1 : bidResponse.getPrice();
    }

    /**
     * Receives the SDK's load result; the media, impression and click callbacks do nothing.
     */
    private NativeAdListener adListener = new NativeAdListener() {

        @Override
        public void onMediaDownloaded(Ad ad) {

        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }

        @Override
        public void onError(Ad ad, AdError adError) {
            // The tracked request is finished on failure as well as on success.
            RequestTracker.finish(requestId);
            AcbError error = AcbErrors.create("Facebook Native", adError.getErrorMessage());
            onFailed(error);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            RequestTracker.finish(requestId);
            if (AcbLog.isDebugMode()) {
                AcbLog.logInfo(logTag, "onAdLoaded(), ad = " + ad);
            }
            // A null ad counts as a failure even though the SDK reported a successful load.
            if (ad == null) {
                AcbLog.logInfo(logTag, "onAdLoaded(), Load Success, But The ad is Null, Return!");
                onFailed(AcbErrors.create(20));
                return;
            } else {
                AcbLog.logInfo(logTag, "onAdLoaded(), Load Success, Facebook!");
            }

            AcbAdObject acbAd = new AcbFacebookNativeAd(adConfig, nativeAd);
            // Only bidding loads carry a price, and the double is narrowed to a float, so
            // 1.2345678912 becomes about 1.2345679.
            if (isBidding) {
                acbAd.bidPrice = (float) bidPrice;
            }
            List<AcbAdObject> acbAdObjects = new ArrayList<>();
            acbAdObjects.add(acbAd);
            // Dropping the reference hands the ad to the wrapper, so a later destroy does not
            // destroy an ad the caller now owns.
            nativeAd = null;
            onLoaded(acbAdObjects);
        }

        @Override
        public void onAdClicked(Ad ad) {

        }
    };

}
