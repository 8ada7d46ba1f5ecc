/*
 * Wraps the Appnext native ad API as an AdAdapter: load builds one AppnextAPI session for the
 * first configured placement, asks for the configured number of ads, and turns each non-null
 * AppnextAd into an AppnextNativeAd passed to notifyLoadSucceeded. A missing placement, an empty
 * result or an SDK error goes to notifyLoadFailed instead. The api field holds at most one
 * session, and each load and release finishes the previous one first.
 */
package com.bravoria.adadapter.AppnextNativeAdapter;

import android.content.Context;
import android.os.Build;

import com.bravoria.adadapter.AdAdapter;
import com.bravoria.adadapter.AdConfig;
import com.appnext.appnextsdk.API.AppnextAPI;
import com.appnext.appnextsdk.API.AppnextAd;
import com.appnext.appnextsdk.API.AppnextAdRequest;
import com.tormerio.commons.utils.AppError;
import com.tormerio.commons.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public class AppnextNativeAdapter extends AdAdapter {
    private AppnextAPI api;

    public AppnextNativeAdapter(Context context, AdConfig adConfig) {
        super(context, adConfig);

    }

    @Override
    public void configure() {
        adConfig.setDefaults(900, 4, 1);
    }

    /**
     * Returns true only when the Appnext API class is on the classpath, the device runs at least
     * Gingerbread, and canInitialize accepts the context; a missing class returns false without
     * logging.
     */
    public static boolean initSDK(Context context) {
        // if exist, go next step
        try {
            Class.forName("com.appnext.appnextsdk.API.AppnextAPI");
        } catch (ClassNotFoundException e) {
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            Logger.error("Failed to Create Ad, The Android version wasn't supported! Facebook support version is 9");
            return false;
        }
        if (canInitialize(context)) {
            return true;
        }
        return false;
    }

    @Override
    public void load() {
        // An empty placement array fails at once with code 12, and no session is created.
        if (adConfig.getPlacementIds().length <= 0) {
            Logger.error("Appnext Adapter onLoad() must have plamentId");
            notifyLoadFailed(new AppError(12, "App id not set"));
        } else {
            // Finishing the old session before replacing it keeps a repeated load from leaving an
            // earlier AppnextAPI open.
            if (api != null) {
                api.finish();
                api = null;
            }

            // Only the first placement id is used, and any further ids are ignored.
            final String placementId = adConfig.getPlacementIds()[0];
            api = new AppnextAPI(context, placementId);
            api.setAdListener(new AppnextAPI.AppnextAdListener() {
                @Override
                public void onAdsLoaded(ArrayList<AppnextAd> arrayList) {
                    // A null or empty list counts as a failure with code 3, not as a success with
                    // no ads.
                    if (arrayList == null || arrayList.isEmpty()) {
                        Logger.debug("AppnextAdapter_TAG", "onAdsLoaded(), load success, but ad is NULL");
                        notifyLoadFailed(new AppError(3, "Appnext ad is null"));
                    } else {
                        ArrayList nativeAds = new ArrayList<>();
                        for (AppnextAd appnextAd : arrayList) {
                            // Null entries are skipped, so a list holding only nulls still reports
                            // success with an empty list.
                            if (appnextAd != null) {
                                AppnextNativeAd nativeAd = new AppnextNativeAd(adConfig, context, placementId, appnextAd);

                                nativeAds.add(nativeAd);
                            } else {
                                Logger.warn("appnext ad is null or empty");
                            }
                        }

                        notifyLoadSucceeded(nativeAds);
                    }
                }

                @Override
                public void onError(String error) {
                    Logger.debug("AppnextAdapter_TAG", "onLoad().onError(), Appnext native Ad request Failed");
                    // The raw SDK error string travels in the debug map under the key
                    // appnextError.
                    HashMap<String, Object> debugInfo = new HashMap<String, Object>();
                    debugInfo.put("appnextError", error);
                    notifyLoadFailed(new AppError(1, "Appnext Ad Load Error", debugInfo));
                }
            });

            AppnextAdRequest adRequest = new AppnextAdRequest();
            // The request count comes from the config's load count, so one callback may deliver
            // several ads.
            adRequest.setCount(adConfig.getLoadCount());

            api.loadAds(adRequest);
        }
    }

    /**
     * finish AppnextAPI session
     */
    @Override
    public void release() {
        super.release();
        if (api != null) {
            api.finish();
            api = null;
        }
    }
}
