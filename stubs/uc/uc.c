/*
 * Stand-in for the app's native uninstall monitor, libuc: the three JNI methods of
 * com.tormerio.inputmethod.uninstallchecker.UninstallChecker. The real library watches the
 * monitored package's files from a native process and reacts when the app is uninstalled; no
 * app can be uninstalled on this machine, so this one watches nothing and only lets the calls
 * return. The build compiles it with gcc into target/native/libuc.so.
 */
#include <jni.h>

JNIEXPORT void JNICALL
Java_com_tormerio_inputmethod_uninstallchecker_UninstallChecker_startMonitoring(
        JNIEnv *env, jclass clazz, jstring package_name, jstring monitored_pkg) {
}

JNIEXPORT void JNICALL
Java_com_tormerio_inputmethod_uninstallchecker_UninstallChecker_stopMonitoring(
        JNIEnv *env, jclass clazz, jstring package_name) {
}

JNIEXPORT void JNICALL
Java_com_tormerio_inputmethod_uninstallchecker_UninstallChecker_stopAllSelf(
        JNIEnv *env, jclass clazz, jstring package_name) {
}
