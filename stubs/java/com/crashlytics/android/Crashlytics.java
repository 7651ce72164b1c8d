/*
 * Stand-in for the crash reporter kit (served by no registry): exceptions go to the local log.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    /**
     * Only logs locally; Crashlytics itself records it as a non-fatal report.
     */
    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logged exception", throwable);
    }
}
