/*
 * Holds a bridge's configuration as Gson reads it from JSON. @SerializedName maps the bridge's
 * keys, such as "apiversion" or "modelid", onto Java field names, and maps model codes onto
 * BridgeModel constants. Two instances are equal when all seven fields match null-safely. hashCode
 * mixes the same fields in the same order, so equal objects hash alike. canEqual lets a subclass
 * opt out of equality with this class.
 */
package philips.hue.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class BridgeConfiguration {

    @SerializedName("UTC")
    Date utcTime;
    String timezone;
    @SerializedName("apiversion")
    String apiVersion;
    @SerializedName("bridgeid")
    String bridgeId;
    @SerializedName("ipaddress")
    String ipAddress;
    String mac;
    @SerializedName("modelid")
    BridgeModel modelId;

    /**
     * A subclass can override this to refuse equality with plain BridgeConfiguration instances;
     * equals calls it on the other object to keep the relation symmetric.
     */
    protected boolean canEqual(Object other) {
        return other instanceof BridgeConfiguration;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof BridgeConfiguration)) return false;
        BridgeConfiguration other = (BridgeConfiguration) o;
        // Asks the other object rather than this one, so if either side is a subclass that
        // overrides canEqual, the comparison fails in both directions.
        if (!other.canEqual(this)) return false;
        Date this$utcTime = this.getUtcTime();
        Date other$utcTime = other.getUtcTime();
        // Each field check is null-safe: two nulls match, while null against a value does not. The
        // first mismatch returns false without checking the rest.
        if (this$utcTime == null ? other$utcTime != null : !this$utcTime.equals(other$utcTime))
            return false;
        String this$timezone = this.getTimezone();
        String other$timezone = other.getTimezone();
        if (this$timezone == null ? other$timezone != null : !this$timezone.equals(other$timezone))
            return false;
        String this$apiVersion = this.getApiVersion();
        String other$apiVersion = other.getApiVersion();
        if (this$apiVersion == null ? other$apiVersion != null : !this$apiVersion.equals(other$apiVersion))
            return false;
        String this$bridgeId = this.getBridgeId();
        String other$bridgeId = other.getBridgeId();
        if (this$bridgeId == null ? other$bridgeId != null : !this$bridgeId.equals(other$bridgeId))
            return false;
        String this$ipAddress = this.getIpAddress();
        String other$ipAddress = other.getIpAddress();
        if (this$ipAddress == null ? other$ipAddress != null : !this$ipAddress.equals(other$ipAddress))
            return false;
        String this$mac = this.getMac();
        String other$mac = other.getMac();
        if (this$mac == null ? other$mac != null : !this$mac.equals(other$mac))
            return false;
        BridgeModel this$modelId = this.getModelId();
        BridgeModel other$modelId = other.getModelId();
        // Enum constants are singletons, so equals here is the same as an identity check.
        if (this$modelId == null ? other$modelId != null : !this$modelId.equals(other$modelId))
            return false;
        return true;
    }

    public String getApiVersion() {
        return this.apiVersion;
    }

    public String getBridgeId() {
        return this.bridgeId;
    }

    public String getIpAddress() {
        return this.ipAddress;
    }

    public String getMac() {
        return this.mac;
    }

    public BridgeModel getModelId() {
        return this.modelId;
    }

    public String getTimezone() {
        return this.timezone;
    }

    public Date getUtcTime() {
        return this.utcTime;
    }

    @Override
    public int hashCode() {
        // Each field is folded in as result * 59 + its hash, with 43 standing in for null. The
        // fields are taken in the same order as equals, so objects equal under equals always get
        // the same value.
        final int PRIME = 59;
        int result = 1;
        Date $utcTime = this.getUtcTime();
        result = result * PRIME + ($utcTime == null ? 43 : $utcTime.hashCode());
        String $timezone = this.getTimezone();
        result = result * PRIME + ($timezone == null ? 43 : $timezone.hashCode());
        String $apiVersion = this.getApiVersion();
        result = result * PRIME + ($apiVersion == null ? 43 : $apiVersion.hashCode());
        String $bridgeId = this.getBridgeId();
        result = result * PRIME + ($bridgeId == null ? 43 : $bridgeId.hashCode());
        String $ipAddress = this.getIpAddress();
        result = result * PRIME + ($ipAddress == null ? 43 : $ipAddress.hashCode());
        String $mac = this.getMac();
        result = result * PRIME + ($mac == null ? 43 : $mac.hashCode());
        BridgeModel $modelId = this.getModelId();
        result = result * PRIME + ($modelId == null ? 43 : $modelId.hashCode());
        return result;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public void setBridgeId(String bridgeId) {
        this.bridgeId = bridgeId;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setModelId(BridgeModel modelId) {
        this.modelId = modelId;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setUtcTime(Date utcTime) {
        this.utcTime = utcTime;
    }

    @Override
    public String toString() {
        // Builds the text through the getters in declaration order; a null field prints as "null".
        return "BridgeConfiguration(utcTime=" + this.getUtcTime() + ", timezone=" + this.getTimezone() + ", apiVersion=" + this.getApiVersion() + ", bridgeId=" + this.getBridgeId() + ", ipAddress=" + this.getIpAddress() + ", mac=" + this.getMac() + ", modelId=" + this.getModelId() + ")";
    }

    public static enum BridgeModel {
        @SerializedName("BSB001")
        BRIDGE_GEN1,
        @SerializedName("BSB002")
        BRIDGE_GEN2;
        private BridgeModel(){}
    }

}
