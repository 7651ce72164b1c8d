/*
 * Checks that opening the room list, and later the add-schedule screen, makes the app write the
 * phone's time zone, UTC time and local time into the test bridge's config. Before each screen the
 * bridge's zone is set to a different one, so each wait passes only if that step set the clock
 * again.
 */
package philips.hue.utils;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.TimeZone;

import philips.hue.AppTestBase;
import philips.hue.schedules.AddScheduleActivity;
import philips.hue.schedules.SchedulesActivity;

/** The app sets the bridge's time zone and clock. */
public class TimeSyncJobTest extends AppTestBase {

    /**
     * True when the bridge's zone is the given one and both its UTC and local clocks are within
     * five seconds of now in those zones.
     */
    private boolean bridgeClockIn(String zone) {
        return bridge.state("config/timezone").getAsString().equals(zone)
                && near(bridge.state("config/UTC").getAsString(), LocalDateTime.now(ZoneId.of("UTC")))
                && near(bridge.state("config/localtime").getAsString(), LocalDateTime.now(ZoneId.of(zone)));
    }

    private static boolean near(String bridgeTime, LocalDateTime now) {
        // Bridge times are parsed without an offset, so they compare with now taken in the same
        // zone; abs() lets the bridge clock be ahead or behind.
        return Duration.between(LocalDateTime.parse(bridgeTime), now).abs().getSeconds() <= 5;
    }

    @Test
    public void roomListAndScheduleScreenSetTheBridgeClock() {
        // The default zone is JVM-wide, so it is saved here and restored in finally, or later
        // tests would run in Kolkata.
        TimeZone phone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            // A zone unlike the phone's, so a later match proves the app wrote it.
            bridge.state("config").getAsJsonObject().addProperty("timezone", "America/Los_Angeles");
            startPaired();
            assertTrue(host.waitFor(() -> bridgeClockIn("Asia/Kolkata"), 5000));

            // Changed again, so the second wait passes only if the schedule screens set the clock
            // too.
            bridge.state("config").getAsJsonObject().addProperty("timezone", "Europe/Paris");
            host.tap("Open navigation drawer");
            host.draw(600);
            host.tap("Schedules");
            awaitScreen(SchedulesActivity.class);
            host.tap("Add schedule");
            awaitScreen(AddScheduleActivity.class);
            assertTrue(host.waitFor(() -> bridgeClockIn("Asia/Kolkata"), 5000));
        } finally {
            TimeZone.setDefault(phone);
        }
    }
}
