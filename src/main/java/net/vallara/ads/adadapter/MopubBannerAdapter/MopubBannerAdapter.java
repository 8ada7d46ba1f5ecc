/*
 * Loads one MoPub banner view for the first configured placement and returns it wrapped as a
 * MopubBannerAd. If the constructor's helper leaves cachedAdapters non-empty, onLoad delegates to
 * the first of those adapters with this adapter's loadListener and creates no view. Otherwise the
 * MoPubView is built, configured and loaded inside a Runnable on the main handler. Its listener
 * then either hands the view off through notifyLoaded or reports the MoPub error code. The
 * bannerView field is shared by onLoad, the loaded callback and release; null there means the view
 * has been handed off or destroyed.
 */
package net.vallara.ads.adadapter.MopubBannerAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.keyboard.colorkeyboard.AdAdapter;
import com.keyboard.colorkeyboard.AdError;
import com.keyboard.colorkeyboard.AdLoadChecker;
import com.keyboard.colorkeyboard.AdLog;
import com.keyboard.colorkeyboard.CompositeVendorConfig;
import com.keyboard.colorkeyboard.EventTimer;
import com.keyboard.colorkeyboard.HandlerManager;
import com.keyboard.colorkeyboard.KeywordBuilder;
import com.keyboard.colorkeyboard.MopubBannerAd;
import com.keyboard.colorkeyboard.MopubSdkHelper;
import com.keyboard.colorkeyboard.VendorConfig;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.AcbExpressAdapter;

public class MopubBannerAdapter extends AcbExpressAdapter {

    private final static String LOG_TAG = "MopubBannerAdapter";

    /**
     * Non-null only between creation in onLoad and either hand-off to a MopubBannerAd or
     * destruction in release.
     */
    MoPubView bannerView;
    /**
     * Read by onLoad and release; hasCachedAdapters treats null and empty alike.
     */
    public List<AdAdapter> cachedAdapters;

    /**
     * Value returned by EventTimer.start for the current request; both outcome callbacks pass it
     * to EventTimer.finish.
     */
    String requestTrackingId;

    public MopubBannerAdapter(Context context, VendorConfig config) {
        super(context, config);
        // The cast requires a CompositeVendorConfig; any other VendorConfig throws
        // ClassCastException here.
        MopubSdkHelper.setupCachedAdapters(context, (CompositeVendorConfig) config, this);
    }

    public static boolean initSDK(Context context) {
        // Rejects devices below JELLY_BEAN (API 16) and returns true on all others.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            AdLog.error(LOG_TAG, "Failed to Create Ad, The Android version wasn't supported! Mopub support version is 16");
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
        this.vendorConfig.setDefaults(3600, 20, 5);
    }

    public final boolean hasCachedAdapters() {
        return cachedAdapters != null && !cachedAdapters.isEmpty();
    }

    @Override
    public final void onLoad() {
        if (this.vendorConfig.placementIds.length <= 0) {
            AdLog.error(LOG_TAG, "onLoad() must have plamentId");
            notifyFailed(AdError.create(15));
            return;
        }

        // Cached adapters take priority over the AdLoadChecker test below: the first one loads and
        // reports through this adapter's loadListener, and the remaining entries are not loaded
        // here.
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
        HandlerManager.Holder.getInstance().mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    bannerView = new MoPubView(context);
                    bannerView.setAdUnitId(MopubBannerAdapter.this.vendorConfig.placementIds[0]);

                    // Autorefresh is off, so each onLoad call produces a single banner load.
                    bannerView.setAutorefreshEnabled(false);
                    // Targeting params are turned into a keyword string; an empty result leaves
                    // the view's keywords unset.
                    String keywords = KeywordBuilder.build(MopubBannerAdapter.this.vendorConfig.targetingParams);
                    if (!TextUtils.isEmpty(keywords)) {
                        AdLog.info("MopubBanner", "keywords" + keywords);
                        bannerView.setKeywords(keywords);
                    }
                    bannerView.setBannerAdListener(new MoPubView.BannerAdListener() {

                        @Override
                        public void onBannerLoaded(MoPubView banner) {
                            // The timer is finished before the hand-off is posted, so the recorded
                            // time ends at the SDK callback.
                            EventTimer.finish(requestTrackingId);
                            // The hand-off is re-posted and rechecks bannerView, because release
                            // may have destroyed and cleared the view in between; in that case the
                            // load is reported as failed with code 0.
                            HandlerManager.Holder.getInstance().mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (bannerView != null) {
                                        List adapters = new ArrayList();
                                        MopubBannerAd adapter = new MopubBannerAd(vendorConfig, bannerView);
                                        // Clearing the field passes the view to the MopubBannerAd,
                                        // so a later release no longer destroys it.
                                        bannerView = null;
                                        adapters.add(adapter);
                                        notifyLoaded(adapters);
                                    } else {
                                        notifyFailed(AdError.create(0, "Already cancelled, MoPubView is null"));
                                    }
                                }
                            });
                        }

                        @Override
                        public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                            EventTimer.finish(requestTrackingId);
                            // The vendor name is the error source and the MoPub error code's
                            // string form is the message.
                            notifyFailed(AdError.create(vendorConfig.vendor.name, errorCode.toString()));
                        }

                        @Override
                        public void onBannerClicked(MoPubView banner) {
                        }

                        @Override
                        public void onBannerExpanded(MoPubView banner) {
                        }

                        @Override
                        public void onBannerCollapsed(MoPubView banner) {
                        }
                    });
                    // The request start and the timer are set only after the listener is attached,
                    // right before loadAd.
                    markRequestStart();
                    requestTrackingId = EventTimer.start("adapter_request_async", "vendor", "MOPUBBANNER");
                    bannerView.loadAd();
                } catch (Throwable exception) {
                    // Catching Throwable reports errors as well as exceptions thrown during view
                    // setup as code 9 with the stack trace.
                    notifyFailed(AdError.create(9, "Unexpected exception " + Log.getStackTraceString(exception)));
                }
            }
        });
    }

    @Override
    public final void release() {
        // Cached adapters are released synchronously, in list order.
        if (cachedAdapters != null) {
            for (int i = 0; i < cachedAdapters.size(); i++) {
                (cachedAdapters.get(i)).release();
            }
        }

        // View teardown is posted to the main handler; the listener is cleared before destroy, and
        // nulling the field makes a pending loaded hand-off take its failure branch.
        HandlerManager.Holder.getInstance().mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (bannerView != null) {
                    bannerView.setBannerAdListener(null);
                    bannerView.destroy();
                    bannerView = null;
                }
            }
        });

        // Runs right away, without waiting for the posted teardown.
        super.release();
    }
}
