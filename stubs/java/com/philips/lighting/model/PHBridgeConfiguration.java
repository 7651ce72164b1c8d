/*
 * Stand-in for the lighting SDK's bridge configuration: ip (host or host:port), user name, MAC and
 * model id of a connected bridge.
 */
package com.philips.lighting.model;

public class PHBridgeConfiguration {
    private String ipAddress;
    private String userName;
    private final String macAddress;
    private final String modelId;

    public PHBridgeConfiguration(String ipAddress, String userName, String macAddress, String modelId) {
        this.ipAddress = ipAddress;
        this.userName = userName;
        this.macAddress = macAddress;
        this.modelId = modelId;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getModelId() {
        return modelId;
    }
}
