/*
 * Stand-in for the lighting SDK's heartbeat manager. The stand-in SDK runs no heartbeats (the app
 * polls the bridge itself), so there is nothing to disable.
 */
package com.philips.lighting.hue.sdk.heartbeat;

import com.philips.lighting.model.PHBridge;

public class PHHeartbeatManager {
    public void disableSchedulesHeartbeat(PHBridge bridge) {
    }
}
