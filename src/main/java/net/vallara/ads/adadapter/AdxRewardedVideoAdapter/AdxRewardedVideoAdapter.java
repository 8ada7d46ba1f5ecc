/*
 * Rewarded video adapter that takes its loading, SDK check, initialization and readiness from
 * DfpRewardedVideoAdapter and differs only in the limits it registers. Its overrides are final, so
 * subclasses cannot change them.
 */
package net.vallara.ads.adadapter.AdxRewardedVideoAdapter;

import android.app.Application;
import android.content.Context;

import com.keyboard.colorkeyboard.AcbVendorConfig;

import net.vallara.ads.adadapter.DfpRewardedVideoAdapter.DfpRewardedVideoAdapter;

public class AdxRewardedVideoAdapter extends DfpRewardedVideoAdapter {
    public AdxRewardedVideoAdapter(Context context, AcbVendorConfig adParam) {
        super(context, adParam);
    }

    public static boolean initSDK(Context context) {
        return DfpRewardedVideoAdapter.initSDK(context);

    }

    public static void initializeSDK(Application application, Runnable runnable) {
        DfpRewardedVideoAdapter.initializeSDK(application, runnable);
    }

    @Override
    public final boolean isNativeAllReady() {
        return super.isNativeAllReady();
    }

    @Override
    public final void registerOpportunities() {
        vendorConfig.setLimits(1800, -1, -1);
    }
}
