/*
 * Holds two on/off flags for a group, allOn and anyOn, and carries them between Android components
 * as a Parcelable. writeToParcel writes allOn then anyOn as one byte each, and the Parcel
 * constructor reads them back in that same order, so the two must change together. equals and
 * hashCode compare both flags.
 */
package philips.hue.model;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupState implements Parcelable {
    public static final Creator<GroupState> CREATOR = new Creator<GroupState>() {
        public GroupState createFromParcel(Parcel parcel) {
            return new GroupState(parcel);
        }

        public GroupState[] newArray(int size) {
            return new GroupState[size];
        }
    };

    private boolean allOn;

    private boolean anyOn;

    public GroupState() {
    }

    protected GroupState(Parcel parcel) {
        // Any nonzero byte reads as true; writeToParcel only ever writes 1 or 0.
        this.allOn = parcel.readByte() != 0;
        this.anyOn = parcel.readByte() != 0;
    }

    protected boolean canEqual(Object object) {
        return object instanceof GroupState;
    }

    public int describeContents() {
        return 0;
    }

    public boolean equals(Object object) {
        if (object == this) return true;
        if (!(object instanceof GroupState)) return false;
        GroupState o = (GroupState) object;
        // Asking the other object's canEqual lets a subclass that overrides it decline equality
        // with a plain GroupState, which keeps equals symmetric.
        if (!o.canEqual(this)) return false;
        if (this.isAllOn() != o.isAllOn()) return false;
        if (this.isAnyOn() != o.isAnyOn()) return false;
        return true;
    }

    public int hashCode() {
        // For allOn true and anyOn false: 79, plus 59 is 138, times 59 is 8142, plus 97 gives
        // 8239.
        int result = isAllOn() ? 79 : 97;
        result += 59;
        return result * 59 + (isAnyOn() ? 79 : 97);
    }

    public boolean isAllOn() {
        return this.allOn;
    }

    public boolean isAnyOn() {
        return this.anyOn;
    }

    public void setAllOn(boolean allOn) {
        this.allOn = allOn;
    }

    public void setAnyOn(boolean anyOn) {
        this.anyOn = anyOn;
    }

    public String toString() {
        return "GroupState(allOn=" + isAllOn() + ", anyOn=" + isAnyOn() + ")";
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeByte((byte) (allOn ? 1 : 0));
        parcel.writeByte((byte) (anyOn ? 1 : 0));
    }

}
