/*
 * Stand-in for the lighting SDK's bridge resource cache: it holds only the bridge configuration.
 */
package com.philips.lighting.model;

public class PHBridgeResourcesCache {
    private final PHBridgeConfiguration bridgeConfiguration;

    public PHBridgeResourcesCache(PHBridgeConfiguration bridgeConfiguration) {
        this.bridgeConfiguration = bridgeConfiguration;
    }

    public PHBridgeConfiguration getBridgeConfiguration() {
        return bridgeConfiguration;
    }
}
