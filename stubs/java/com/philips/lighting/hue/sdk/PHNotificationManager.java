/*
 * Stand-in for the lighting SDK's notification manager: holds the SDK listeners and hands each
 * callback to them on the main looper.
 */
package com.philips.lighting.hue.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class PHNotificationManager {
    private final CopyOnWriteArrayList<PHSDKListener> listeners = new CopyOnWriteArrayList<>();

    public void registerSDKListener(PHSDKListener listener) {
        listeners.addIfAbsent(listener);
    }

    void notifyListeners(final Consumer<PHSDKListener> callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (PHSDKListener listener : listeners) {
                callback.accept(listener);
            }
        });
    }
}
