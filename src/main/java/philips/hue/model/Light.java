/*
 * Models one light as a Gson-readable, Parcelable bundle of identifier, name, model id, software
 * version, state, type and point symbol. toList takes a map keyed by identifier and moves each key
 * into its light, so the resulting list still carries the keys. Between Android components the
 * light travels as a Parcel whose field order writeToParcel and the Parcel constructor share;
 * pointSymbol is not part of that form, so a light read back from a Parcel has a null pointSymbol.
 * hasChanged is a narrower test than equals, looking only at name and state.
 */
package philips.hue.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Light implements Parcelable {
    public static final Creator<Light> CREATOR = new Creator<Light>() {
        public Light createFromParcel(Parcel parcel) {
            return new Light(parcel);
        }

        public Light[] newArray(int size) {
            return new Light[size];
        }
    };

    private String identifier;

    private String name;

    private String modelid;

    private PointSymbol pointSymbol;

    private String swversion;

    private LightState state;

    private LightType type;

    public Light() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reading one out of turn would
     * shift every later value.
     */
    protected Light(Parcel parcel) {
        this.identifier = parcel.readString();
        this.name = parcel.readString();
        this.modelid = parcel.readString();
        this.swversion = parcel.readString();
        this.state = parcel.readParcelable(LightState.class.getClassLoader());
        // The type travels as its ordinal, so this depends on the order LightType declares its
        // constants. A negative int is a type the model does not know (null); an int past 3
        // throws ArrayIndexOutOfBoundsException.
        int typeOrdinal = parcel.readInt();
        this.type = typeOrdinal < 0 ? null : LightType.values()[typeOrdinal];
    }

    /**
     * Copies each map key into its light's identifier, changing the lights held by the map itself,
     * and returns them in the map's iteration order. For {"3": lightA} the result is [lightA] with
     * identifier "3"; an empty map gives an empty list, and a null value throws
     * NullPointerException.
     */
    public static List<Light> toList(Map<String, Light> map) {
        ArrayList<Light> list = new ArrayList();
        for (Map.Entry<String, Light> entry : map.entrySet()) {
            Light value = entry.getValue();
            value.setIdentifier(entry.getKey());
            list.add(value);
        }
        return list;
    }

    protected boolean canEqual(Object other) {
        return other instanceof Light;
    }

    public int describeContents() {
        return 0;
    }

    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof Light)) return false;
        Light other = (Light) o;
        // The other side's canEqual runs so that a subclass narrowing it keeps equals symmetric.
        if (!other.canEqual(this)) return false;
        String this$identifier = this.getIdentifier();
        String other$identifier = other.getIdentifier();
        if (this$identifier == null ? other$identifier != null : !this$identifier.equals(other$identifier)) return false;
        LightState this$state = this.getState();
        LightState other$state = other.getState();
        if (this$state == null ? other$state != null : !this$state.equals(other$state)) return false;
        LightType this$type = this.getType();
        LightType other$type = other.getType();
        if (this$type == null ? other$type != null : !this$type.equals(other$type)) return false;
        String this$name = this.getName();
        String other$name = other.getName();
        if (this$name == null ? other$name != null : !this$name.equals(other$name)) return false;
        String this$modelid = this.getModelid();
        String other$modelid = other.getModelid();
        if (this$modelid == null ? other$modelid != null : !this$modelid.equals(other$modelid)) return false;
        String this$swversion = this.getSwversion();
        String other$swversion = other.getSwversion();
        if (this$swversion == null ? other$swversion != null : !this$swversion.equals(other$swversion)) return false;
        PointSymbol this$pointSymbol = this.getPointSymbol();
        Object other$pointSymbol = other.getPointSymbol();
        // pointSymbol is the last field compared, so its outcome is the result: null matches only
        // null.
        if (this$pointSymbol == null) {
            if (other$pointSymbol == null) return true;
        } else if (this$pointSymbol.equals(other$pointSymbol)) return true;
        return false;
    }

    public String getIdentifier() {
        return this.identifier;
    }

    public String getModelid() {
        return this.modelid;
    }

    public String getName() {
        return this.name;
    }

    public PointSymbol getPointSymbol() {
        return this.pointSymbol;
    }

    public LightState getState() {
        return this.state;
    }

    public String getSwversion() {
        return this.swversion;
    }

    public LightType getType() {
        return this.type;
    }

    /**
     * Looks only at name and state; differences in identifier, type, model id, software version or
     * point symbol are ignored. A null name or state on this light throws NullPointerException,
     * while a null name on the other light counts as changed. The state comparison is left to
     * LightState.hasChanged.
     */
    public boolean hasChanged(Light other) {
        if (!this.name.equals(other.getName())) return true;
        LightState otherState = other.getState();
        if (this.state.hasChanged(otherState)) return true;
        return false;
    }

    /**
     * Hashes the same seven fields equals compares, so equal lights hash alike; each null field
     * adds 43, each step multiplies by 59, and int overflow simply wraps.
     */
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        String $identifier = this.getIdentifier();
        result = result * PRIME + ($identifier == null ? 43 : $identifier.hashCode());
        LightState $state = this.getState();
        result = result * PRIME + ($state == null ? 43 : $state.hashCode());
        LightType $type = this.getType();
        result = result * PRIME + ($type == null ? 43 : $type.hashCode());
        String $name = this.getName();
        result = result * PRIME + ($name == null ? 43 : $name.hashCode());
        String $modelid = this.getModelid();
        result = result * PRIME + ($modelid == null ? 43 : $modelid.hashCode());
        String $swversion = this.getSwversion();
        result = result * PRIME + ($swversion == null ? 43 : $swversion.hashCode());
        PointSymbol $pointSymbol = this.getPointSymbol();
        result = result * PRIME + ($pointSymbol == null ? 43 : $pointSymbol.hashCode());
        return result;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setModelid(String modelid) {
        this.modelid = modelid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPointSymbol(PointSymbol pointSymbol) {
        this.pointSymbol = pointSymbol;
    }

    public void setState(LightState state) {
        this.state = state;
    }

    public void setSwversion(String swversion) {
        this.swversion = swversion;
    }

    public void setType(LightType type) {
        this.type = type;
    }

    /**
     * Shows only identifier and state: identifier "1" with no state gives "1 State: null".
     */
    public String toString() {
        String message = this.getIdentifier() + " ";
        if (this.getState() != null) {
            message += "State: " + state.toString();
        } else {
            message += "State: null";
        }
        return message;
    }

    /**
     * Field order here is the contract the Parcel constructor reads against: identifier, name,
     * modelid, swversion, state, then type.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.identifier);
        parcel.writeString(this.name);
        parcel.writeString(this.modelid);
        parcel.writeString(this.swversion);
        parcel.writeParcelable(this.state, flags);
        // A type the model does not know is null and travels as -1.
        parcel.writeInt(this.type == null ? -1 : this.type.ordinal());
    }

    /**
     * Gson maps each constant to and from its quoted type text, while the Parcel form uses the
     * ordinal, 0 for EXTENDED_COLOR_LIGHT through 3 for DIMMABLE_LIGHT.
     */
    public static enum LightType {
        @SerializedName("Extended color light") EXTENDED_COLOR_LIGHT,
        @SerializedName("Color temperature light")COLOR_TEMPERATURE_LIGHT,
        @SerializedName("Color light")COLOR_LIGHT,
        @SerializedName("Dimmable light")DIMMABLE_LIGHT;

        private LightType() {
        }
    }
}
