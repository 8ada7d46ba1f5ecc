/*
 * Wraps the rewarded video SDK behind the shared manager singleton. First it checks that the SDK's
 * classes can be loaded and that the Android version is new enough. It then starts the manager,
 * reports readiness from the manager's sdkReady flag, and sends load and cancel to the manager
 * under the manager's shared requestKey. This adapter is passed along as the requester, so a load
 * and its cancel must use the same key and instance to match.
 */
package net.vallara.ads.adadapter.AdmobRewardedVideoAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.keyboard.colorkeyboard.AcbVendorConfig;
import com.keyboard.colorkeyboard.AdLoadError;
import com.keyboard.colorkeyboard.AdLog;
import com.keyboard.colorkeyboard.AdStatusTracker;
import com.keyboard.colorkeyboard.AdThreads;
import com.keyboard.colorkeyboard.AdmobRewardedVideoApi;
import com.keyboard.colorkeyboard.AdmobRewardedVideoListenerApi;
import com.keyboard.colorkeyboard.AdmobRewardedVideoManager;
import com.keyboard.colorkeyboard.AdmobRewardedVideoStatus;
import com.keyboard.colorkeyboard.BaseRewardedVideoAdapter;
import com.keyboard.colorkeyboard.CrashReporter;

public class AdmobRewardedVideoAdapter extends BaseRewardedVideoAdapter implements AdStatusTracker.StatusSource {

    public AdmobRewardedVideoAdapter(Context context, AcbVendorConfig adParam) {
        super(context, adParam);
    }

    /**
     * Returns false when the SDK classes are missing from the build or the API level is below
     * Gingerbread; only then is the adapter unusable.
     */
    public static boolean initSDK(Context context) {
        // Touching these classes throws an Error when the rewarded video SDK is not bundled.
        try {
            AdmobRewardedVideoApi.class.getSimpleName();
            AdmobRewardedVideoListenerApi.class.getSimpleName();
        } catch (Error e) {
            // Reporting is wrapped so that a failing crash reporter cannot turn a plain "not
            // available" result into a thrown error.
            try {
                CrashReporter.getInstance().logException(e);
            } catch (Throwable ignored) {
            }
            return false;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            AdLog.warn("AdmobRewardAdapter", "create Ad, ADMOB, SDK_INT < GINGERBREAD, Return false!");
            return false;
        }

        return true;
    }

    public static void initializeSDK(Application application, final Runnable runnable) {
        // When the SDK cannot be used, the callback still runs at once, so a caller waiting on it
        // is not left hanging.
        if (!initSDK(application)) {
            if (runnable != null) {
                runnable.run();
            }
            return;
        }

        Handler handler = AdThreads.Provider.getInstance().mainHandler;
        // The main handler is passed alongside a new Handler(), which binds to the Looper of the
        // calling thread, so this must be called on a thread that has one.
        AdmobRewardedVideoManager.getInstance().initialize(application, handler, new Handler(), runnable);
    }

    @Override
    public final AdStatusTracker.AdStatus createAcbAdStatus(AcbVendorConfig adConfig) {
        return new AdmobRewardedVideoStatus(adConfig);
    }

    @Override
    public final AcbVendorConfig getAdParam() {
        return vendorConfig;
    }

    @Override
    public boolean isNativeAllReady() {
        return AdmobRewardedVideoManager.getInstance().sdkReady;
    }

    @Override
    public void registerOpportunities() {
        vendorConfig.setLimits(1800, -1, -1);
    }

    @Override
    public final void onLoad() {
        // An empty placementIds array fails with code 15 before any request reaches the manager.
        if (vendorConfig.placementIds.length <= 0) {
            AdLog.error("Admob reward Adapter onLoad() must have plamentId");
            notifyFailed(AdLoadError.withCode(15));
            return;
        }
        AdmobRewardedVideoManager.getInstance().requestAd(AdmobRewardedVideoManager.requestKey, this);
    }

    @Override
    public final void cancel() {
        // The base cancel runs first, then the pending request is withdrawn by the same key and
        // instance that onLoad used.
        super.cancel();
        AdLog.debug("AdmobRewardAdapter", "Admob reward adapter cancelled");
        AdmobRewardedVideoManager.getInstance().cancelRequest(AdmobRewardedVideoManager.requestKey, this);
    }
}
