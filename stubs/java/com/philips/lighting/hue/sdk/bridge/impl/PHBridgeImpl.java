/*
 * Stand-in for the lighting SDK's bridge implementation: a bridge with its configuration, and a
 * delegator through which the bridge's ip can be changed.
 */
package com.philips.lighting.hue.sdk.bridge.impl;

import com.philips.lighting.model.PHBridge;
import com.philips.lighting.model.PHBridgeConfiguration;
import com.philips.lighting.model.PHBridgeResourcesCache;

public class PHBridgeImpl implements PHBridge {
    private final PHBridgeResourcesCache resourceCache;
    private final BridgeDelegator bridgeDelegator = new BridgeDelegator();

    public PHBridgeImpl(PHBridgeConfiguration configuration) {
        resourceCache = new PHBridgeResourcesCache(configuration);
    }

    @Override
    public PHBridgeResourcesCache getResourceCache() {
        return resourceCache;
    }

    public BridgeDelegator getBridgeDelegator() {
        return bridgeDelegator;
    }

    public class BridgeDelegator {
        public void onIPAddressChanged(String ipAddress) {
            resourceCache.getBridgeConfiguration().setIpAddress(ipAddress);
        }
    }
}
