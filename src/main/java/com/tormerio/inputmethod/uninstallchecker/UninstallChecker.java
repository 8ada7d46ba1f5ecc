/*
 * Starts and stops native uninstall monitoring for a package, backed by the "uc" native library.
 * Before monitoring starts, an empty marker file is created in the app's private storage. Each
 * native call receives this app's own package name, taken from the shared application context.
 */
package com.tormerio.inputmethod.uninstallchecker;

import android.content.Context;

import com.tormerio.app.framework.AppContextHolder;

import java.io.File;
import java.io.IOException;

public class UninstallChecker {
    static {
        // Runs once when the class is first used, so the native methods are bound before any of
        // them is called.
        System.loadLibrary("uc");
    }

    private static void createTargetFile() {
        // getDir creates the directory if needed and prefixes its name with "app_", so the file
        // ends up under "app_files", not the usual files directory.
        File dir = AppContextHolder.getContext().getDir("files", Context.MODE_PRIVATE);
        String path = dir.getAbsolutePath() + File.separator + "uc_target";
        File f = new File(path);
        try {
            // Does nothing if the file already exists; an I/O failure is only printed, and
            // monitoring still goes ahead.
            f.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void beginMonitoring(String monitored_pkg) {
        // The marker file is created before the native monitor starts.
        createTargetFile();
        startMonitoring(AppContextHolder.getContext().getPackageName(), monitored_pkg);
    }

    /**
     * 停止本App的所有卸载监控
     */
    public static void stopSelfMonitoring() {
        stopAllSelf(AppContextHolder.getContext().getPackageName());
    }

    private static native void startMonitoring(String package_name, String monitored_pkg);
    private static native void stopMonitoring(String package_name);
    private static native void stopAllSelf(String package_name);
}
