package philips.hue;

import org.junit.Test;

import philips.hue.lights.groups.GroupListActivity;
import philips.hue.onboarding.HomeActivity;

/** Job 1: the app's start. */
public class StartJobTest extends AppTestBase {

    @Test
    public void withoutSavedBridgeGoesToDiscovery() {
        host.launch(SplashScreen.class);
        awaitScreen(HomeActivity.class);
        System.out.println(host.describe());
    }

    @Test
    public void withSavedBridgeReconnectsToRoomList() {
        startPaired();
        await("Living room");
        System.out.println(host.describe());
    }
}
