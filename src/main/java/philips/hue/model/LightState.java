/*
 * Holds the state of one light as read from or sent to JSON through Gson, and carries it between
 * Android components as a Parcelable. Most fields are boxed so a missing value stays null; getOn
 * and getReachable report null as false, and getXy reports any list not of exactly two entries as
 * null. equals and hashCode go through those getters, while hasChanged mixes raw fields and
 * getters and lets xy drift within a tolerance. The parcel constructor must read fields in the
 * same order writeToParcel writes them.
 */
package philips.hue.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class LightState implements Parcelable, Cloneable {

    public static final Creator<LightState> CREATOR = new Creator<LightState>() {
        @Override
        public LightState createFromParcel(Parcel source) {
            return new LightState(source);
        }

        @Override
        public LightState[] newArray(int size) {
            return new LightState[size];
        }
    };
    private Boolean on;
    /**
     * Gson maps the JSON key bri to this field.
     */
    @SerializedName("bri")
    private Integer brightness;
    private List<Float> xy;
    private Integer ct;
    /**
     * Defaults to NONE; it is parceled as its ordinal, so reordering the ColorMode constants
     * changes what earlier parcels decode to.
     */
    private ColorMode colormode = ColorMode.NONE;
    private Integer transitiontime;
    private Boolean reachable;

    public LightState() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; transitiontime and ct use
     * readValue so null survives, while on, brightness and reachable come back as plain values.
     */
    protected LightState(Parcel in) {
        this.on = in.readInt() == 1;
        this.colormode = ColorMode.values()[in.readInt()];
        this.transitiontime = (Integer) in.readValue(Integer.class.getClassLoader());
        this.brightness = in.readInt();
        this.ct = (Integer) in.readValue(Integer.class.getClassLoader());
        this.reachable = in.readInt() == 1;
        // readList fills an existing list, so the list is created first; an empty parceled list
        // becomes an empty list, which getXy then reports as null.
        this.xy = new ArrayList<>();
        in.readList(this.xy, Float.class.getClassLoader());
    }

    // xy values within 1% of this state's own values count as unchanged
    private boolean hasXyChanged(LightState compare) {
        // Both missing means no change; exactly one missing means a change.
        if (getXy() == null && compare.getXy() == null) {
            return false;
        } else if (getXy() != null && compare.getXy() == null
                || getXy() == null && compare.getXy() != null) {
            return true;
        } else {
            // getXy being non-null here means the field holds exactly two entries.
            Float x = xy.get(0);
            Float y = xy.get(1);

            Float compareX = compare.getXy().get(0);
            Float compareY = compare.getXy().get(1);

            // The tolerance is 1% of this state's value, so it is not symmetric: x of 0.5 gives
            // 0.005, so a compared x of 0.504 is unchanged but 0.506 is changed, and x and y must
            // both stay within tolerance.
            float adjustedX = x / 100;
            float adjustedY = y / 100;

            return !((Math.abs(x - compareX) <= adjustedX)
                    && (Math.abs(y - compareY) <= adjustedY));
        }
    }

    /**
     * Lets a subclass refuse equality with a LightState; equals asks the other object, which keeps
     * the comparison symmetric.
     */
    protected boolean canEqual(Object other) {
        return other instanceof LightState;
    }

    /**
     * Object.clone copies fields shallowly, so the clone shares this state's xy list.
     */
    @Override
    public LightState clone() throws CloneNotSupportedException {
        return (LightState) super.clone();
    }

    /**
     * Compares through the getters, so a null on equals false and a malformed xy list equals null.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof LightState)) return false;
        LightState other = (LightState) o;
        if (!other.canEqual(this)) return false;
        Boolean this$on = this.getOn();
        Boolean other$on = other.getOn();
        if (this$on == null ? other$on != null : !this$on.equals(other$on)) return false;
        Integer this$brightness = this.getBrightness();
        Integer other$brightness = other.getBrightness();
        if (this$brightness == null ? other$brightness != null : !this$brightness.equals(other$brightness))
            return false;
        Integer this$ct = this.getCt();
        Integer other$ct = other.getCt();
        if (this$ct == null ? other$ct != null : !this$ct.equals(other$ct)) return false;
        ColorMode this$colormode = this.getColormode();
        ColorMode other$colormode = other.getColormode();
        if (this$colormode == null ? other$colormode != null : !this$colormode.equals(other$colormode))
            return false;
        List<Float> this$xy = this.getXy();
        List<Float> other$xy = other.getXy();
        if (this$xy == null ? other$xy != null : !this$xy.equals(other$xy)) return false;
        Integer this$transitiontime = this.getTransitiontime();
        Integer other$transitiontime = other.getTransitiontime();
        if (this$transitiontime == null ? other$transitiontime != null : !this$transitiontime.equals(other$transitiontime))
            return false;
        Boolean this$reachable = this.getReachable();
        Boolean other$reachable = other.getReachable();
        if (this$reachable == null ? other$reachable != null : !this$reachable.equals(other$reachable))
            return false;
        return true;
    }

    public Integer getBrightness() {
        return this.brightness;
    }

    public ColorMode getColormode() {
        return this.colormode;
    }

    public Integer getCt() {
        return this.ct;
    }

    /**
     * Null reads as false, so callers never get null from this getter.
     */
    public Boolean getOn() {
        return on == null ? false : on;
    }

    public Boolean getReachable() {
        return this.reachable == null ? false : this.reachable;
    }

    public Integer getTransitiontime() {
        return this.transitiontime;
    }

    public List<Float> getXy() {
        // Only a two-entry list counts as a colour point; [0.3] or an empty list returns null.
        return xy == null || xy.size() == 2 ? xy : null;
    }

    public float[] getXyAsArray() {
        if (getXy() == null) {
            return null;
        }
        // Reads the field directly once the getter has confirmed it has two entries.
        return new float[]{xy.get(0), xy.get(1)};
    }

    /**
     * on, brightness, transitiontime, reachable and ct count as changed when their values differ
     * or exactly one side is null; colormode is not compared, and xy uses the tolerance check.
     */
    public boolean hasChanged(LightState compare) {
        return (on != null && compare.getOn() != null && on != compare.getOn())
                || (on != null && compare.getOn() == null)
                || (on == null && compare.getOn() != null)
                || (brightness != null && compare.getBrightness() != null && !(brightness.equals(compare.getBrightness())))
                || (brightness != null && compare.getBrightness() == null)
                || (brightness == null && compare.getBrightness() != null)
                || (transitiontime != null && compare.getTransitiontime() != null && !(transitiontime.equals(compare.getTransitiontime())))
                || (transitiontime != null && compare.getTransitiontime() == null)
                || (transitiontime == null && compare.getTransitiontime() != null)
                || (getReachable() != null && compare.getReachable() != null && !(getReachable().equals(compare.getReachable())))
                || (getReachable() != null && compare.getReachable() == null)
                || (getReachable() == null && compare.getReachable() != null)
                || (ct != null && compare.getCt() != null && !(ct.equals(compare.getCt())))
                || (ct != null && compare.getCt() == null)
                || (ct == null && compare.getCt() != null)
                ||
                hasXyChanged(compare);
    }

    /**
     * Built from the same getters as equals, with 59 as multiplier and 43 for null, so equal
     * states hash alike.
     */
    @Override
    public int hashCode() {
        int result = 1;
        Boolean $on = this.getOn();
        result = result * 59 + ($on == null ? 43 : $on.hashCode());
        Integer $brightness = this.getBrightness();
        result = result * 59 + ($brightness == null ? 43 : $brightness.hashCode());
        Integer $ct = this.getCt();
        result = result * 59 + ($ct == null ? 43 : $ct.hashCode());
        ColorMode $colormode = this.getColormode();
        result = result * 59 + ($colormode == null ? 43 : $colormode.hashCode());
        List<Float> $xy = this.getXy();
        result = result * 59 + ($xy == null ? 43 : $xy.hashCode());
        Integer $transitiontime = this.getTransitiontime();
        result = result * 59 + ($transitiontime == null ? 43 : $transitiontime.hashCode());
        Boolean $reachable = this.getReachable();
        result = result * 59 + ($reachable == null ? 43 : $reachable.hashCode());
        return result;
    }

    public void setBrightness(Integer brightness) {
        this.brightness = brightness;
    }

    public void setColormode(ColorMode colormode) {
        this.colormode = colormode;
    }

    public void setCt(Integer ct) {
        this.ct = ct;
    }

    public void setOn(Boolean on) {
        this.on = on;
    }

    public void setReachable(Boolean reachable) {
        this.reachable = reachable;
    }

    public void setTransitiontime(Integer transitiontime) {
        this.transitiontime = transitiontime;
    }

    public void setXy(List<Float> xy) {
        this.xy = xy;
    }

    @Override
    public String toString() {
        String stateStr = "on: " + getOn() + " ";
        stateStr += "Brightness: " + getBrightness() + " ";
        if (getXy() != null) {
            stateStr += "xy: " + String.valueOf(getXy().get(0)) + " " + String.valueOf(getXy().get(1));
        } else {
            stateStr += "xy: null";
        }
        stateStr += " ct:" + getCt();
        stateStr += " transitionTime: " + getTransitiontime();
        stateStr += " reachable: " + getReachable();

        return stateStr;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the Parcel constructor; on and reachable are stored as 1 or 0,
     * colormode as its ordinal.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.on ? 1 : 0);
        dest.writeInt(this.colormode.ordinal());
        dest.writeValue(this.transitiontime);
        dest.writeInt(this.brightness);
        dest.writeValue(this.ct);
        dest.writeInt(this.reachable ? 1 : 0);
        dest.writeList(this.xy);
    }

    /**
     * Gson writes and reads XY, CT and HS as xy, ct and hs; NONE uses its constant name.
     */
    public enum ColorMode {
        @SerializedName("xy")
        XY,
        @SerializedName("ct")
        CT,
        @SerializedName("hs")
        HS,
        NONE
    }
}
