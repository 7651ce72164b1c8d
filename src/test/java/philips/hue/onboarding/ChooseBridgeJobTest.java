/*
 * UI tests for choosing a bridge on the discovery screen: a bridge with old software or one that
 * cannot be reached is refused with a dialog, and a bridge whose MAC already has a saved user
 * connects with no push-link step. `discover` launches the app from the splash screen and waits
 * until the simulated bridge is listed. Version ordering is also checked directly through
 * `UiUtils.compareVersions`, the call the discovery screen uses.
 */
package philips.hue.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.Test;

import philips.hue.AppTestBase;
import philips.hue.SplashScreen;
import philips.hue.data.PreferencesManager;
import philips.hue.lights.groups.GroupListActivity;
import philips.hue.utils.UiUtils;

/** Choosing a bridge from the discovery list. */
public class ChooseBridgeJobTest extends AppTestBase {

    @Test
    public void oldFirmwareAndUnreachableBridgesAreRefused() {
        // An API version below 1.14 makes the bridge count as old.
        bridge.state("config").getAsJsonObject().addProperty("apiversion", "1.13.0");
        discover();
        host.tap(bridge.address());
        await("This bridge runs old software. Update the bridge before using it with this app.");
        host.tap("OK");
        // After OK the app stays on the discovery screen; `describe` supplies the failure message.
        assertTrue(host.describe(), host.top() instanceof HomeActivity);

        // With the simulated bridge stopped, tapping it yields the not-reachable dialog.
        bridge.stop();
        host.tap(bridge.address());
        await("Could not reach this bridge. Make sure it is powered on and on your network.");
        host.tap("OK");
        assertTrue(host.describe(), host.top() instanceof HomeActivity);
    }

    @Test
    public void knownUserForItsMacConnectsWithoutPushLink() {
        // As after "Find bridge": only the MAC -> user map is kept.
        bridge.state("config/whitelist").getAsJsonObject().add(USER, new JsonObject());
        String mac = bridge.state("config/mac").getAsString();
        PreferencesManager.getInstance().saveUsernameForMac(mac, USER);
        discover();
        host.tap(bridge.address());
        awaitScreen(GroupListActivity.class);
        await("Living room");
        // Connecting stores the bridge's address and user as the last connection, and the bridge
        // records a use of that user.
        assertEquals(bridge.address(), PreferencesManager.getInstance().getLastConnectedIp());
        assertEquals(USER, PreferencesManager.getInstance().getLastConnectedUsername());
        assertTrue(bridge.state("config/whitelist/" + USER).getAsJsonObject().has("last use date"));
    }

    @Test
    public void firmwareBelowApi114IsOld() {
        // As HomeActivity calls it: the bridge's API version against "1.14".
        assertTrue(UiUtils.compareVersions("1.13.0", "1.14") < 0);
        assertTrue(UiUtils.compareVersions("1.9", "1.14") < 0);
        assertEquals(0, UiUtils.compareVersions("1.14.0", "1.14"));
        assertTrue(UiUtils.compareVersions("1.24.0", "1.14") > 0);
        assertTrue(UiUtils.compareVersions("2.0", "1.14") > 0);
    }

    /**
     * Starts from the splash screen and waits for the discovery list to show the simulated bridge.
     */
    private void discover() {
        host.launch(SplashScreen.class);
        awaitScreen(HomeActivity.class);
        await(bridge.address());
    }
}
