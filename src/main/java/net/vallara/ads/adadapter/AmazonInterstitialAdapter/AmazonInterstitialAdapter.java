/*
 * Loads an Amazon header-bid interstitial and then fills it through a second network that the
 * configuration picks. onLoad checks for two placement ids and a bidding option, then posts to the
 * main handler to start a DTB bid sized by placementIds[0]. When the bid succeeds, the
 * "biddingIds" extra selects MoPub, which gets the bid keywords, or DFP, which gets a request
 * built from the bid response, to load placementIds[1]. Each stage keeps its object and its
 * AdRequestTracker id in fields that the later callbacks read, and results reach the base class
 * through notifyAdsLoaded or notifyLoadFailed. release posts to the main handler to stop the bid
 * loader and destroy any MoPub interstitial still held.
 */
package net.vallara.ads.adadapter.AmazonInterstitialAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.keyboard.colorkeyboard.AdErrorFactory;
import com.keyboard.colorkeyboard.AdLog;
import com.keyboard.colorkeyboard.AdRequestTracker;
import com.keyboard.colorkeyboard.AdVendorConfig;
import com.keyboard.colorkeyboard.AdsRuntime;
import com.keyboard.colorkeyboard.AmazonSdkInitializer;
import com.keyboard.colorkeyboard.ConfigValues;
import com.keyboard.colorkeyboard.DfpAdListener;
import com.keyboard.colorkeyboard.DfpAdRequest;
import com.keyboard.colorkeyboard.DfpInterstitial;
import com.keyboard.colorkeyboard.DfpInterstitialAd;
import com.keyboard.colorkeyboard.DtbAdCallback;
import com.keyboard.colorkeyboard.DtbAdError;
import com.keyboard.colorkeyboard.DtbAdLoader;
import com.keyboard.colorkeyboard.DtbAdRequest;
import com.keyboard.colorkeyboard.DtbAdResponse;
import com.keyboard.colorkeyboard.DtbAdSize;
import com.keyboard.colorkeyboard.DtbAdUtil;
import com.keyboard.colorkeyboard.MoPubInterstitialAd;
import com.keyboard.colorkeyboard.VendorChecker;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.AcbInterstitialAdapter;

public class AmazonInterstitialAdapter extends AcbInterstitialAdapter {
    /**
     * Fully qualified names of the MoPub and Amazon SDK classes this adapter relies on.
     */
    private static final String[] requiredClassNames = new String[]{
            "com.mopub.mobileads.MoPubInterstitial",
            "com.mopub.volley.RequestQueue",
            "com.amazon.device.ads.DTBAdLoader",
            "com.amazon.device.ads.AdRegistration"};

    /**
     * Each stage stores its SDK object and tracker id in fields because the callbacks that finish
     * or fail the tracker run later, and release reaches the objects through these same fields.
     */
    DtbAdLoader dtbLoader;
    String dtbRequestId;
    MoPubInterstitial mopubInterstitial;
    String mopubRequestId;
    DfpInterstitial publisherInterstitial;
    String dfpRequestId;

    /**
     * Set in onLoad when the vendor options hold a non-empty biddingIds value; without it onLoad
     * makes no request and fails with error 17.
     */
    private boolean biddingEnabled;

    public AmazonInterstitialAdapter(Context context, AdVendorConfig config) {
        super(context, config);
    }

    /**
     * Only checks the API level: below 16 (Jelly Bean) it logs and returns false; otherwise it
     * returns true without touching the SDK.
     */
    public static boolean initSDK(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            AdLog.error("Failed to Create Ad, The Android version wasn't supported! Amazonmopub Interstitial support version is 16");
            return false;
        }
        return true;
    }

    public static void initializeSDK(Application application, Runnable runnable) {
        // Initialization gets the runtime's work handler, while loading and release post to the
        // main handler.
        AmazonSdkInitializer.initialize(application, runnable, AdsRuntime.Holder.get().workHandler);
    }

    @Override
    public final boolean isSdkInitialized() {
        return AmazonSdkInitializer.isInitialized();
    }

    @Override
    public final void applyDefaultConfig() {
        vendorConfig.setDefaults(3500, 4, 1);
    }

    @Override
    public final void onLoad() {
        // Both index 0 (the DTB slot size) and index 1 (the mediation unit) are read later, so an
        // array with a single id fails here with error 15.
        if (vendorConfig.placementIds.length <= 1) {
            AdLog.error("AmazonInterstitial Adapter onLoad() must have SlotId and Mediation UnitId");
            notifyLoadFailed(AdErrorFactory.create(15));
            return;
        }
        // ConfigValues.getString defaults to "", so a missing or empty biddingIds option leaves
        // bidding off.
        if (!TextUtils.isEmpty(ConfigValues.getString(vendorConfig.options, "", new String[]{"biddingIds"}))) {
            biddingEnabled = true;
        }
        if (biddingEnabled) {
            // Loading proceeds only when VendorChecker.check returns false; a true result ends in
            // error 14.
            if (!VendorChecker.check(context, vendorConfig.vendor)) {
                // onLoad returns at once; the SDK objects are created and loaded later on the main
                // handler.
                AdsRuntime.Holder.get().mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dtbLoader = new DtbAdRequest();
                        dtbLoader.setSizes(new DtbAdSize.InterstitialAdSize(vendorConfig.placementIds[0]));
                        // The tracker id is stored before loadAd so that either callback can
                        // finish or fail this entry.
                        dtbRequestId = AdRequestTracker.start("adapter_request_async", "vendor", "AMAZONINTERSTITIAL");
                        dtbLoader.loadAd(new DtbAdCallback() {
                            @Override
                            public void onSuccess(final DtbAdResponse bidResponse) {
                                // The bid stage is closed before the mediation stage opens its own
                                // tracker entry.
                                AdRequestTracker.finish(dtbRequestId);

                                // The network is chosen from vendorConfig.extras: "MOPUB" or
                                // "DFP". Any other value fails with error 17 even though the bid
                                // itself succeeded.
                                if ("MOPUB".equals(vendorConfig.extras.get("biddingIds"))) {
                                    mopubInterstitial = new MoPubInterstitial(context, vendorConfig.placementIds[1]);
                                    // The bid reaches MoPub only as keywords taken from the DTB
                                    // response.
                                    mopubInterstitial.setKeywords(bidResponse.getMoPubKeywords());
                                    mopubInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                                        @Override
                                        public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                                            AdRequestTracker.finish(mopubRequestId);

                                            if (AdLog.isDebugging()) {
                                                AdLog.debug("AmazonInterstitialAdapter", "onInterstitialLoaded(), ad = " + interstitial);
                                            }

                                            // A null interstitial in the success callback is
                                            // reported as error 20 rather than wrapped.
                                            if (interstitial == null) {
                                                AdLog.debug("AmazonInterstitialAdapter", "onInterstitialLoaded(), Load Success, But The ad is Null, Return!");
                                                notifyLoadFailed(AdErrorFactory.create(20));
                                            } else {
                                                AdLog.debug("AmazonInterstitialAdapter", "onInterstitialLoaded(), Load Success, MoPub!");
                                                // Clearing the field hands the interstitial over to
                                                // the MoPubInterstitialAd, so a later release does
                                                // not destroy it.
                                                mopubInterstitial = null;

                                                MoPubInterstitialAd ad = new MoPubInterstitialAd(vendorConfig, interstitial);
                                                List ads = new ArrayList();
                                                ads.add(ad);
                                                AmazonInterstitialAdapter.this.notifyAdsLoaded(ads);
                                            }
                                        }

                                        @Override
                                        public void onInterstitialFailed(MoPubInterstitial interstitial, final MoPubErrorCode errorCode) {
                                            AdRequestTracker.fail(mopubRequestId);

                                            // A null error code is logged and reported as "Unknown
                                            // error".
                                            String message = errorCode != null ? errorCode.toString() : "Unknown error";
                                            AdLog.debug("AmazonInterstitialAdapter", "onInterstitialFailed(), Load failed, MoPub! " + message);
                                            notifyLoadFailed(AdErrorFactory.createVendorMessage("Amazon mopub Interstitial", "MopubSdk Load Fail : " + message));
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
                                    // onRequestStart and the tracker id are set before load(), so
                                    // the listener never sees an unset mopubRequestId.
                                    onRequestStart();
                                    mopubRequestId = AdRequestTracker.start("adapter_request_async", "vendor", "AMAZONMOPUBINTERSTITIAL");
                                    mopubInterstitial.load();
                                } else if ("DFP".equals(vendorConfig.extras.get("biddingIds"))) {
                                    publisherInterstitial = new DfpInterstitial(context);
                                    publisherInterstitial.setAdUnitId(vendorConfig.placementIds[1]);

                                    DtbAdUtil bidBuilder = DtbAdUtil.INSTANCE;
                                    // The DFP request is built from the bid response, which
                                    // carries the Amazon bid into the DFP load.
                                    DfpAdRequest adRequest = DtbAdUtil.createRequestBuilder(bidResponse).build();
                                    publisherInterstitial.setAdListener(new DfpAdListener() {
                                        @Override
                                        public void onAdLoaded() {
                                            super.onAdLoaded();
                                            AdRequestTracker.finish(dfpRequestId);

                                            // The result is posted to the main handler so the
                                            // adapter is notified there, whatever thread the
                                            // listener ran on.
                                            AdsRuntime.Holder.get().mainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // If the field is already null when the posted
                                                    // runnable runs, the load is reported as failed with
                                                    // code 0.
                                                    if (publisherInterstitial != null) {
                                                        List result = new ArrayList();
                                                        result.add(new DfpInterstitialAd(vendorConfig, publisherInterstitial));
                                                        // The listener is detached and the field cleared
                                                        // before notifying, so the DfpInterstitialAd alone
                                                        // holds the loaded interstitial.
                                                        publisherInterstitial.setAdListener((DfpAdListener) null);
                                                        publisherInterstitial = null;
                                                        AmazonInterstitialAdapter.this.notifyAdsLoaded(result);
                                                    } else {
                                                        AmazonInterstitialAdapter.this.notifyLoadFailed(AdErrorFactory.createWithMessage(0, "publisherInterstitialAd is null"));
                                                    }
                                                }
                                            });
                                        }

                                        @Override
                                        public void onAdFailedToLoad(final int errorCode) {
                                            super.onAdFailedToLoad(errorCode);
                                            AdRequestTracker.fail(dfpRequestId);
                                            AdsRuntime.Holder.get().mainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The failure carries the vendor's name and the DFP
                                                    // error code, again posted to the main handler.
                                                    notifyLoadFailed(AdErrorFactory.createVendorError(vendorConfig.vendor.name, errorCode));
                                                }
                                            });
                                        }
                                    });
                                    // The tracker id is recorded before loadAd, so both DFP
                                    // listener paths can close it.
                                    dfpRequestId = AdRequestTracker.start("adapter_request_async", "vendor", "AMAZONDFPINTERSTITIAL");
                                    publisherInterstitial.loadAd(adRequest);
                                } else {
                                    notifyLoadFailed(AdErrorFactory.create(17));
                                }
                            }

                            @Override
                            public void onFailure(DtbAdError adError) {
                                AdRequestTracker.fail(dtbRequestId);

                                // A null DTB error is reported with the message "Unknown error".
                                String message = adError != null ? adError.message : "Unknown error";
                                AdLog.debug("AmazonInterstitialAdapter", "onFailure(), Load failed, DTBAd! " + message);
                                AmazonInterstitialAdapter.this.notifyLoadFailed(AdErrorFactory.createVendorMessage("Amazon Interstitial", message));
                            }
                        });
                    }
                });
            } else {
                notifyLoadFailed(AdErrorFactory.create(14));
            }
        } else {
            notifyLoadFailed(AdErrorFactory.create(17));
        }

        // This log runs right after the load is scheduled or refused, so it appears even when
        // onLoad has already failed.
        if (AdLog.isDebugging()) {
            AdLog.debug("AmazonInterstitialAdapter", "Start to load DTB info");
        }
    }

    @Override
    public final void release() {
        // The base class is released first, and the SDK cleanup is posted to the main handler, the
        // same thread that created these objects.
        super.release();
        AdsRuntime.Holder.get().mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (dtbLoader != null) {
                    dtbLoader.stop();
                    dtbLoader = null;
                }
                if (mopubInterstitial != null) {
                    mopubInterstitial.destroy();
                    mopubInterstitial = null;
                }
            }
        });
    }

}
