/*
 * Checks where SplashScreen leads depending on the saved bridge, the bridge's answer and Wi-Fi,
 * using the host, the bridge and helpers inherited from AppTestBase.
 */
package philips.hue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.philips.hue.R;

import org.junit.Test;

import philips.hue.data.PreferencesManager;
import philips.hue.lights.groups.GroupListActivity;
import philips.hue.onboarding.HomeActivity;
import philips.hue.onboarding.PHPushlinkActivity;

/** The app's start. */
public class StartJobTest extends AppTestBase {

    @Test
    public void withoutSavedBridgeGoesToDiscovery() {
        host.launch(SplashScreen.class);
        awaitScreen(HomeActivity.class);
        await(bridge.address());
    }

    @Test
    public void backLeavesTheAppAlsoFromTheSplash() {
        host.launch(SplashScreen.class);
        awaitScreen(HomeActivity.class);
        host.back();
        // describe() is the failure message, so a failing check prints the screen that was left.
        assertNull(host.describe(), host.top());

        // Back within the splash's two seconds: no screen comes up after the user left.
        savedBridge();
        host.launch(SplashScreen.class);
        // Back is pressed right after launch, before run(3000) lets the splash's delayed start
        // fall due.
        host.back();
        host.run(3000);
        assertNull(host.describe(), host.top());
    }

    @Test
    public void withSavedBridgeReconnectsToRoomList() {
        startPaired();
        await("Living room");

        // A second start in the same process: the SDK still holds the connection, so the app only
        // checks that the bridge answers.
        while (host.top() != null) {
            // Finishing and pumping one screen at a time empties the stack while the process-wide
            // PreferencesManager keeps its data.
            host.top().finish();
            host.pump();
        }
        host.launch(SplashScreen.class);
        awaitScreen(GroupListActivity.class);
        await("Living room");
        // The saved username is unchanged after the reconnect.
        assertEquals(USER, PreferencesManager.getInstance().getLastConnectedUsername());
    }

    @Test
    public void savedUserTheBridgeDoesNotKnowGoesToPushLink() {
        // The saved address answers, but with a username it does not know.
        PreferencesManager.getInstance().saveLastConnectedIp(bridge.address());
        PreferencesManager.getInstance().saveLastConnectedUsername("forgotten");
        host.launch(SplashScreen.class);
        awaitScreen(PHPushlinkActivity.class);
        await("Please press the button");
    }

    @Test
    public void unreachableSavedBridgeGoesToDiscovery() {
        savedBridge();
        // Stopped before launch, so the saved address does not answer.
        bridge.stop();
        host.launch(SplashScreen.class);
        awaitScreen(HomeActivity.class);
        await("No bridge found");
    }

    @Test
    public void withoutWifiTheNoConnectionDialogComesFirst() {
        savedBridge();
        wifi(false);
        host.launch(SplashScreen.class);
        // One second is within the splash's two seconds, so the no-Wi-Fi dialog shows over the
        // splash itself.
        host.run(1000);
        assertTrue(host.describe(), host.top() instanceof SplashScreen
                && host.shows(host.top().getString(R.string.no_wifi_message_splash)));

        // Wi-Fi is back before OK is tapped, so dismissing the dialog goes on to the saved bridge.
        wifi(true);
        host.tap("OK");
        awaitScreen(GroupListActivity.class);
        await("Living room");
    }
}
