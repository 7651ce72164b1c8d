/*
 * Drives the add new light screen against the test bridge: the serial number rows stop at ten, and
 * a search reports the lights the bridge adds. The main looper's clock is moved forward to reach
 * the app's later looks without waiting in real time. The second test starts a search through the
 * API before the screen opens and sets bridge.scan.ms for it, clearing the property in finally so
 * it does not reach other tests.
 */
package philips.hue.lights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.LinearLayout;

import com.philips.hue.R;

import org.junit.Test;

import java.time.Duration;

import philips.hue.AppTestBase;
import philips.hue.api.HueClient;
import philips.hue.request.NewLightRequest;

/** Adding new lights from the drawer. */
public class AddNewLightJobTest extends AppTestBase {

    @Test
    public void searchFindsNewLightsWithUpToTenSerialNumbers() {
        startPaired();
        host.tap("Open navigation drawer");
        host.draw(500);
        host.tap("Add new light");
        awaitScreen(AddNewLightActivity.class);
        LinearLayout rows = host.view(R.id.ll_add_more_serial_number);
        // Nine taps take the screen to ten rows, the count asserted below.
        for (int i = 1; i < 10; i++) {
            host.tap("Add a serial number");
        }
        assertEquals(10, rows.getChildCount());
        // An eleventh tap shows the limit message and adds no row.
        host.tap("Add a serial number");
        await("You can enter at most 10 serial numbers.");
        assertEquals(10, rows.getChildCount());
        host.tap("OK");
        host.type("Serial number", "A1B2C3");

        host.tap("Search");
        await("Searching for new lights. This takes about a minute…");
        // Light 6 appearing shows the bridge's search has added lights; the app reports them only
        // after its next look.
        assertTrue(host.waitFor(() -> bridge.state("lights/6") != null, 10000));
        // The app looks again after 42 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(42));
        await("2 new lights found");
        assertNotNull(bridge.state("lights/5"));
        host.tap("OK");
        assertTrue(host.waitFor(() -> !(host.top() instanceof AddNewLightActivity), 5000));
    }

    @Test
    public void searchRunningBeforeTheScreenOpensReportsOnlyItsNewLights() {
        System.setProperty("bridge.scan.ms", "10000");
        try {
            startPaired();
            // Another phone starts a search on the bridge.
            HueClient.getInstance().getApi().addNewLights(USER, new NewLightRequest()).blockingFirst();
            host.tap("Open navigation drawer");
            host.draw(500);
            host.tap("Add new light");
            await("Searching for new lights. This takes about a minute…");
            assertTrue(host.waitFor(() -> bridge.state("lights/6") != null, 20000));
            // The app looks again every 10 seconds while the search runs: one look may still be on
            // its way.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            // Real time between the two looper jumps lets a look that is still on its way come
            // back.
            host.run(1000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            await("2 new lights found");
        } finally {
            System.clearProperty("bridge.scan.ms");
        }
    }
}
