/*
 * Unit tests for how `Schedule` converts between a trigger time plus weekday selection and the
 * bridge's `localtime` string. Setting the trigger time and the recurring days rebuilds
 * `localtime` in one of three forms: a one-off date-time, a weekday-mask form, or a bare time.
 * Reading parses each form back, including the older `time` field and the timer and random-offset
 * variants.
 */
package philips.hue.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** The bridge's localtime forms as schedules build and read them. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    /**
     * A schedule named "s" whose only other setting is the given localtime.
     */
    private static Schedule at(String localtime) {
        Schedule schedule = new Schedule("s");
        schedule.setLocaltime(localtime);
        return schedule;
    }

    private static String read(Schedule schedule) {
        // Formats the parsed trigger time to the minute in a fixed US locale, so the result does
        // not depend on the machine's default locale.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(schedule.getTriggerTime());
    }

    @Test
    public void localtimeIsBuiltAsOneOffDateOrWeekdayMask() {
        Calendar time = Calendar.getInstance();
        // Seconds are set to 0; milliseconds still come from the current time, which the localtime
        // string drops.
        time.set(2030, Calendar.MAY, 6, 7, 30, 0);
        Schedule schedule = new Schedule("s");
        schedule.setTriggerTime(time.getTime());
        assertEquals("2030-05-06T07:30:00", schedule.getLocaltime());
        // A one-off time is written as a full date and time, and autodelete is set to FALSE.
        assertEquals(Boolean.FALSE, schedule.getAutodelete());
        schedule.setRecurringDays(Schedule.RecurringDays.RECURRING_MONDAY.getValue() | Schedule.RecurringDays.RECURRING_WEDNESDAY.getValue());
        // Monday combined with Wednesday gives the mask 80, written before the time; a recurring
        // schedule has autodelete cleared to null.
        assertEquals("W80/T07:30:00", schedule.getLocaltime());
        assertNull(schedule.getAutodelete());
        time.set(Calendar.HOUR_OF_DAY, 22);
        schedule.setTriggerTime(time.getTime());
        // Moving the hour keeps the weekday mask.
        assertEquals("W80/T22:30:00", schedule.getLocaltime());
        schedule.setRecurringDays(Schedule.RecurringDays.RECURRING_NONE.ordinal());
        // Passing RECURRING_NONE's ordinal drops both the mask and the date, leaving a bare time.
        assertEquals("22:30:00", schedule.getLocaltime());

        // another app's random part stays when the time is moved on
        Schedule random = at("W3/T22:00:00A00:30:00");
        random.setTriggerTime(time.getTime());
        // Only the time part changes; the random offset after "A" stays as it was.
        assertEquals("W3/T22:30:00A00:30:00", random.getLocaltime());
    }

    @Test
    public void localtimeIsReadInEachForm() {
        assertEquals(124, at("W124/T07:00:00").getRecurringDays());
        // A one-off date form reads back with no recurring days.
        assertEquals(0, at("2030-01-01T22:15:00").getRecurringDays());
        // A weekday form has no date of its own, so only the hour and minute of the trigger time
        // carry meaning.
        assertEquals("1970-01-01 07:00", read(at("W124/T07:00:00")));
        assertEquals("2030-01-01 22:15", read(at("2030-01-01T22:15:00A00:30:00")));
        Schedule old = at(null);
        // With localtime null, the trigger time is read from the older time field.
        old.setTime("2030-01-01T06:05:00");
        assertEquals("2030-01-01 06:05", read(old));

        assertTrue(at("PT01:30:00").isTimerSchedule());
        assertFalse(at("W3/T22:00:00").isTimerSchedule());
        assertEquals("1 hour 30 minutes", at("PT01:30:00").getTimer());
        // When one unit is zero, `getTimer` leaves a trailing space and uses singular wording for
        // a value of 1.
        assertEquals("2 hours ", at("PT02:00:00").getTimer());
        assertEquals("1 minute ", at("PT00:01:00").getTimer());
        assertTrue(at("W3/T22:00:00A00:30:00").isTimeRandom());
        assertFalse(at("W3/T22:00:00").isTimeRandom());
    }
}
