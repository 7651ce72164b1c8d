/*
 * Models a schedule read through Gson and passed between Android components as a Parcelable, with
 * its trigger kept in the localtime string. That string holds a full date-time, a recurring form
 * W<days>/T<time> where days is a RecurringDays bitmask, or a timer beginning with P, optionally
 * followed by a random part starting with A. Some getters parse it while setRecurringDays and
 * setTriggerTime rewrite it, so recurrence must be set before the trigger time.
 */
package philips.hue.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import timber.log.Timber;

public class Schedule implements Parcelable {

    public static final String ISO_TIME_ONLY = "HH:mm:ss";
    public static final String ISO_DATE_TIME = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * Copies each map key into its schedule's id, changing the schedules in place; an empty map
     * yields an empty list.
     */
    public static List<Schedule> toList(Map<String, Schedule> map) {
        List<Schedule> list = new ArrayList<>();
        for (Map.Entry<String, Schedule> entry : map.entrySet()) {
            entry.getValue().setId(entry.getKey());
            list.add(entry.getValue());
        }
        return list;
    }

    private String description;
    private String name;
    private ScheduleStatus status;
    private ApiCommand command;
    private Boolean autodelete;

    private String localtime;

    /**
     * Used only as a fallback when localtime is empty, and not parceled, so a parceled copy has it
     * null.
     */
    private String time;
    private String id;

    /**
     * Reads in the order writeToParcel writes; status comes back from its ordinal and autodelete
     * from a serialized Boolean, which keeps null.
     */
    protected Schedule(Parcel in) {
        this.description = in.readString();
        this.name = in.readString();
        this.status = ScheduleStatus.values()[in.readInt()];
        this.localtime = in.readString();
        this.command = in.readParcelable(ApiCommand.class.getClassLoader());
        this.autodelete = (Boolean) in.readSerializable();
        this.id = in.readString();
    }

    public Schedule(String name) {
        this.name = name;
    }

    /**
     * Overloads equals rather than overriding it, so only calls with a Schedule-typed argument use
     * it; schedules match only when both ids are present and equal.
     */
    public boolean equals(Schedule schedule) {
        return (id != null && schedule.getId() != null) && id.equals(schedule.getId());
    }

    public Boolean getAutodelete() {
        return autodelete;
    }

    public ApiCommand getCommand() {
        return command;
    }

    public String getDescription() {
        return description;
    }

    public String getGroupIdentifier() {
        if (command == null) {
            return null;
        } else {
            return command.getGroupIdentifier();
        }
    }

    public String getId() {
        return id;
    }

    /**
     * Needs command to be set; getGroupIdentifier is the null-tolerant counterpart.
     */
    public LightState getLightState() {
        return command.getLightState();
    }

    public String getLocaltime() {
        return localtime;
    }

    public String getName() {
        return name;
    }

    /**
     * Takes the text between the first W and the first slash: W124/T07:00:00 yields 124, the
     * weekdays bitmask; no W, empty localtime or a non-number gives 0.
     */
    public int getRecurringDays() {
        int recurringDays = 0;
        if (!TextUtils.isEmpty(localtime)) {
            if (localtime.contains("W")) {
                String strDays = localtime.substring(localtime.indexOf("W") + 1, localtime.indexOf("/"));
                try {
                    recurringDays = Integer.parseInt(strDays);
                } catch (NumberFormatException e) {
                    Timber.d(e, "Error getting recurring time");
                }
            }
        }
        return recurringDays;
    }

    public ScheduleStatus getStatus() {
        return status;
    }

    public String getTime() {
        return time;
    }

    /**
     * Expects a timer such as PT01:30:00: dropping two characters leaves 01:30:00, giving 1 hour
     * 30 minutes; seconds are ignored, and 0 hours with 0 minutes gives 0 minutes.
     */
    public String getTimer() {
        String localTimeFormat = getLocaltime().substring(2, getLocaltime().length());
        String[] hoursMinsSecs = localTimeFormat.split(":");

        int hours = Integer.parseInt(hoursMinsSecs[0]);
        int mins = Integer.parseInt(hoursMinsSecs[1]);

        String hourWord = hours == 1? " hour " : " hours ";
        String minsWord = mins == 1? " minute " : " minutes";

        if(hours == 0) {
            return mins + minsWord;
        }else if(mins == 0) {
            return hours + hourWord;
        } else {
            return hours + hourWord + mins + minsWord;
        }
    }

    public Date getTriggerTime() {
        // Falls back to time and stores it in localtime, so this getter can change the object.
        if (TextUtils.isEmpty(localtime) && !TextUtils.isEmpty(time)) {
            localtime = time;
        }
        if (!TextUtils.isEmpty(localtime)) {
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat(ISO_DATE_TIME, Locale.getDefault());
                return dateFormat.parse(localtime);
            } catch (ParseException e) {
                //cannot be parsed as a full iso date, try just the time
                String timeString = localtime.substring(
                        localtime.indexOf("T") + 1,
                        localtime.length());
                // The text after the first T, or the whole string if there is none, is parsed as a
                // time of day; parse reads a prefix, so 07:00:00A00:30:00 gives 07:00, and the
                // Date has no date fields set.
                if (!TextUtils.isEmpty(timeString)) {
                    try {
                        SimpleDateFormat format = new SimpleDateFormat(ISO_TIME_ONLY, Locale.getDefault());
                        return format.parse(timeString);
                    } catch (ParseException e1) {
                        Timber.d(e1, "Error getting time");
                    }
                } else {
                    Timber.w("Unknown Time format: %s", localtime);
                }
            }
        }
        return null;
    }

    /**
     * Needs name and localtime on this object. A missing group identifier on either side, or a
     * missing light state here, counts as a change; name and localtime compare ignoring case.
     */
    public boolean hasChanged(Schedule compare) {
        return getStatus() != compare.getStatus() ||
                !getName().equalsIgnoreCase(compare.getName()) ||
                !getLocaltime().equalsIgnoreCase(compare.getLocaltime()) ||
                (getGroupIdentifier() == null || compare.getGroupIdentifier() == null
                        || !getGroupIdentifier().equals(compare.getGroupIdentifier())) ||
                (getLightState() == null || getLightState().hasChanged(compare.getLightState()));
    }

    public boolean isSetOnGroup(String groupId) {
        return command != null &&
                !TextUtils.isEmpty(getGroupIdentifier()) &&
                groupId.equals(getGroupIdentifier());
    }

    /**
     * Any A in localtime marks a random part such as A00:30:00.
     */
    public boolean isTimeRandom() {
        return !TextUtils.isEmpty(localtime) && localtime.contains("A");
    }

    public boolean isTimerSchedule() {
        String startLetter = "" + localtime.charAt(0);
        return startLetter.equals("P");
    }

    public void setAutodelete(Boolean autodelete) {
        this.autodelete = autodelete;
    }

    public void setCommand(ApiCommand command) {
        this.command = command;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLocaltime(String localtime) {
        this.localtime = localtime;
    }

    public void setName(String name) {
        this.name = name;
    }


    /**
     * days is a bitmask such as a RecurringDays value, and 0 clears recurrence. Everything up to
     * the first T is dropped first: W3/T08:00:00 with 124 becomes W124/T08:00:00 with autodelete
     * null, while 0 gives 08:00:00 with autodelete false.
     */
    public void setRecurringDays(int days) {
        if(!TextUtils.isEmpty(localtime)) {
            if(days == RecurringDays.RECURRING_NONE.ordinal()) {
                localtime = localtime.substring(localtime.indexOf("T") + 1, localtime.length());
                setAutodelete(false);
            } else {
                localtime = localtime.substring(localtime.indexOf("T") + 1, localtime.length());
                localtime = "W" + days + "/T" + localtime;
                setAutodelete(null);
            }

        } else {
            // Thrown when localtime is empty, since the time of day is taken from it.
            throw new IllegalStateException("set localtime first");
        }
    }

    public void setStatus(ScheduleStatus status) {
        this.status = status;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Keeps whatever recurrence localtime already has, so call setRecurringDays first. A one-shot
     * time gets a full date; a recurring one keeps only the time of day and leaves autodelete
     * untouched. A random part ("A00:30:00") is kept after the new time.
     */
    public void setTriggerTime(Date triggerTime) {
        int recurringDays = getRecurringDays();
        // Captured before localtime is overwritten; everything from the first A to the end is
        // kept.
        String random = isTimeRandom() ? localtime.substring(localtime.indexOf("A")) : "";

        if (recurringDays==0) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(ISO_DATE_TIME, Locale.getDefault());
            localtime = dateFormat.format(triggerTime);

            setAutodelete(false);
        }  else {
            localtime = new SimpleDateFormat(ISO_TIME_ONLY, Locale.getDefault()).format(triggerTime);
            localtime = localtime.substring(localtime.indexOf("T") + 1, localtime.length());
            // With 124 and 07:30 this builds W124/T07:30:00, and a kept random part makes it
            // W124/T07:30:00A00:30:00.
            localtime = "W"+ recurringDays + "/T" + localtime;
        }
        localtime = localtime + random;
    }

    @Override
    public String toString() {
        return "Schedule(" +
                "id=" + getId() +
                ", description=" + getDescription() +
                ", name=" + getName() +
                ", status=" + getStatus() +
                ", command=" + getCommand() +
                ", autodelete=" + getAutodelete() +
                ", localtime=" + getLocaltime() +
                ", time=" + getTime() + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the Parcel constructor; status goes as its ordinal and time is not
     * written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.description);
        dest.writeString(this.name);
        dest.writeInt(this.status.ordinal());
        dest.writeString(this.localtime);
        dest.writeParcelable(this.command, flags);
        dest.writeSerializable(this.autodelete);
        dest.writeString(this.id);
    }

    public static final Creator<Schedule> CREATOR = new Creator<Schedule>() {
        @Override
        public Schedule createFromParcel(Parcel source) {
            return new Schedule(source);
        }

        @Override
        public Schedule[] newArray(int size) {
            return new Schedule[size];
        }
    };

    /**
     * Each day is one bit, Monday 64 down to Sunday 1; the groups are sums, weekdays 124 being
     * 64+32+16+8+4, weekend 3 and all 127. Ordinals differ from these values except for
     * RECURRING_NONE.
     */
    public enum RecurringDays {
        RECURRING_NONE(0),
        RECURRING_MONDAY(64),
        RECURRING_TUESDAY(32),
        RECURRING_WEDNESDAY(16),
        RECURRING_THURSDAY(8),
        RECURRING_FRIDAY(4),
        RECURRING_SATURDAY(2),
        RECURRING_SUNDAY(1),
        RECURRING_WEEKDAYS(124),
        RECURRING_WEEKEND(3),
        RECURRING_ALL_DAY(127);

        private int value;

        RecurringDays(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Gson maps these to enabled and disabled; parceled by ordinal.
     */
    public enum ScheduleStatus {
        @SerializedName("enabled")
        ENABLED,
        @SerializedName("disabled")
        DISABLED
    }
}
