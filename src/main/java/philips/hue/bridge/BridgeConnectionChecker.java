/*
 * Watches the bridge connection by fetching group 0 every 10 seconds and broadcasting a
 * BridgeState to registered listeners. A failed request of the connection kind reports CONNECTING
 * and starts a network search through BridgeConnector, with this object registered for the
 * results. When access points arrive, it picks the one whose MAC matches the last connected bridge
 * and reconnects to its IP with the username set through setUsername. A successful connect
 * unregisters this object and restarts polling. The paused flag, set whenever the timers stop,
 * discards poll results that arrive afterwards.
 */
package philips.hue.bridge;

import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.philips.lighting.hue.sdk.PHAccessPoint;
import com.philips.lighting.hue.sdk.PHHueSDK;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import philips.hue.BaseApplication;
import philips.hue.api.HueClient;
import philips.hue.data.PreferencesManager;
import philips.hue.powerreset.PowerResetScenes;
import philips.hue.onboarding.BridgeConnector;
import philips.hue.utils.RetryWithDelay;
import philips.hue.utils.UiUtils;

import retrofit2.HttpException;

import timber.log.Timber;

/**
 * This class checks the bridge status via polling and then initiates bridge reconnection
 */
public class BridgeConnectionChecker implements BridgeConnector.OnboardingListener {
    private static BridgeConnectionChecker instance;

    /**
     * Holds at most 25 listeners, and duplicates are kept, so the same listener added twice is
     * notified twice.
     */
    private BlockingQueue<BridgeStateListener> listeners = new ArrayBlockingQueue<>(25);

    /**
     * Read only by onAccessPointsFound. Until it is set, found bridges are ignored.
     */
    private String username;

    public void setUsername(String username) {
        this.username = username;
    }

    private Timer timer;
    private StatusCheckTask statusTask;

    /**
     * Set while the timers are stopped; results that arrive then are ignored
     */
    private boolean paused;

    public static BridgeConnectionChecker getInstance() {
        if (instance == null) {
            instance = new BridgeConnectionChecker();
        }
        return instance;
    }

    public enum BridgeState {
        CONNECTED("Bridge Connected"),
        CONNECTING("Connecting"),
        DISCONNECTED("Bridge Disconnected"),
        NO_WIFI("Lost Wifi Connection"),
        NO_BRIDGE_FOUND("No Bridge Found");

        String label;

        BridgeState(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    private BridgeConnectionChecker() {
    }

    /**
     * Throws IllegalStateException once 25 listeners are registered, because BlockingQueue.add
     * does not wait.
     */
    public void addListener(BridgeStateListener listener) {
        listeners.add(listener);
    }

    public void removeListener(BridgeStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Calls listeners synchronously on the calling thread, such as the Timer thread or an RxJava
     * worker. Listeners that touch views must therefore switch threads themselves.
     */
    private void notifyStateChanged(BridgeState status) {
        for (BridgeStateListener listener : this.listeners) {
            listener.onBridgeStateChanged(status);
        }
    }

    /**
     * The first check runs at once (delay 0), then every 10000 ms.
     */
    public void start() {
        // make sure only one timer runs
        stopTimers();
        Timber.d("Starting Timers");
        timer = new Timer();
        statusTask = new StatusCheckTask();
        timer.schedule(statusTask, 0, 10000);

        paused = false;
    }

    /**
     * Also unregisters from BridgeConnector, so a search already under way no longer leads to a
     * reconnect.
     */
    public void stop() {
        Timber.d("Closing Status Checker");
        stopTimers();
        BridgeConnector.getInstance().removeListener(this);
    }

    /**
     * Cancelling does not interrupt a check already running; the paused flag set below is what
     * makes its late result be ignored.
     */
    private void stopTimers() {
        Timber.d("Stopping Timers");
        if (timer != null) {
            timer.purge();
            timer.cancel();
            timer = null;
        }
        if (statusTask != null) {
            statusTask.cancel();
            statusTask = null;
        }

        paused = true;
    }

    /**
     * This task runs every 10 seconds and performs a get group API call with in a Timer
     */
    private class StatusCheckTask extends TimerTask {
        @Override
        public void run() {
            // Without Wi-Fi no request is made, and NO_WIFI is reported again on every tick.
            boolean wifiAvailable = UiUtils.isWifiConnected(
                BaseApplication.getInstance().getBaseContext());
            if (wifiAvailable) {
                // Uses the stored username, not the username field that onAccessPointsFound reads.
                String username = PreferencesManager.getInstance().getLastConnectedUsername();
                HueClient.getInstance()
                    .getApi()
                    // this endpoint is, just to check a call, not for what it springs up
                    .getGroup(username, "0")
                    .timeout(3, TimeUnit.SECONDS)
                    .retryWhen(new RetryWithDelay(3, 300))
                    .filter(response -> !paused)
                    .subscribe(response -> {
                        Timber.d("We don't care about response but only success");
                        // CONNECTED is sent on every successful tick, not only on a change, so
                        // listeners see it every 10 seconds.
                        notifyStateChanged(BridgeState.CONNECTED);

                        // save the scene ids for this username
                        new PowerResetScenes(null).saveSceneIds(username);
                    }, throwable -> {
                        if (!paused) {
                            // ConnectException and SocketTimeoutException are IOExceptions, so
                            // they must be tested here first. Otherwise they would fall into the
                            // DISCONNECTED branch instead of starting a search.
                            if (throwable instanceof ConnectException
                                || throwable instanceof SocketTimeoutException
                                || throwable instanceof TimeoutException
                                || throwable instanceof HttpException) {
                                Timber.d(
                                    "Hmm.., Wifi is connected but bridge is not, %s",
                                    "lets try to initiate a bridge search");

                                // this would mean that the bridge is not reachable

                                // notify others before the search, whose result may come at once
                                notifyStateChanged(BridgeState.CONNECTING);

                                // try searching the network
                                searchBridge();

                            } else if (throwable instanceof IOException
                                || throwable instanceof JsonSyntaxException) {
                                // Other I/O failures or a body Gson cannot parse are reported as
                                // DISCONNECTED without a search.
                                notifyStateChanged(BridgeState.DISCONNECTED);
                                Timber.d(throwable, "Bridge Disconnected");
                            } else {
                                Timber.d(throwable, "Unexpected Error Handling gracefully for now");
                            }
                        }
                    });
            } else {
                Timber.e("No Wifi Connection");
                notifyStateChanged(BridgeState.NO_WIFI);
            }
        }
    }

    /**
     * Registers before searching so the results reach onAccessPointsFound.
     */
    public void searchBridge() {
        BridgeConnector.getInstance().addListener(this);
        BridgeConnector.getInstance().searchBridges();
    }

    @Override
    public void onAccessPointsFound() {
        List<PHAccessPoint> accessPoints = PHHueSDK.getInstance().getAccessPointsFound();

        // Until a username is set, found bridges are ignored and no state is reported.
        if (!TextUtils.isEmpty(username)) {
            if (accessPoints != null && !accessPoints.isEmpty()) {
                String macAddressOfLastConnectedBridge =
                    PreferencesManager.getInstance()
                        .getLastConnectedMacAddress();

                //first converting to
                // lower case and comparing
                Timber.i("No of access point found: %d", accessPoints.size());
                String ipAddress = null;

                // Lower-cases each found MAC but not the stored one, so a match needs the stored
                // MAC in lower case. Null entries are skipped, and the first match wins.
                for (PHAccessPoint accessPoint : accessPoints) {
                    if (accessPoint != null
                        && accessPoint.getMacAddress()
                        .toLowerCase()
                        .equals(macAddressOfLastConnectedBridge)) {
                        ipAddress = accessPoint.getIpAddress();
                        Timber.i("Found last connected bridge ip: %s, mac: %s", ipAddress,
                                    macAddressOfLastConnectedBridge);
                        break;
                    }
                }

                // A match hands off to connectToBridge, whose outcome returns through
                // onBridgeConnected or onError. No match reports NO_BRIDGE_FOUND.
                if (!TextUtils.isEmpty(ipAddress)) {
                    BridgeConnector.getInstance().connectToBridge(ipAddress, username);
                } else {
                    notifyStateChanged(BridgeState.NO_BRIDGE_FOUND);
                }
            } else {
                // An empty search only logs, so listeners keep the CONNECTING state sent before
                // the search.
                Timber.w(
                    "A Search was performed for bridge but no bridge found in network");
            }
        }
    }

    /**
     * The username parameter here hides the field but is only logged.
     */
    @Override
    public void onBridgeConnected(String ipAddress, String username) {
        Timber.d("onBridgeConnected %s, %s", username, ipAddress);
        notifyStateChanged(BridgeState.CONNECTED);

        BridgeConnector.getInstance().removeListener(this);

        // restart the status checker
        start();
    }

    /**
     * Only unregisters; the polling timer keeps running, so a later failing tick starts another
     * search.
     */
    @Override
    public void onAuthenticationRequired(PHAccessPoint accessPoint) {
        Timber.w("Authentication required.. this is bad here.. this shouldn't happen !");
        BridgeConnector.getInstance().removeListener(this);
    }

    @Override
    public void onAuthenticationFailed(int code, String message) {
        Timber.e("Can't pushlink here :(, %d, %s", code, message);
        BridgeConnector.getInstance().removeListener(this);
    }

    /**
     * Code 46 searches again and code 1157 reports NO_BRIDGE_FOUND, both while still registered.
     * Any other code reports DISCONNECTED, unregisters and restarts polling.
     */
    @Override
    public void onError(String message, int code) {
        Timber.e("Error while connecting to bridge, %s %d", message, code);
        // 46 and 1157 are error codes reported by the Hue SDK
        if (code == 46) {
            Timber.d("Performing a bridge search");
            BridgeConnector.getInstance().searchBridges();
        } else if (code == 1157) {
            Timber.d("No Bridge Found");
            notifyStateChanged(BridgeState.NO_BRIDGE_FOUND);
        } else {
            Timber.w("Restarting bridge connection status checker due to some unexpected error");
            notifyStateChanged(BridgeState.DISCONNECTED);

            // try to reconnect
            BridgeConnector.getInstance().removeListener(this);
            start();
        }
    }
}
