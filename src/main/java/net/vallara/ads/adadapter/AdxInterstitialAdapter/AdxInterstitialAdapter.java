/*
 * Interstitial adapter that loads exactly like the DFP interstitial and reuses its SDK
 * availability check. It starts up through AdxInitializer on the main handler, reports readiness
 * from that initializer, and sets its own limits.
 */
package net.vallara.ads.adadapter.AdxInterstitialAdapter;

import android.app.Application;
import android.content.Context;

import com.keyboard.colorkeyboard.AcbVendorConfig;
import com.keyboard.colorkeyboard.AdThreads;
import com.keyboard.colorkeyboard.AdxInitializer;

import net.vallara.ads.adadapter.DfpInterstitialAdapter.DfpInterstitialAdapter;

public class AdxInterstitialAdapter extends DfpInterstitialAdapter {
    public AdxInterstitialAdapter(Context context, AcbVendorConfig adParam) {
        super(context, adParam);
    }

    public static boolean initSDK(Context context) {
        return DfpInterstitialAdapter.initSDK(context);
    }

    public static void initializeSDK(Application application, Runnable runnable) {
        // Start-up is posted with the main handler, and isNativeAllReady stays false until
        // AdxInitializer reports that it is done.
        AdxInitializer.initialize(application, runnable, AdThreads.Provider.getInstance().mainHandler);
    }

    @Override
    public final boolean isNativeAllReady() {
        return AdxInitializer.isInitialized();
    }

    @Override
    public final void registerOpportunities() {
        vendorConfig.setLimits(3600, 100, 5);
    }

}
