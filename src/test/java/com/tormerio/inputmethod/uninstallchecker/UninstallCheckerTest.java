/*
 * Starts and stops UninstallChecker monitoring for a package name, and checks the target file it
 * creates under the app's files directory.
 */
package com.tormerio.inputmethod.uninstallchecker;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UninstallCheckerTest {

    @Test
    public void monitoringCreatesTheTargetAndReachesTheNativeLibrary() {
        Application app = RuntimeEnvironment.getApplication();
        // Each call reaches libuc: a missing native method would throw UnsatisfiedLinkError.
        UninstallChecker.beginMonitoring("com.example.monitored");
        // getDir puts "app_" before the name, so the target is app_files/uc_target, as the
        // parent-name check confirms.
        File target = new File(app.getDir("files", Context.MODE_PRIVATE), "uc_target");
        assertTrue(target.isFile());
        assertTrue(target.getParentFile().getName().equals("app_files"));

        // Ends the monitoring started above, once the file checks are done.
        UninstallChecker.stopSelfMonitoring();
    }
}
