/*
 * Stand-in for the lighting SDK's access point: a bridge's ip (host or host:port), the user name
 * to connect with, its MAC and bridge id. Equal when ip and MAC are equal.
 */
package com.philips.lighting.hue.sdk;

import java.util.Objects;

public class PHAccessPoint {
    private String ipAddress;
    private String username;
    private String macAddress;
    private String bridgeId;

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getBridgeId() {
        return bridgeId;
    }

    public void setBridgeId(String bridgeId) {
        this.bridgeId = bridgeId;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PHAccessPoint)) {
            return false;
        }
        PHAccessPoint other = (PHAccessPoint) o;
        return Objects.equals(ipAddress, other.ipAddress) && Objects.equals(macAddress, other.macAddress);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ipAddress, macAddress);
    }
}
