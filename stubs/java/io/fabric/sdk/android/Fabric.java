/*
 * Stand-in for the crash-reporting framework's entry point (served by no registry): it starts
 * nothing; the kits log locally.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public final class Fabric {
    private Fabric() {
    }

    public static void with(Context context, Object... kits) {
        Log.i("Fabric", "crash reporting stand-in: " + kits.length + " kit(s), reports stay in the local log");
    }
}
