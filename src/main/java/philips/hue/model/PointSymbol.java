/*
 * Holds eight optional text slots that Gson fills from the JSON keys "1" through "8", one field
 * per key. Nothing here parses or checks the values; they are only stored, compared, hashed and
 * printed. equals, hashCode and toString each walk the eight slots in order, treating null as a
 * value of its own. Unlike Light, which holds one, it is not Parcelable.
 */
package philips.hue.model;

import com.google.gson.annotations.SerializedName;

public class PointSymbol {

    /**
     * Gson fills each field from the JSON key in its annotation, "1" into value1 through "8" into
     * value8; a missing key leaves the field null.
     */
    @SerializedName("1")
    private String value1;

    @SerializedName("2")
    private String value2;

    @SerializedName("3")
    private String value3;

    @SerializedName("4")
    private String value4;

    @SerializedName("5")
    private String value5;

    @SerializedName("6")
    private String value6;

    @SerializedName("7")
    private String value7;

    @SerializedName("8")
    private String value8;

    /**
     * Leaves all eight slots null until Gson or the setters fill them.
     */
    public PointSymbol() {
    }

    protected boolean canEqual(Object other) {
        return other instanceof PointSymbol;
    }

    /**
     * Compares slot by slot from value1 to value8 and returns false at the first difference; two
     * nulls count as equal.
     */
    public boolean equals(Object object) {
        if (object == this) return true;
        if (!(object instanceof PointSymbol)) return false;
        PointSymbol other = (PointSymbol) object;
        // The other side's canEqual runs so that a subclass narrowing it keeps equals symmetric.
        if (!other.canEqual(this)) return false;
        if (this.getValue1() == null ? other.getValue1() != null : !this.getValue1().equals(other.getValue1())) return false;
        if (this.getValue2() == null ? other.getValue2() != null : !this.getValue2().equals(other.getValue2())) return false;
        if (this.getValue3() == null ? other.getValue3() != null : !this.getValue3().equals(other.getValue3())) return false;
        if (this.getValue4() == null ? other.getValue4() != null : !this.getValue4().equals(other.getValue4())) return false;
        if (this.getValue5() == null ? other.getValue5() != null : !this.getValue5().equals(other.getValue5())) return false;
        if (this.getValue6() == null ? other.getValue6() != null : !this.getValue6().equals(other.getValue6())) return false;
        if (this.getValue7() == null ? other.getValue7() != null : !this.getValue7().equals(other.getValue7())) return false;
        if (this.getValue8() == null ? other.getValue8() != null : !this.getValue8().equals(other.getValue8())) return false;
        return true;
    }

    public String getValue1() {
        return this.value1;
    }

    public String getValue2() {
        return this.value2;
    }

    public String getValue3() {
        return this.value3;
    }

    public String getValue4() {
        return this.value4;
    }

    public String getValue5() {
        return this.value5;
    }

    public String getValue6() {
        return this.value6;
    }

    public String getValue7() {
        return this.value7;
    }

    public String getValue8() {
        return this.value8;
    }

    /**
     * Folds all eight slots into one int, adding 43 for a null slot and multiplying by 59 at each
     * step. With value1 null the first step gives 1*59+43 = 102; a null value2 then gives
     * 102*59+43 = 6061, and so on through value8.
     */
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        String $value1 = this.getValue1();
        result = result * PRIME + ($value1 == null ? 43 : $value1.hashCode());
        String $value2 = this.getValue2();
        result = result * PRIME + ($value2 == null ? 43 : $value2.hashCode());
        String $value3 = this.getValue3();
        result = result * PRIME + ($value3 == null ? 43 : $value3.hashCode());
        String $value4 = this.getValue4();
        result = result * PRIME + ($value4 == null ? 43 : $value4.hashCode());
        String $value5 = this.getValue5();
        result = result * PRIME + ($value5 == null ? 43 : $value5.hashCode());
        String $value6 = this.getValue6();
        result = result * PRIME + ($value6 == null ? 43 : $value6.hashCode());
        String $value7 = this.getValue7();
        result = result * PRIME + ($value7 == null ? 43 : $value7.hashCode());
        String $value8 = this.getValue8();
        result = result * PRIME + ($value8 == null ? 43 : $value8.hashCode());
        return result;
    }

    public void setValue1(String value1) {
        this.value1 = value1;
    }

    public void setValue2(String value2) {
        this.value2 = value2;
    }

    public void setValue3(String value3) {
        this.value3 = value3;
    }

    public void setValue4(String value4) {
        this.value4 = value4;
    }

    public void setValue5(String value5) {
        this.value5 = value5;
    }

    public void setValue6(String value6) {
        this.value6 = value6;
    }

    public void setValue7(String value7) {
        this.value7 = value7;
    }

    public void setValue8(String value8) {
        this.value8 = value8;
    }

    /**
     * A null slot prints as the text null, for example value1=null.
     */
    public String toString() {
        return "PointSymbol(value1=" + this.getValue1() + ", value2=" + this.getValue2() + ", value3=" + this.getValue3() + ", value4=" + this.getValue4() + ", value5=" + this.getValue5() + ", value6=" + this.getValue6() + ", value7=" + this.getValue7() + ", value8=" + this.getValue8() + ")";
    }

}
