/*
 * UI tests for push-link pairing through `PHPushlinkActivity`. `chooseBridge` taps the discovered
 * bridge and waits for the press-the-button prompt. From there, either the simulated link button
 * is pressed, or a shortened timeout runs out. Success is checked in the saved preferences and in
 * the bridge's whitelist; failure leaves the whitelist empty and leads back to discovery.
 */
package philips.hue.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import philips.hue.AppTestBase;
import philips.hue.SplashScreen;
import philips.hue.data.PreferencesManager;
import philips.hue.lights.groups.GroupListActivity;

/** Push-link pairing. */
public class PairingJobTest extends AppTestBase {

    @Test
    public void linkButtonCreatesUserAndOpensRoomList() {
        chooseBridge();
        // Pressing the simulated link button lets the bridge create a user; the app then goes
        // straight to the room list.
        bridge.pressLinkButton();
        awaitScreen(GroupListActivity.class);
        await("Living room");

        String user = PreferencesManager.getInstance().getLastConnectedUsername();
        // The new user is on the bridge's whitelist, mapped to the bridge's MAC, and saved with
        // the address as the last connection.
        assertTrue(user, bridge.state("config/whitelist").getAsJsonObject().has(user));
        assertEquals(user, PreferencesManager.getInstance().getUsernameForMac(bridge.state("config/mac").getAsString()));
        assertEquals(bridge.address(), PreferencesManager.getInstance().getLastConnectedIp());
    }

    @Test
    public void timeOutShowsUnableToConnectAndRetryGoesToDiscovery() {
        // Shortens the push-link wait to 1.5 s; the `finally` clears it so later tests get the
        // normal timeout.
        System.setProperty("hue.pushlink.timeout.ms", "1500");
        try {
            chooseBridge();
            await("Unable to connect to the bridge");
            assertTrue(host.describe(), !host.shows("Please press the button"));
            // A timeout creates no user on the bridge.
            assertEquals(0, bridge.state("config/whitelist").getAsJsonObject().size());

            // Try again returns to discovery, which lists the bridge again.
            host.tap("Try again");
            awaitScreen(HomeActivity.class);
            await(bridge.address());
        } finally {
            System.clearProperty("hue.pushlink.timeout.ms");
        }
    }

    /**
     * Launches from the splash screen, taps the listed bridge, and waits on the push-link prompt.
     */
    private void chooseBridge() {
        host.launch(SplashScreen.class);
        awaitScreen(HomeActivity.class);
        await(bridge.address());
        host.tap(bridge.address());
        awaitScreen(PHPushlinkActivity.class);
        await("Please press the button");
    }
}
