/*
 * Holds the light settings to apply, with boxed nullable fields so an unset value is told apart
 * from false or 0. Two comparisons exist: equals checks every field strictly, while hasChanged
 * checks only brightness, transition time, ct and xy, and lets xy vary by up to one percent. The
 * Parcel constructor and writeToParcel share one field order. colormode goes into the parcel as an
 * ordinal, with NONE written in place of null, so a null colormode comes back as NONE.
 */
package philips.hue.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import philips.hue.model.LightState.ColorMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents the action (the state to be applied) of a Group.
 */
public class LightAction implements Parcelable {

    private Boolean on;
    private String effect;
    private String alert;
    private ColorMode colormode;
    @SerializedName("transitiontime")
    private Integer transitionTime;
    /**
     * Gson reads and writes this under the JSON key "bri"; getBrightness reports null as 0.
     */
    @SerializedName("bri")
    private Integer brightness;
    private Integer ct;
    /**
     * Read as x at index 0 and y at index 1 by getXyAsArray, isBlack and hasXyChanged.
     */
    private List<Float> xy;
    
    public LightAction() {

    }

    protected LightAction(Parcel in) {
        // readValue pairs with writeValue and keeps null, so an unset on flag survives the round
        // trip.
        on = (Boolean) in.readValue(Boolean.class.getClassLoader());
        effect = in.readString();
        alert = in.readString();
        // A null colormode was written as NONE's ordinal, so it reads back as NONE rather than
        // null.
        colormode = ColorMode.values()[in.readInt()];
        transitionTime = (Integer)in.readValue(Integer.class.getClassLoader());
        brightness = (Integer)in.readValue(Integer.class.getClassLoader());
        ct = (Integer)in.readValue(Integer.class.getClassLoader());

        // Always ends up non-null: a null xy written by writeList comes back as an empty list
        // here.
        xy = new ArrayList<>();
        in.readList(xy, Float.class.getClassLoader());
    }

    /**
     * The tolerance comes from this action's values only. For x1 = 0.5 it is 0.005, so x2 = 0.504
     * counts as unchanged and 0.51 as changed. Because of this, a.hasXyChanged(b) can differ from
     * b.hasXyChanged(a).
     */
    private boolean hasXyChanged(LightAction other) {
        boolean result = true;

        // If both lists are null xy values haven't changed
        if (xy == null && other.getXy() == null) {
            result = false;
        }
        //If one list is null but the other is not, then xy values HAVE changed.
        else if ((xy != null && other.getXy() == null) || (xy == null && other.getXy() != null)) {
            result = true;
        }
        // Ok both aren't null, so let's do a comparison
        else {
            Float x1 = xy.get(0), x2 = other.getXy().get(0);
            Float y1 = xy.get(1), y2 = other.getXy().get(1);
            // Each coordinate may differ by up to one percent of this action's value
            float xTolerance = x1 / 100f;
            float yTolerance = y1 / 100f;

            if (Math.abs(x1 - x2) <= xTolerance && Math.abs(y1 - y2) <= yTolerance) {
                result = false;
            } else {
                result = true;
            }
        }
        return result;
    }

    protected boolean canEqual(Object other) {
        return other instanceof LightAction;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof LightAction)) return false;
        LightAction other = (LightAction) o;
        if (!other.canEqual(this)) return false;
        Boolean this$on = this.getOn();
        Boolean other$on = other.getOn();
        if (this$on == null ? other$on != null : !this$on.equals(other$on)) return false;
        String this$alert = this.getAlert();
        String other$alert = other.getAlert();
        if (this$alert == null ? other$alert != null : !this$alert.equals(other$alert))
            return false;
        // Compares the int getters, so a null brightness and a brightness of 0 count as equal;
        // hashCode uses the same getter, so the two stay consistent.
        if (this.getBrightness() != other.getBrightness()) return false;
        String this$effect = this.getEffect();
        String other$effect = other.getEffect();
        if (this$effect == null ? other$effect != null : !this$effect.equals(other$effect))
            return false;
        Integer this$ct = this.getCt();
        Integer other$ct = other.getCt();
        if (this$ct == null ? other$ct != null : !this$ct.equals(other$ct))
            return false;
        ColorMode this$colormode = this.getColormode();
        ColorMode other$colormode = other.getColormode();
        if (this$colormode == null ? other$colormode != null : !this$colormode.equals(other$colormode))
            return false;
        List<Float> this$xy = this.getXy();
        List<Float> other$xy = other.getXy();
        if (this$xy == null ? other$xy != null : !this$xy.equals(other$xy))
            return false;
        Integer this$transitionTime = this.getTransitionTime();
        Integer other$transitionTime = other.getTransitionTime();
        if (this$transitionTime == null ? other$transitionTime != null : !this$transitionTime.equals(other$transitionTime))
            return false;
        return true;
    }

    public String getAlert() {
        return this.alert;
    }

    public int getBrightness() {
        return this.brightness == null ? 0 : this.brightness;
    }

    public ColorMode getColormode() {
        return this.colormode;
    }

    public Integer getCt() {
        return this.ct;
    }

    public String getEffect() {
        return this.effect;
    }

    public Boolean getOn() {
        return this.on;
    }

    public Integer getTransitionTime() {
        return this.transitionTime;
    }

    public List<Float> getXy() {
        return this.xy;
    }

    /**
     * Null or empty xy gives null; otherwise the first two entries are copied into a new
     * two-element array.
     */
    public float[] getXyAsArray() {
        if (this.xy == null || this.xy.isEmpty()) {
            return null;
        }

        float[] xyArray = new float[2];
        xyArray[0] = this.xy.get(0);
        xyArray[1] = this.xy.get(1);

        return xyArray;
    }

    /**
     * Checks if two Actions have changed. Comparison is done in a loose manner for the xy values.
     * @param other the action to compare with.
     * @return if the two actions are considered to be different.
     */
    public boolean hasChanged(LightAction other) {
        // Brightness goes through getBrightness, so null against 0 is no change. transitionTime
        // and ct count as changed when both are set and differ, or when exactly one is set. on,
        // effect, alert and colormode are not compared at all.
        return getBrightness() != other.getBrightness()
                || (transitionTime != null && other.getTransitionTime() != null && !transitionTime.equals(other.getTransitionTime()))
                || ((transitionTime != null && other.getTransitionTime() == null) || (transitionTime == null && other.getTransitionTime() != null))
                || (ct != null && other.getCt() != null && !ct.equals(other.getCt()))
                || ((ct != null && other.getCt() == null) || (ct == null && other.getCt() != null))
                || hasXyChanged(other);
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        Boolean $on = this.getOn();
        result = result * PRIME + ($on == null ? 43 : $on.hashCode());
        String $alert = this.getAlert();
        result = result * PRIME + ($alert == null ? 43 : $alert.hashCode());
        result = result * PRIME + this.getBrightness();
        String $effect = this.getEffect();
        result = result * PRIME + ($effect == null ? 43 : $effect.hashCode());
        Integer $ct = this.getCt();
        result = result * PRIME + ($ct == null ? 43 : $ct.hashCode());
        ColorMode $colormode = this.getColormode();
        result = result * PRIME + ($colormode == null ? 43 : $colormode.hashCode());
        List<Float> $xy = this.getXy();
        result = result * PRIME + ($xy == null ? 43 : $xy.hashCode());
        Integer $transitionTime = this.getTransitionTime();
        result = result * PRIME + ($transitionTime == null ? 43 : $transitionTime.hashCode());
        return result;
    }

    /**
     * Checks whether this LightAction is black, i.e. both xy coordinates are zero.
     * @return if the light has a black tone.
     */
    public boolean isBlack() {
        // Needs at least two entries and compares both with exact float equality against zero.
        return getXy() != null && getXy().size() > 1 && getXy().get(0) == 0.f && getXy().get(1) == 0.f;
    }

    public void setAlert(String alert) {
        this.alert = alert;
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

    public void setEffect(String effect) {
        this.effect = effect;
    }

    public void setOn(Boolean on) {
        this.on = on;
    }

    public void setTransitionTime(Integer transitionTime) {
        this.transitionTime = transitionTime;
    }

    public void setXy(List<Float> xy) {
        this.xy = xy;
    }

    @Override
    public String toString() {
        return "Action(on=" + this.getOn() + ", alert=" + this.getAlert() + ", brightness=" + this.getBrightness() + ", effect=" + this.getEffect() + ", ct=" + this.getCt() + ", colormode=" + this.getColormode() + ", xy=" + this.getXy() + ", transitionTime=" + this.getTransitionTime() + ")";
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Field order must match the Parcel constructor. An unset on flag stays unset.
        parcel.writeValue(on);
        parcel.writeString(effect);
        parcel.writeString(alert);
        // Falls back to NONE's ordinal because the Parcel constructor indexes ColorMode.values()
        // without a null check.
        if (colormode != null) {
            parcel.writeInt(colormode.ordinal());
        } else {
            parcel.writeInt(ColorMode.NONE.ordinal());
        }
        parcel.writeValue(transitionTime);
        parcel.writeValue(brightness);
        parcel.writeValue(ct);
        // xy is written last, matching the readList call that ends the Parcel constructor.
        parcel.writeList(xy);
    }

    public static final Creator<LightAction> CREATOR = new Creator<LightAction>() {
        @Override
        public LightAction createFromParcel(Parcel parcel) {
            return new LightAction(parcel);
        }

        @Override
        public LightAction[] newArray(int size) {
            return new LightAction[size];
        }
    };
}
