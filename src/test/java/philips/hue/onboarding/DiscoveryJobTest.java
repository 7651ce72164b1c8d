/*
 * UI tests for bridge discovery on `HomeActivity`. The first test lists the simulated bridge,
 * picks its icon from the model id, searches again, and continues without a bridge. The second
 * points the search at a local HTTP server that is not a bridge and counts its requests. That
 * count shows the first failed search adds exactly one IP scan and later searches add none. `icon`
 * reads which drawable resource the bridge image was built from.
 */
package philips.hue.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.philips.hue.R;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import philips.hue.AppTestBase;
import philips.hue.SplashScreen;
import philips.hue.data.PreferencesManager;
import philips.hue.lights.groups.GroupListActivity;

/** Discovering bridges on HomeActivity. */
public class DiscoveryJobTest extends AppTestBase {

    @Test
    public void listsTheBridgeRefreshesAndContinuesWithout() {
        host.launch(SplashScreen.class);
        awaitScreen(HomeActivity.class);
        await(bridge.address());
        assertTrue(host.describe(), host.shows("1 bridges found") && host.shows("Bridge 1"));
        // The default simulated bridge model shows the v2 icon.
        assertEquals(R.drawable.bridge_icon_v2, icon());

        // A model id the app does not know gets the first model's icon.
        bridge.state("config").getAsJsonObject().addProperty("modelid", "BSB003");
        host.tap("Search again");
        await(bridge.address());
        // Search again re-reads the bridge's config, so the model change shows up in the icon.
        assertEquals(R.drawable.bridge_icon, icon());

        host.tap("Continue without bridge");
        awaitScreen(GroupListActivity.class);
        // Continuing without a bridge opens the room list with a prompt to connect.
        await("Please connect to a bridge first");
        assertEquals("", PreferencesManager.getInstance().getLastConnectedIp());
    }

    @Test
    public void nothingFoundShowsNotFoundAfterOneIpScan() throws IOException {
        // Where the search looks, a server that is no bridge: each search asks it once.
        AtomicInteger probes = new AtomicInteger();
        // Binds to the loopback interface on a free port chosen by the system.
        HttpServer nothing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        nothing.createContext("/", exchange -> {
            probes.incrementAndGet();
            // A 404 with length -1 sends no body, so each probe is answered and counted but never
            // recognised as a bridge.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        nothing.start();
        try {
            // Points the bridge search at this server for the rest of the run.
            System.setProperty("hue.bridges", "127.0.0.1:" + nothing.getAddress().getPort());
            host.launch(SplashScreen.class);
            awaitScreen(HomeActivity.class);
            await("No bridge found");
            // The first search asks once, and finding nothing triggers one IP scan, which asks
            // once more.
            assertEquals("the search and one IP scan", 2, probes.get());

            host.tap("Search again");
            await("Searching for bridge");
            await("No bridge found");
            // The second search probes once and does not scan again.
            assertEquals("one search, no second IP scan", 3, probes.get());
        } finally {
            // Stops the server with no delay, even when an assertion fails.
            nothing.stop(0);
        }
    }

    private int icon() {
        // Robolectric's shadow reports the resource id the drawable was created from, so the test
        // can compare drawables by resource.
        return shadowOf(((ImageView) host.view(R.id.imageView2)).getDrawable()).getCreatedFromResId();
    }
}
