/*
 * Loads one DFP native ad, either an app-install ad or a content ad depending on the config's
 * categories, and reports it through the base adapter's notifyLoaded and notifyFailed. onLoad
 * checks the placement id and AdPolicy, then posts a runnable to the main handler that builds
 * native and video options, an AdLoader with a listener per category, and a PublisherAdRequest. A
 * successful load arrives through a category listener, which wraps the SDK ad in a DfpNativeAd
 * kept in nativeAd. Failures, impressions and clicks arrive through NativeAdListener, which
 * reaches the adapter through a weak reference. requestId links EventTimer.start in the request to
 * the EventTimer.end calls in the callbacks.
 */
package net.vallara.ads.adadapter.DfpNativeAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.keyboard.colorkeyboard.AdAdapter;
import com.keyboard.colorkeyboard.AdError;
import com.keyboard.colorkeyboard.AdListener;
import com.keyboard.colorkeyboard.AdLoader;
import com.keyboard.colorkeyboard.AdLog;
import com.keyboard.colorkeyboard.AdPolicy;
import com.keyboard.colorkeyboard.ConfigUtils;
import com.keyboard.colorkeyboard.CrashLogger;
import com.keyboard.colorkeyboard.DfpNativeAd;
import com.keyboard.colorkeyboard.DfpSdkHelper;
import com.keyboard.colorkeyboard.EventTimer;
import com.keyboard.colorkeyboard.NativeAdOptions;
import com.keyboard.colorkeyboard.NativeAppInstallAd;
import com.keyboard.colorkeyboard.NativeContentAd;
import com.keyboard.colorkeyboard.PrivacySettings;
import com.keyboard.colorkeyboard.PublisherAdRequest;
import com.keyboard.colorkeyboard.ThreadManager;
import com.keyboard.colorkeyboard.VendorConfig;
import com.keyboard.colorkeyboard.VideoOptions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DfpNativeAdapter extends AdAdapter {
    /**
     * Assigned in the posted runnable and used right after to start the request; the field keeps
     * it reachable from the adapter.
     */
    private AdLoader adLoader;
    /**
     * Set by whichever category listener fires; NativeAdListener forwards impressions and clicks
     * to it.
     */
    public DfpNativeAd nativeAd;
    public String requestId;
    private boolean videoStartMuted;

    public DfpNativeAdapter(Context context, VendorConfig config) {
        super(context, config);
        Map map = config.extras;
        String[] keys = new String[]{"videoStartMuted"};
        // Looked up under the single key videoStartMuted in the config extras through
        // ConfigUtils.getBoolean, with true as its other argument; the result is applied to the
        // video options on each load.
        this.videoStartMuted = ConfigUtils.getBoolean(map, true, keys);
    }

    /**
     * Returns true when the AdLoader class resolves; an Error while resolving it goes to
     * CrashLogger and yields false.
     */
    public static boolean initSDK(Context context) {
        // Touching the SDK class fails when the ads SDK isn't bundled
        try {
            AdLoader.class.getSimpleName();
            return true;
        } catch (Error e) {
            try {
                CrashLogger.getInstance().logException(e);
            } catch (Throwable ignored) {
            }
            return false;
        }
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
        // This catch turns anything thrown on the calling thread, Errors included, into error 9;
        // it does not cover the posted runnable, which runs later.
        try {
            if (this.vendorConfig.placementIds.length <= 0) {
                AdLog.error("DfpNativeAdapter", "onLoad must have plamentId");
                notifyFailed(AdError.create(15));
            } else if (AdPolicy.canRequest(this.context, this.vendorConfig.vendor)) {
                ThreadManager.Holder.getInstance().mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        // The options are the same for every request except startMuted, which
                        // comes from the config.
                        NativeAdOptions.Builder optionsBuilder = new NativeAdOptions.Builder();
                        optionsBuilder.returnUrlsForImageAssets = false;
                        optionsBuilder.imageOrientation = 2;
                        optionsBuilder.adChoicesPlacement = 1;
                        VideoOptions.Builder videoOptionsBuilder = new VideoOptions.Builder();
                        videoOptionsBuilder.startMuted = videoStartMuted;
                        optionsBuilder.videoOptions = videoOptionsBuilder.build();
                        NativeAdOptions options = optionsBuilder.build();
                        AdLoader.Builder loaderBuilder;
                        try {
                            loaderBuilder = new AdLoader.Builder(context, vendorConfig.placementIds[0]);
                            // Only categories present in the config get a listener: 1 registers
                            // app-install ads and 2 registers content ads; with both set, either
                            // listener may deliver the result.
                            if (vendorConfig.hasCategory(1)) {
                                AdLog.debug("Dfp load categogy : app");
                                loaderBuilder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                                    @Override
                                    public final void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                                        AdLog.info("DfpNativeAdapter", "onAppInstallAdLoaded()");
                                        // A null ad is reported as error 20 instead of being
                                        // wrapped.
                                        if (appInstallAd != null) {
                                            EventTimer.end(requestId);
                                            // DfpNativeAd takes the content ad and the app-install
                                            // ad in that order, and the unused slot is null.
                                            nativeAd = new DfpNativeAd(vendorConfig, null, appInstallAd);
                                            List ads = new ArrayList();
                                            ads.add(nativeAd);
                                            notifyLoaded(ads);
                                            return;
                                        }
                                        notifyFailed(AdError.create(20));
                                    }
                                });
                            }
                            if (vendorConfig.hasCategory(2)) {
                                AdLog.debug("Dfp load categogy : link");
                                loaderBuilder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                                    @Override
                                    public final void onContentAdLoaded(NativeContentAd contentAd) {
                                        AdLog.info("DfpNativeAdapter", "onContentAdLoaded()");
                                        if (contentAd != null) {
                                            EventTimer.end(requestId);
                                            nativeAd = new DfpNativeAd(vendorConfig, contentAd, null);
                                            List ads = new ArrayList();
                                            ads.add(nativeAd);
                                            notifyLoaded(ads);
                                            return;
                                        }
                                        notifyFailed(AdError.create(20));
                                    }
                                });
                            }
                            // NativeAdListener receives failure, impression and click events, and
                            // it holds this adapter only weakly.
                            adLoader = loaderBuilder.withAdListener(new NativeAdListener(DfpNativeAdapter.this))
                                    .withNativeAdOptions(options).build();
                        } catch (NullPointerException ex) {
                            notifyFailed(AdError.create(9, "Unexpected exception " + Log.getStackTraceString(ex)));
                            return;
                        }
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
                        // In debug mode exactly one test device is added: the second placement id
                        // when it is present and non-empty, otherwise the fixed id.
                        if (AdLog.isDebugging()) {
                            String testDeviceId = vendorConfig.placementIds.length > 1 ? vendorConfig.placementIds[1] : null;
                            if (TextUtils.isEmpty(testDeviceId)) {
                                testDeviceId = "B3EEABB8EE11C2BE770B684D95219ECB";
                            }
                            requestBuilder.addTestDevice(testDeviceId);
                        }
                        // onRequestStart runs before the timer starts and before the request goes
                        // out; requestId is the key the callbacks later pass to EventTimer.end.
                        onRequestStart();
                        requestId = EventTimer.start("adapter_request_async", "vendor", "DFPNATIVE");
                        // The loader receives the built PublisherAdRequest's internalRequest, not
                        // the wrapper itself.
                        adLoader.loadAd(requestBuilder.build().internalRequest);
                    }
                });
            } else {
                // Error 14 when AdPolicy refuses a request for this vendor.
                notifyFailed(AdError.create(14));
            }
        } catch (Throwable t) {
            notifyFailed(AdError.create(9, t.toString()));
        }
    }

    /**
     * A static nested class holding a weak reference, so a pending SDK callback does not keep the
     * adapter reachable; each callback that needs the adapter checks the reference first and skips
     * that work once it is cleared.
     */
    static final class NativeAdListener extends AdListener {
        private WeakReference<DfpNativeAdapter> adapterRef;

        @Override
        public final void onAdClosed() {
            AdLog.info("DfpNativeAdapter", "onAdClosed()");
        }

        @Override
        public final void onAdFailedToLoad(int errorCode) {
            // Ends a timer under the fixed name adapter_request as well as the one keyed by the
            // adapter's requestId.
            EventTimer.end("adapter_request");
            AdLog.info("DfpNativeAdapter", "onAdFailedToLoad(), Dfp Native Ad Request Failed! error code = " + errorCode);
            if (this.adapterRef.get() != null) {
                EventTimer.end(this.adapterRef.get().requestId);
                this.adapterRef.get().notifyFailed(AdError.fromVendorError("Dfp Native", errorCode));
            }
        }

        @Override
        public final void onAdImpression() {
            if (this.adapterRef.get() != null) {
                // Impressions are forwarded to the DfpNativeAd that the category listener created.
                this.adapterRef.get().nativeAd.notifyImpression();
            }
        }

        @Override
        public final void onAdLeftApplication() {
            // Leaving the application is counted as a click and forwarded to the DfpNativeAd.
            AdLog.info("DfpNativeAdapter", "onAdLeftApplication(), The Ad Is Clicked.");
            if (this.adapterRef.get() != null) {
                this.adapterRef.get().nativeAd.notifyClicked();
            }
        }

        @Override
        public final void onAdOpened() {
            AdLog.info("DfpNativeAdapter", "onAdOpened()");
        }

        /**
         * Private, so only the enclosing adapter creates it, passing itself as the weakly held
         * target.
         */
        private NativeAdListener(DfpNativeAdapter adapter) {
            adapterRef = new WeakReference<>(adapter);
        }
    }
}
