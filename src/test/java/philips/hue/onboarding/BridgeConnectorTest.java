/*
 * A test of how `BridgeConnector` translates SDK error codes into calls on its onboarding
 * listeners. A `Recorder` listener logs each call as a short string in order, and the test
 * compares that log against the expected sequence. After pairing, it checks codes that
 * authentication failures report, the already-connected case, and the one-time IP scan started
 * when no bridge has been found.
 */
package philips.hue.onboarding;

import static org.junit.Assert.assertEquals;

import com.philips.lighting.hue.sdk.PHAccessPoint;
import com.philips.lighting.hue.sdk.PHHueSDK;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import philips.hue.AppTestBase;

/** The SDK error codes as BridgeConnector hands them to the onboarding screens. */
public class BridgeConnectorTest extends AppTestBase {
    /**
     * Listener calls in the order they arrived, written by Recorder and cleared between steps.
     */
    private final List<String> heard = new ArrayList<>();

    @Test
    public void errorCodesReachTheListenersAsTheScreensExpect() {
        startPaired();
        BridgeConnector connector = BridgeConnector.getInstance();
        connector.addListener(new Recorder());

        connector.onError(1, "link button not pressed");
        connector.onError(1158, "authentication failed");
        connector.onError(22, "no connection");
        // 27 (already connected) after a connect with a user: reported connected, then the error.
        connector.onError(27, "already connected");
        // Codes 1 and 1158 become authentication failures, and 22 produces no listener call. Code
        // 27 gives a connected callback with the paired address and user, followed by the error.
        assertEquals(Arrays.asList("failed 1", "failed 1158", "connected " + bridge.address() + " " + USER, "error 27"), heard);

        // 1157 (no bridge found) with none found yet: one IP scan instead of the error; it finds the bridge.
        heard.clear();
        connector.onError(1157, "no bridge found");
        // The scan is asynchronous; the assertion below checks what arrived within the wait.
        host.waitFor(() -> !heard.isEmpty(), 5000);
        assertEquals(Arrays.asList("found " + bridge.address()), heard);

        // The IP scan is not run again.
        heard.clear();
        // Emptying the SDK's found list makes "none found yet" true again, so any difference in
        // the result can only come from the scan already having run.
        PHHueSDK.getInstance().getAccessPointsFound().clear();
        connector.onError(1157, "no bridge found");
        // Gives a scan time to report, if one were started.
        host.run(500);
        assertEquals(Arrays.asList("error 1157"), heard);
    }

    /**
     * Logs each listener callback as a short string; only the code is kept, not the message.
     */
    private class Recorder implements BridgeConnector.OnboardingListener {
        @Override
        public void onAuthenticationFailed(int code, String message) {
            heard.add("failed " + code);
        }

        @Override
        public void onAuthenticationRequired(PHAccessPoint accessPoint) {
            heard.add("required");
        }

        @Override
        public void onError(String message, int code) {
            heard.add("error " + code);
        }

        @Override
        public void onBridgeConnected(String ipAddress, String username) {
            heard.add("connected " + ipAddress + " " + username);
        }

        @Override
        public void onAccessPointsFound() {
            // Assumes at least one access point has been found; with an empty list, `get(0)`
            // throws.
            heard.add("found " + PHHueSDK.getInstance().getAccessPointsFound().get(0).getIpAddress());
        }
    }
}
