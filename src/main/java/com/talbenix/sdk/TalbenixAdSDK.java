package com.talbenix.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;

import com.talbenix.sdk.internal.f.f;
import com.talbenix.sdk.internal.f.h;
import com.talbenix.sdk.internal.f.i;
import com.talbenix.sdk.internal.f.j;

/**
 * Talbenix ad in entrance
 * Used to set debug, pass context and init data.
 */
public class TalbenixAdSDK implements com.talbenix.sdk.internal.a.b_2 {
    private static final String TAG = "TalbenixAdSDK";
    private static TalbenixAdSDK sInstance = null;
    private com.talbenix.sdk.internal.e.a_2 talbenixInit = null;
    private static Context mContext;

    public static Handler mHandler;

    private TalbenixAdSDK() {
    }

    /**
     * Getting SDK instance
     *
     * @return SDK obj
     */
    public static TalbenixAdSDK getInstance() {
        // Double-checked locking: the lock is taken only while no instance exists yet.
        if (sInstance == null) {
            synchronized (TalbenixAdSDK.class) {
                if (sInstance == null) {
                    sInstance = new TalbenixAdSDK();
                }
            }
        }
        return sInstance;
    }

    /**
     * Debug, during testing, set this to true
     *
     * @param enabled boolean
     */
    public void debugEnable(boolean enabled) {
        h.a = enabled;
    }

    /**
     * get mContext
     *
     * @return mContext in SDK
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * get app key from meta data
     *
     * @return app key if exist
     * @throws TalbenixError if app key not valid
     */
    private String getAppKey() throws TalbenixError {
        String appKey = null;
        try {
            PackageManager packageManager = mContext.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            // Reads the "appKey" entry from the application's manifest meta-data.
            appKey = applicationInfo.metaData.getString("appKey");
            i.g = appKey;
        } catch (Exception e) {
            throw TalbenixError.APP_KEY_ERROR;
        }
        // An empty key is treated the same as a missing one.
        if (TextUtils.isEmpty(appKey)) {
            throw TalbenixError.APP_KEY_ERROR;
        }
        return appKey;
    }

    /**
     * @param context application context
     * @return SDK obj
     */
    public TalbenixAdSDK init(Context context) {
        j.a(context).a();
        c.b.f.a_2.a(new a_2(this));
        // Each call replaces the stored context.
        mContext = context;
        // The handler and init object are created once. Later calls skip this block unless
        // mHandler is null.
        if (talbenixInit == null || mHandler == null) {
            // Binds to the calling thread's Looper, so init must run on a thread that has one,
            // such as the main thread.
            mHandler = new Handler();
            try {
                getAppKey();
            } catch (TalbenixError error) {
                error.printStackTrace();
                h.a(error.getMessage());
            }
            talbenixInit = new com.talbenix.sdk.internal.e.a_2(mContext);
        }
        return this;
    }

    /**
     * Stores the loaded device info, or posts a retry when it has no value.
     *
     * @param deviceInfo loaded device info
     */
    @Override
    public void onDeviceInfoLoaded(com.talbenix.sdk.internal.g.b_2 deviceInfo) {
        // A null result is ignored and nothing is posted.
        if (deviceInfo == null) {
            return;
        }

        if (TextUtils.isEmpty(deviceInfo.b())) {
            // An empty b() posts b_2 to mHandler instead of storing the info. This needs init to
            // have created the handler first.
            mHandler.post(new b_2(this));
        } else {
            i.f = deviceInfo;
            f.a(mContext, "talbenix_device", deviceInfo);
        }
    }
}
