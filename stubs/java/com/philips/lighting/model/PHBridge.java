/*
 * Stand-in for the lighting SDK's bridge: only its cached configuration.
 */
package com.philips.lighting.model;

public interface PHBridge {
    PHBridgeResourcesCache getResourceCache();
}
