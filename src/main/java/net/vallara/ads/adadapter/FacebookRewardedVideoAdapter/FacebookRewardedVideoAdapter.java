/*
 * Loads one rewarded video ad through the Facebook ads SDK, either from the first configured
 * placement or from a bid won earlier through requestBid. requestBid gets a price from the
 * Facebook bidding SDK under a timeout and stores the response; getBidPrice reads it and an expiry
 * timer may report it lost. When bidding is enabled, load consumes that stored response, so a
 * successful requestBid has to come first. The listener then wraps the RewardedVideoAd and passes
 * it on through onLoaded. destroy releases an ad that was never handed out and reports any unused
 * bid as lost.
 */
package net.vallara.ads.adadapter.FacebookRewardedVideoAdapter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.facebook.bidding.FBAdBidFormat;
import com.facebook.bidding.FBAdBidRequest;
import com.facebook.bidding.FBAdBidResponse;
import com.keyboard.colorkeyboard.AcbAdObject;
import com.keyboard.colorkeyboard.AcbError;
import com.keyboard.colorkeyboard.AcbErrors;
import com.keyboard.colorkeyboard.AcbFacebookRewardedVideoAd;
import com.keyboard.colorkeyboard.AcbLog;
import com.keyboard.colorkeyboard.AcbRequestConfig;
import com.keyboard.colorkeyboard.AdLoadChecker;
import com.keyboard.colorkeyboard.AdapterCallback;
import com.keyboard.colorkeyboard.BidAdapter;
import com.keyboard.colorkeyboard.BidRequestListener;
import com.keyboard.colorkeyboard.BidSyncLock;
import com.keyboard.colorkeyboard.CountdownTimer;
import com.keyboard.colorkeyboard.CrashReporter;
import com.keyboard.colorkeyboard.RemoteConfig;
import com.keyboard.colorkeyboard.RequestTracker;

import java.util.ArrayList;

import net.vallara.ads.base.AcbRewardAdapter;

public class FacebookRewardedVideoAdapter extends AcbRewardAdapter implements BidAdapter {
    private RewardedVideoAd rewardedVideoAd;
    /**
     * Copied from adConfig.biddingEnabled on each load and checked in onAdLoaded before a price is
     * attached.
     */
    private boolean isBidding = false;
    /**
     * Holds the consumed bid's price, because bidResponse is already cleared when the ad finishes
     * loading.
     */
    private double bidPrice;
    /**
     * Id from RequestTracker.start in load, finished by whichever listener callback reports the
     * outcome.
     */
    private String requestId;

    public FacebookRewardedVideoAdapter(Context context, AcbRequestConfig adRequestConfig) {
        super(context, adRequestConfig);
    }

    public static boolean initSDK(Context context) {
        // Reading the class names makes the SDK classes load; if they are absent, the resulting
        // Error is caught here and the adapter is reported unusable.
        try {
            String useless = RewardedVideoAd.class.getSimpleName();
            useless = RewardedVideoAdListener.class.getSimpleName();
        } catch (Error e) {
            try {
                // Reporting is best effort: anything the reporter throws is swallowed, so initSDK
                // still returns false.
                CrashReporter.getInstance().report(e);
            } catch (Throwable throwable) {
            }
            return false;
        }
        // Devices below API level 15 (ICE_CREAM_SANDWICH_MR1) are refused as well.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            AcbLog.logInfo("FacebookRewardAdapter", "create Ad, FACEBOOK, SDK_INT < ICE_CREAM_SANDWICH_MR1, Return false!");
            return false;
        }
        return true;
    }

    /**
     * Pending bid from requestBid; it is null when none succeeded, after load consumes it, after
     * expiry, or after destroy.
     */
    private FBAdBidResponse bidResponse;
    private AdapterCallback adapterCallback = new AdapterCallback();

    @Override
    public final void setBidListener(BidRequestListener listener) {
        adapterCallback.setListener(listener);
    }

    @Override
    public final void configureCache() {
        adConfig.setCacheTime(3600, 2, 1);
    }

    @Override
    public final void load() {
        // Without a placement id the load fails before any SDK object is created.
        if (adConfig.placementIds.length <= 0) {
            AcbLog.logError("FacebookRewardAdapter", "Facebook reward Adapter onLoad() must have plamentId");
            onFailed(AcbErrors.create(15));
            return;
        }

        if (!AdLoadChecker.canLoad(context, adConfig.placement)) {
            onFailed(AcbErrors.create(14));
            return;
        }
        AcbLog.logDebug("FacebookRewardAdapter", "facebook reward adapter on loading");
        // In debug mode a second placementIds entry is registered as a test device id; this
        // happens before the bid check, so it is registered even when the load then fails.
        if (AcbLog.isDebugMode() && adConfig.placementIds.length > 1) {
            AdSettings.addTestDevice(adConfig.placementIds[1]); // test device id
        }
        try {
            isBidding = adConfig.biddingEnabled;
            // A bidding load needs the response from a successful requestBid, which supplies both
            // the placement id and the payload.
            if (isBidding && bidResponse == null) {
                onFailed(AcbErrors.create("FacebookBidReward", "facebook bid response is null"));
                return;
            }
            // With bidding, the placement id comes from the response, so it matches the payload
            // loaded below.
            String finalPlacementId = isBidding ? bidResponse.getPlacementId() : adConfig.placementIds[0];
            rewardedVideoAd = new RewardedVideoAd(context, finalPlacementId);
            rewardedVideoAd.setAdListener(adListener);

            prepareLoad();
            requestId = RequestTracker.start("adapter_request_async", "vendor", "FACEBOOKREWARD");
            // Under the class-wide lock the bid is marked won, its payload is loaded and the
            // response is cleared in one step, so destroy or the expiry timer cannot later report
            // a loss for it.
            synchronized (BidSyncLock.class) {
                if (isBidding) {
                    bidPrice = bidResponse.getPrice();
                    bidResponse.notifyWin();
                    rewardedVideoAd.loadAdFromBid(bidResponse.getPayload());
                    bidResponse = null;
                } else {
                    rewardedVideoAd.loadAd();
                }
            }

        } catch (Exception e) {
            // Exceptions and Errors both become a load failure that carries the stack trace, so
            // neither propagates.
            onFailed(AcbErrors.create(9, "Unexpected exception " + Log.getStackTraceString(e)));
        } catch (Error e) {
            onFailed(AcbErrors.create(9, "Unexpected exception " + Log.getStackTraceString(e)));
        }
    }

    @Override
    public final void destroy() {
        // Releases the base state, then an ad that was created but not handed out, then a pending
        // bid as a loss.
        super.destroy();

        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
        }

        if (bidResponse != null) {
            bidResponse.notifyLoss();
            bidResponse = null;
        }
    }

    @Override
    public final void requestBid() {
        clearPendingBid();

        // The app id comes from remote config with an empty default; an empty id fails the bid
        // just as a missing placement id does.
        final String appid = RemoteConfig.getString("", "adAdapter", "facebookbidrewardedvideo", "appid");

        if (TextUtils.isEmpty(appid) || adConfig.placementIds.length <= 0) {
            adapterCallback.notifyBidFailed(FacebookRewardedVideoAdapter.this, AcbErrors.create(15));
            return;
        }

        // The adapter keeps one timer at a time, so an earlier one is cancelled before its timeout
        // can fire.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        timeoutTimer = new CountdownTimer();
        timeoutTimer.schedule(new Runnable() {
            @Override
            public void run() {
                // Nulling the timer first marks the bid as settled, so a late handleBidResponse is
                // ignored.
                timeoutTimer = null;
                adapterCallback.notifyBidFailed(FacebookRewardedVideoAdapter.this, AcbErrors.create(19));
            }
        }, getTimeoutMillis());

        FBAdBidRequest fbBidRequest = new FBAdBidRequest(context, appid, adConfig.placementIds[0], FBAdBidFormat.REWARDED_VIDEO);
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
                    // The response stays here until load consumes it, destroy drops it, or the
                    // expiry timer fires.
                    bidResponse = fbAdBidResponse;
                    adapterCallback.notifyBidPrice(FacebookRewardedVideoAdapter.this, bidResponse.getPrice());

                    // The timer field now tracks expiry: after the remote bidresponseexpiretime
                    // value, with a default of 1800000 ms (30 minutes), an unused response is
                    // reported lost and cleared.
                    timeoutTimer = new CountdownTimer();
                    timeoutTimer.schedule(new Runnable() {
                        @Override
                        public void run() {
                            if (bidResponse != null) {
                                bidResponse.notifyLoss();
                                bidResponse = null;
                            }
                        }
                    }, RemoteConfig.getInt(1800000, "adAdapter", "facebookrewardedvideo", "bidresponseexpiretime"));
                } else {
                    // A failed bid stores nothing, so getBidPrice stays -1 and a bidding load
                    // would fail.
                    adapterCallback.notifyBidFailed(FacebookRewardedVideoAdapter.this, AcbErrors.create(adConfig.placement.name, "bid Fail"));
                }
            }
        });

    }

    @Override
    public final double getBidPrice() {
        // -1 means no pending bid: before a response, after expiry, or once load has consumed it.
        return bidResponse == null ? -1 : bidResponse.getPrice();
    }

    /**
     * Turns the SDK's load result into onLoaded or onFailed; the click, close, completion and
     * impression callbacks do nothing.
     */
    private RewardedVideoAdListener adListener = new RewardedVideoAdListener() {
        public void onAdLoaded(Ad ad) {
            RequestTracker.finish(requestId);
            if (AcbLog.isDebugMode()) {
                AcbLog.logInfo("FacebookRewardAdapter", "onAdLoaded(), ad = " + ad);
            }
            // The load also fails when rewardedVideoAd is null, which is the case after an earlier
            // onAdLoaded has handed it on.
            if (ad == null || rewardedVideoAd == null) {
                AcbLog.logInfo("FacebookRewardAdapter", "onAdLoaded(), Load Success, But The ad is Null, Return!");
                onFailed(AcbErrors.create(20));
                return;
            } else {
                AcbLog.logInfo("FacebookRewardAdapter", "onAdLoaded(), Load Success, Facebook!");
            }

            AcbAdObject acbAd = new AcbFacebookRewardedVideoAd(adConfig, rewardedVideoAd);
            // Only bidding loads carry a price, and the double is narrowed to a float, so
            // 0.123456789 becomes about 0.12345679.
            if (isBidding) {
                acbAd.bidPrice = (float) bidPrice;
            }

            ArrayList<AcbAdObject> acbAdObjects = new ArrayList<>();
            acbAdObjects.add(acbAd);
            // Dropping the reference hands the ad to the wrapper, so destroy no longer destroys an
            // ad the caller owns.
            rewardedVideoAd = null;
            onLoaded(acbAdObjects);
        }

        public void onError(Ad ad, AdError adError) {
            // The tracked request is finished on failure as well as on success.
            RequestTracker.finish(requestId);
            AcbLog.logDebug("FacebookRewardAdapter", adError.getErrorMessage());
            AcbError error = AcbErrors.create("Facebook Rewarded Video", adError.getErrorMessage());
            onFailed(error);
        }

        public void onAdClicked(Ad ad) {
        }

        //this is call when user quit video
        @Override
        public void onRewardedVideoClosed() {
        }

        //this is call when video finish playing
        @Override
        public void onRewardedVideoCompleted() {
        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    };
}
