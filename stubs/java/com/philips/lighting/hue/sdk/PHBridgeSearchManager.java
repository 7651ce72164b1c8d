/*
 * Stand-in for the lighting SDK's bridge search. Instead of searching the network it probes
 * (GET /api/config) each address named by system property "hue.bridges", else environment
 * variable "HUE_BRIDGES": comma-separated host:port. Found -> onAccessPointsFound, none ->
 * onError(1157, ..). Every form of search does the same probe.
 */
package com.philips.lighting.hue.sdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PHBridgeSearchManager {
    private final PHHueSDK sdk;

    PHBridgeSearchManager(PHHueSDK sdk) {
        this.sdk = sdk;
    }

    public void search(boolean upnp, boolean portal) {
        search(upnp, portal, false);
    }

    public void search(boolean upnp, boolean portal, boolean ipScan) {
        String setting = System.getProperty("hue.bridges", System.getenv("HUE_BRIDGES"));
        sdk.runInBackground(() -> {
            final List<PHAccessPoint> found = new ArrayList<>();
            for (String ip : setting == null ? new String[0] : setting.split(",")) {
                if (ip.trim().isEmpty()) {
                    continue;
                }
                try {
                    JSONObject config = new JSONObject(PHHueSDK.http(ip.trim(), "GET", "/api/config", null));
                    PHAccessPoint accessPoint = new PHAccessPoint();
                    accessPoint.setIpAddress(ip.trim());
                    accessPoint.setMacAddress(config.optString("mac", null));
                    accessPoint.setBridgeId(config.optString("bridgeid", null));
                    found.add(accessPoint);
                } catch (IOException | JSONException e) {
                    // no bridge answers there
                }
            }
            if (found.isEmpty()) {
                sdk.getNotificationManager().notifyListeners(listener -> listener.onError(1157, "No bridge found"));
            } else {
                sdk.getNotificationManager().notifyListeners(listener -> listener.onAccessPointsFound(found));
            }
        });
    }
}
