/*
 * Base for the app tests. Before each test it resets the app's singletons and Rx schedulers,
 * starts a local BridgeServer, and points bridge search at it through the hue.bridges property. It
 * then turns Wi-Fi on and creates a fresh Host. After each test it undoes these steps. savedBridge
 * and startPaired put the app into the paired state, and the await helpers wait on the Host with a
 * fixed timeout.
 */
package philips.hue;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonObject;
import com.philips.lighting.hue.sdk.PHHueSDK;

import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;

import philips.hue.api.HueClient;
import philips.hue.bridge.BridgeConnectionChecker;
import philips.hue.data.PreferencesManager;
import philips.hue.lights.groups.GroupListActivity;
import philips.hue.onboarding.BridgeConnector;

import stubs.bridge.BridgeServer;

/**
 * Runs the app as a phone at home would: on Wi-Fi, with the bridge stand-in on loopback where the
 * SDK stand-in's search finds it. The app's singletons start fresh for every test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * The username that savedBridge adds to the bridge's whitelist and stores as paired.
     */
    protected static final String USER = "0123456789abcdef0123456789abcdef";
    protected BridgeServer bridge;
    protected Host host;

    @Before
    public void startBridge() {
        resetApp();
        bridge = new BridgeServer();
        // Port 0 asks for any free port, so the server never depends on a fixed one.
        bridge.start(0);
        System.setProperty("hue.bridges", bridge.address());
        // Installs the active, connected Wi-Fi network that UiUtils.isWifiConnected looks for.
        wifi(true);
        host = new Host();
    }

    @After
    public void stopBridge() {
        // The connection checker stops before the server, so its polling ends before the address
        // goes dead.
        BridgeConnectionChecker.getInstance().stop();
        bridge.stop();
        System.clearProperty("hue.bridges");
        resetApp();
    }

    private static void resetApp() {
        // Polls, throttles and retries of a finished test end with it, and reach no later bridge.
        Schedulers.shutdown();
        // Started again right away so that the next test finds working schedulers.
        Schedulers.start();
        for (Class<?> type : new Class<?>[] {HueClient.class, PreferencesManager.class, BridgeConnector.class,
                BridgeConnectionChecker.class, PHHueSDK.class}) {
            try {
                // Each listed class must declare a static field named instance. A missing field
                // throws, failing the test rather than leaving state behind.
                Field field = type.getDeclaredField("instance");
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static void wifi(boolean on) {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Off means no active network at all, so isWifiConnected returns false.
        shadowOf(manager).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** A user the bridge knows, saved as the app saves a paired bridge. */
    protected void savedBridge() {
        // The whitelist entry is what lets the bridge accept USER. The mac is read from the
        // bridge, so the saved pairing matches it.
        bridge.state("config/whitelist").getAsJsonObject().add(USER, new JsonObject());
        PreferencesManager preferences = PreferencesManager.getInstance();
        preferences.saveLastConnectedIp(bridge.address());
        preferences.saveLastConnectedUsername(USER);
        String mac = bridge.state("config/mac").getAsString();
        preferences.saveLastConnectedMacAddress(mac);
        preferences.saveUsernameForMac(mac, USER);
    }

    /** Starts the app with a saved bridge and waits for the room list to load. */
    protected void startPaired() {
        savedBridge();
        host.launch(SplashScreen.class);
        awaitScreen(GroupListActivity.class);
        // Waiting for this text, not just the screen, means the groups have loaded before the test
        // goes on.
        await("All lights");
    }

    protected void awaitScreen(Class<? extends Activity> screen) {
        // Both waits give up after 15000 ms. The message includes host.describe(), so a failure
        // shows what was on screen.
        assertTrue("Expected " + screen.getSimpleName() + ", on " + host.describe(),
                host.waitFor(() -> screen.isInstance(host.top()), 15000));
    }

    protected void await(String text) {
        assertTrue("Expected \"" + text + "\" on " + host.describe(), host.waitFor(() -> host.shows(text), 15000));
    }
}
