/*
 * Wraps the Talbenix SDK as an AdAdapter: initSDK checks that the SDK class exists and initialises
 * the SDK once per process, and load issues one TalbenixNatived request per configured load count
 * for the first placement. Each request's listener wraps the returned ads in TalbenixNativeAd and
 * reports success or failure on its own. It also records the ads by title, so that SDK click
 * callbacks, which carry only the AD, can be routed to the matching wrapper.
 */
package com.bravoria.adadapter.TalbenixNativeAdapter;

import android.content.Context;
import android.text.TextUtils;

import com.bravoria.adadapter.AdAdapter;
import com.bravoria.adadapter.AdConfig;
import com.talbenix.sdk.AD;
import com.talbenix.sdk.TalbenixAdListener;
import com.talbenix.sdk.TalbenixAdSDK;
import com.talbenix.sdk.TalbenixError;
import com.talbenix.sdk.TalbenixNatived;
import com.tormerio.commons.utils.AppError;
import com.tormerio.commons.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TalbenixNativeAdapter extends AdAdapter {
    /**
     * Keyed by ad title; a later ad with the same title replaces the earlier entry, and ads
     * without a title are never added, so their clicks are not forwarded.
     */
    private Map<String, TalbenixNativeAd> adsByTitle = new HashMap<String, TalbenixNativeAd>();
    private String logTag = "HSLog.TalbenixNativeAdapter";

    public TalbenixNativeAdapter(Context context, AdConfig adConfig) {
        super(context, adConfig);
    }

    @Override
    public void configure() {
        adConfig.setDefaults(3600, 4, 1);
    }

    public static boolean initSDK(Context context) {
        try {
            // if exist, go next step
            Class.forName("com.talbenix.sdk.TalbenixNatived");
        } catch (ClassNotFoundException e) {
            return false;
        }

        initTalbenixSdk(context);

        return true;
    }

    /**
     * Static, so the SDK init runs once per process no matter how many adapters call initSDK.
     */
    private static boolean sdkInitialized = false;

    private static void initTalbenixSdk(Context context) {
        if (!sdkInitialized) {
            // Passing the application context means the context the SDK stores is the application
            // one, not a caller's activity.
            TalbenixAdSDK.getInstance().init(context.getApplicationContext());
            sdkInitialized = true;
        }
    }

    @Override
    public void load() {
        if (adConfig.getPlacementIds().length > 0) {
            // Only the first placement id is used. An empty one fails the load as a missing id.
            String placementId = adConfig.getPlacementIds()[0];
            if (TextUtils.isEmpty(placementId)) {
                notifyLoadFailed(new AppError(12, "App id not set"));
                return;
            }
            int preloadCount = adConfig.getLoadCount();
            // Each iteration is a separate request with its own callback, so a load count of 4 can
            // produce up to four success or failure notifications for one load call.
            for (int i = 0; i < preloadCount; i++) {
                loadPlacement(placementId);
            }
        } else {
            Logger.error("Talbenix Adapter onLoad() must have plamentId");
            notifyLoadFailed(new AppError(12, "App id not set"));
        }
    }

    private void loadPlacement(String placementId) {
        // A new TalbenixNatived is created for each request and handed to every ad that request
        // yields.
        TalbenixNatived talbenixNatived = new TalbenixNatived(context, placementId, 1);

        talbenixNatived.loadAd(new TalbenixAdListener() {
            @Override
            public void onLoaded(List<AD> talbenixAds, String placementId) {
                // A null or empty list is reported as a failure with code 1.
                if (talbenixAds == null || talbenixAds.size() <= 0) {
                    Logger.debug("onLoaded(), Load Success, But The ad is Null!");
                    notifyLoadFailed(new AppError(1, "Unknown, Request Success, But The AD is Null!"));
                } else {
                    List nativeAds = new ArrayList<>(talbenixAds.size());
                    for (AD ad : talbenixAds) {
                        TalbenixNativeAd nativeAd = new TalbenixNativeAd(context, adConfig, ad, talbenixNatived);
                        nativeAds.add(nativeAd);

                        if (!TextUtils.isEmpty(ad.getTitle())) {
                            adsByTitle.put(ad.getTitle(), nativeAd);
                        }
                    }
                    notifyLoadSucceeded(nativeAds);
                }
            }

            @Override
            public void onError(TalbenixError error, String placementId) {
                if (Logger.isDebugEnabled() && error != null) {
                    Logger.warn(logTag,"load ads fail : " + error.getMessage());
                }
                // A null error is ignored, and no failure is reported for that request.
                if (error != null) notifyLoadFailed(new AppError(6, "Talbenix error : " + error.getMessage()));
            }

            @Override
            public void onClick(AD talbenixAd, String placementId) {
                Logger.debug(logTag, "Ad clike");
                // Clicks are matched back through the title map, and the wrapper found there
                // receives notifyAdClicked.
                if (!TextUtils.isEmpty(talbenixAd.getTitle())) {
                    adsByTitle.get(talbenixAd.getTitle()).notifyAdClicked();
                }
            }

            @Override
            public void onShowed(AD talbenixAd, String placementId) {
                // Impressions are only logged here, and nothing is forwarded to the wrapper.
                Logger.debug(logTag, "Ad showed");
            }
        });
    }
}
