/*
 * Exercises the connection status that BridgeConnectionChecker pushes to screens. The tests stop
 * the test bridge, turn Wi-Fi off, or call the checker's onError directly, then read the shown
 * texts and dialogs. Most cases end by following the offered action: Retry back to the room list,
 * or Find bridge to the discovery screen. The last test checks RetryWithDelay on its own, used as
 * the retry operator the way the checker uses it.
 */
package philips.hue.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.philips.hue.R;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.ConnectException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import philips.hue.AppTestBase;
import philips.hue.SplashScreen;
import philips.hue.data.PreferencesManager;
import philips.hue.lights.groups.GroupListActivity;
import philips.hue.onboarding.HomeActivity;
import philips.hue.utils.RetryWithDelay;

/** The connection status that BridgeConnectionChecker reports to every screen. */
public class ConnectionStatusJobTest extends AppTestBase {
    private static final String NO_BRIDGE = "The bridge could not be reached. Retry, or search for a bridge again.";
    private static final String NO_WIFI = "Wi-Fi is off or not connected. Connect to the network of your bridge and retry.";

    @Test
    public void bridgeGoneShowsNoBridgeAndRetryReconnects() {
        startPaired();
        bridge.stop();
        // The checker asks the bridge every 10 s.
        assertTrue(host.describe(), host.waitFor(() -> host.shows(NO_BRIDGE) && host.shows("No Bridge Found"), 20000));

        bridge.start(bridge.getPort());
        host.tap("Retry");
        // Both the error text and the connecting text must be gone, so the wait cannot pass while
        // a reconnect is still running.
        assertTrue(host.describe(), host.waitFor(() -> !host.shows(NO_BRIDGE) && !host.shows("Connecting to the bridge…"), 5000));
        assertEquals(View.GONE, host.top().findViewById(R.id.tv_connection_status).getVisibility());
        assertTrue(host.top() instanceof GroupListActivity);
        await("Living room");
    }

    @Test
    public void bridgeLeftGoneShowsNoBridgeAloneAndFindBridgeGoesToDiscovery() {
        // A busy phone: the check's thread is held up while it reports CONNECTING, before the screen hears of it.
        BridgeConnectionChecker.getInstance().addListener(state -> {
            // Only the CONNECTING report is held for 500 ms. The test then expects the no-bridge
            // text to stand alone and not be replaced when the late report arrives.
            if (state == BridgeConnectionChecker.BridgeState.CONNECTING) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that catching the exception cleared.
                    Thread.currentThread().interrupt();
                }
            }
        });
        startPaired();
        bridge.stop();
        assertTrue(host.describe(), host.waitFor(() -> host.shows(NO_BRIDGE), 20000));
        // Gives the held CONNECTING report its 500 ms to arrive before checking that it did not
        // overwrite the error.
        host.run(500);
        assertFalse(host.describe(), host.shows("Connecting to the bridge…"));

        host.tap("Find bridge");
        awaitScreen(HomeActivity.class);
    }

    @Test
    public void searchesAnsweringTogetherLeaveOneNoBridgeDialog() {
        startPaired();
        // A Retry's search and the periodic check's search answer in the same turn.
        BridgeConnectionChecker.getInstance().onError("No bridge found", 1157);
        BridgeConnectionChecker.getInstance().onError("No bridge found", 1157);
        host.pump();
        assertEquals(host.describe(), 1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
    }

    @Test
    public void wifiLostShowsNoWifiAndFindBridgeGoesToDiscovery() {
        savedBridge();
        host.launch(SplashScreen.class);
        // Wi-Fi drops while the app connects: a check of the room list finds none.
        wifi(false);
        awaitScreen(GroupListActivity.class);
        assertTrue(host.describe(), host.waitFor(() -> host.shows(NO_WIFI) && host.shows("Lost Wifi Connection"), 20000));

        wifi(true);
        host.tap("Find bridge");
        awaitScreen(HomeActivity.class);
        await(bridge.address());
        // Finding the bridge again in discovery stores its address as the last connected IP.
        assertEquals(bridge.address(), PreferencesManager.getInstance().getLastConnectedIp());
    }

    @Test
    public void retryPassesTheOriginalErrorOnAfterItsLastRetry() {
        // As the checker uses it: a refused connection must still be a ConnectException at the end.
        ConnectException refused = new ConnectException("refused");
        AtomicInteger tries = new AtomicInteger();
        // doOnSubscribe counts each subscription, one per attempt: the first try plus three
        // retries makes 4.
        TestObserver<Object> observer = Observable.error(refused).doOnSubscribe(d -> tries.incrementAndGet())
                .retryWhen(new RetryWithDelay(3, 300)).test();
        assertTrue(observer.awaitTerminalEvent(5, TimeUnit.SECONDS));
        // An identity check: the very same exception object must come out, not a wrapper around
        // it.
        observer.assertError(error -> error == refused);
        assertEquals(4, tries.get());
    }
}
