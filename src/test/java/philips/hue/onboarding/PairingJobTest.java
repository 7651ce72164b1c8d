package philips.hue.onboarding;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import philips.hue.AppTestBase;
import philips.hue.SplashScreen;

public class PairingJobTest extends AppTestBase {

    @Test
    public void pairs() {
        ShadowLog.stream = System.out;
        timber.log.Timber.plant(new timber.log.Timber.DebugTree());
        host.launch(SplashScreen.class);
        awaitScreen(HomeActivity.class);
        await(bridge.address());
        System.out.println(host.describe());
        host.tap(bridge.address());
        host.run(3000);
        System.out.println(host.describe());
    }
}
