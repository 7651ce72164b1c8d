/*
 * Stand-in for the lighting SDK's listener. Every callback arrives on the main looper. The
 * stand-in SDK never calls onCacheUpdated, onConnectionLost, onConnectionResumed or
 * onParsingErrors (it runs no heartbeat).
 */
package com.philips.lighting.hue.sdk;

import com.philips.lighting.model.PHBridge;
import com.philips.lighting.model.PHHueParsingError;

import java.util.List;

public interface PHSDKListener {
    void onAccessPointsFound(List<PHAccessPoint> accessPoints);

    void onAuthenticationRequired(PHAccessPoint accessPoint);

    void onBridgeConnected(PHBridge bridge, String username);

    void onCacheUpdated(List<Integer> notifications, PHBridge bridge);

    void onConnectionLost(PHAccessPoint accessPoint);

    void onConnectionResumed(PHBridge bridge);

    void onError(int code, String message);

    void onParsingErrors(List<PHHueParsingError> parsingErrors);
}
