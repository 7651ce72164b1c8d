/*
 * Checks that TimeUtils.nextOccurrence turns a time of day, held in a 1970 calendar, into its next
 * occurrence after now, with hour and minute kept and seconds zero. This holds for a time one hour
 * past and for one an hour ahead.
 */
package philips.hue.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Calendar;

/** The next occurrence of a time of day, as the schedule screens ask for a time that has passed. */
public class TimeUtilsTest {

    /**
     * Keeps only hour and minute on the epoch date; clear() zeroes every other field, milliseconds
     * included, so only the time of day reaches nextOccurrence.
     */
    private static Calendar in1970(Calendar time) {
        Calendar old = Calendar.getInstance();
        old.clear();
        old.set(1970, Calendar.JANUARY, 1, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), 0);
        return old;
    }

    @Test
    public void nextOccurrenceIsTheComingTimeOfDayWhateverTheDate() {
        // Taken before the calendars, so ahead is measured from a moment no later than the call.
        long now = System.currentTimeMillis();
        Calendar hourAgo = Calendar.getInstance();
        hourAgo.add(Calendar.HOUR_OF_DAY, -1);
        Calendar inAnHour = Calendar.getInstance();
        inAnHour.add(Calendar.HOUR_OF_DAY, 1);
        for (Calendar time : new Calendar[] {hourAgo, inAnHour}) {
            Calendar next = Calendar.getInstance();
            next.setTime(TimeUtils.nextOccurrence(in1970(time)));
            long ahead = next.getTimeInMillis() - now;
            // an hour ago comes again in about 23 hours; in an hour stays in about an hour
            assertTrue(time + " " + ahead, time == hourAgo ? ahead > 21 * 3600000L && ahead <= 24 * 3600000L
                    : ahead > 0 && ahead < 2 * 3600000L);
            // Hour and minute are read in the default zone on both sides, so the check holds in
            // whatever zone the test runs.
            assertEquals(time.get(Calendar.HOUR_OF_DAY), next.get(Calendar.HOUR_OF_DAY));
            assertEquals(time.get(Calendar.MINUTE), next.get(Calendar.MINUTE));
            assertEquals(0, next.get(Calendar.SECOND));
        }
    }
}
