/*
 * Reuses the Admob rewarded-video adapter unchanged for this vendor: construction, SDK setup,
 * initialization with its success callback and availability checks all go straight to the parent.
 * Only the default cache settings differ.
 */
package net.vallara.ads.adadapter.DfpRewardedVideoAdapter;

import android.app.Application;
import android.content.Context;

import com.keyboard.colorkeyboard.AdVendorConfig;

import net.vallara.ads.adadapter.AdmobRewardedVideoAdapter.AdmobRewardedVideoAdapter;

public class DfpRewardedVideoAdapter extends AdmobRewardedVideoAdapter {
	public DfpRewardedVideoAdapter(Context context, AdVendorConfig config) {
		super(context, config);
	}
	
	public static boolean initSDK(Context context) {
		return AdmobRewardedVideoAdapter.initSDK(context);
	}

	public static void initializeSDK(Application application, Runnable initSucceededCallback) {
		AdmobRewardedVideoAdapter.initializeSDK(application, initSucceededCallback);
	}
	
	@Override
	public boolean isAvailable() {
	    return super.isAvailable();
    }

    @Override
    public void applyDefaultConfig() {
        // Replaces the parent's cache defaults with 1800 and two -1 values.
        vendorConfig.setCacheDefaults(1800, -1, -1);
    }
}
