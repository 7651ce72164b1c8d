/*
 * Wraps the Hue SDK's listener callbacks in a lazily created singleton that drives bridge
 * onboarding. It starts bridge searches, push-link authentication and connections, then passes SDK
 * events on to the registered OnboardingListener objects. A connection starts in connectToBridge
 * or connectAccessPoint. When the SDK reports success, onBridgeConnected saves the bridge's IP,
 * username and MAC in PreferencesManager and points HueClient at that IP. The ipScanStarted flag
 * lets a failed regular search fall back to an IP scan once, and the username field lets onError
 * treat code 27 as a bridge that is already connected. getInstance must run before SDK events can
 * arrive, since it registers this object as the listener.
 */
package philips.hue.onboarding;

import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.philips.hue.R;
import com.philips.lighting.hue.sdk.PHAccessPoint;
import com.philips.lighting.hue.sdk.PHBridgeSearchManager;
import com.philips.lighting.hue.sdk.PHHueSDK;
import com.philips.lighting.hue.sdk.PHSDKListener;
import com.philips.lighting.hue.sdk.bridge.impl.PHBridgeImpl;
import com.philips.lighting.hue.sdk.exception.PHHueException;
import com.philips.lighting.model.PHBridge;
import com.philips.lighting.model.PHHueParsingError;

import java.net.ConnectException;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import philips.hue.BaseApplication;
import philips.hue.api.HueClient;
import philips.hue.model.Group;
import philips.hue.data.PreferencesManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import timber.log.Timber;

public class BridgeConnector implements PHSDKListener {
    /**
     * Set when onError starts the IP-scan fallback and never reset, so the scan runs at most once
     * for this instance.
     */
    private boolean ipScanStarted = false;
    /**
     * Username of the last connectToBridge attempt that went through the SDK; onError reuses it
     * for code 27 to report a connection.
     */
    private String username;
    /**
     * Holds at most ten listeners because of the queue's fixed capacity; its iterator stays valid
     * if listeners are added or removed while events are being sent.
     */
    @SuppressWarnings("squid:S1317")
    private BlockingQueue<OnboardingListener> listeners = new ArrayBlockingQueue<>(10);

    private static BridgeConnector instance;

    /**
     * The first call creates the instance and configures the SDK with the app name and device
     * model, which also registers the listener; later calls return the same instance.
     */
    public static BridgeConnector getInstance() {
        if (instance == null) {
            instance = new BridgeConnector();
            instance.configureSdk(BaseApplication.getInstance().getString(R.string.app_name), Build.MODEL);
        }
        return instance;
    }

    private BridgeConnector() {
        // private constructor for singleton class
    }

    private void configureSdk(@NonNull String appName, @NonNull String deviceName) {
        PHHueSDK.getInstance().setAppName(appName);
        PHHueSDK.getInstance().setDeviceName(deviceName);
        // Without this registration none of the callback methods below would be invoked.
        PHHueSDK.getInstance().getNotificationManager().registerSDKListener(this);
    }

    public void startPushlinkAuthentication(@NonNull PHAccessPoint accessPoint) {
        PHHueSDK.getInstance().startPushlinkAuthentication(accessPoint);
    }

    /**
     * If the SDK does not consider the access point connected, the SDK connects and reports back
     * through its callbacks. Otherwise a REST request for group 0 checks that the bridge really
     * answers before success is reported.
     */
    public void connectToBridge(@NonNull final String ipAddress, @NonNull final String username) {
        Timber.d("Trying to connect with %s %s ", username, ipAddress);
        final PHAccessPoint accessPoint = new PHAccessPoint();
        accessPoint.setIpAddress(ipAddress);
        accessPoint.setUsername(username);
        if (!PHHueSDK.getInstance().isAccessPointConnected(accessPoint)) {
            // Stored only on this branch, so a later code 27 from the SDK can be turned into
            // onBridgeConnected.
            this.username = accessPoint.getUsername();
            Timber.d("Access point isn't already connected %s", accessPoint.getIpAddress());
            PHHueSDK.getInstance().connect(accessPoint);
        } else {
            Timber.d("As per SDK Access point is already connected %s", accessPoint.getIpAddress());
            HueClient.getInstance().setBaseUrl(ipAddress);
            HueClient.getInstance().getApi().getGroupCall(username, "0").enqueue(new Callback<Group>() {
                @Override
                public void onResponse(@NonNull Call<Group> call, @NonNull Response<Group> response) {
                    // A response shows the bridge is reachable, so the cached configuration gets
                    // this IP and username before the normal connected path runs.
                    PHHueSDK.getInstance().getSelectedBridge().getResourceCache().getBridgeConfiguration().setIpAddress(ipAddress);
                    PHHueSDK.getInstance().getSelectedBridge().getResourceCache().getBridgeConfiguration().setUserName(username);
                    onBridgeConnected(PHHueSDK.getInstance().getSelectedBridge(), username);
                }

                @Override
                public void onFailure(@NonNull Call<Group> call, @NonNull Throwable t) {
                    // A ConnectException means the SDK's connected state was stale. Heartbeats are
                    // stopped and the bridge is disconnected before reconnecting, so the SDK
                    // reports again through its callbacks.
                    if (t instanceof ConnectException) {
                        Timber.e("Seems like cache has wrong information and access point isn't really connected. %s", "Performing a reconnect");
                        try {
                            PHBridge selectedBridge = PHHueSDK.getInstance().getSelectedBridge();
                            PHHueSDK.getInstance().disableAllHeartbeat();
                            PHHueSDK.getInstance().disableHeartbeat(selectedBridge);
                            PHHueSDK.getInstance().disconnect(selectedBridge);
                            PHHueSDK.getInstance().connect(accessPoint);
                        } catch (PHHueException exception) {
                            //TODO: I am still not clear about how to handle, some SDK bug.
                            Timber.d(exception, "some SDK bug. At this moment I am not sure what to do about it.");
                            // Code -1 matches none of onError's special cases, so it reaches
                            // listeners as a plain error.
                            onError(-1, exception.getMessage());
                        }
                    } else {
                        Timber.e("Something else went wrong");
                        onError(-1, t.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Duplicates are ignored, so each listener receives an event once.
     */
    public void addListener(@NonNull OnboardingListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Disconnects only when a selected bridge exists and has a cached IP; otherwise nothing is
     * done beyond logging.
     */
    void disconnectBridge() {
        PHBridge selectedBridge = PHHueSDK.getInstance().getSelectedBridge();
        if (selectedBridge != null) {
            String connectedIP = selectedBridge.getResourceCache().getBridgeConfiguration().getIpAddress();
            Timber.w("Disconnecting with bridge Ip Address: %s", connectedIP);
            if (connectedIP != null) {
                PHHueSDK.getInstance().disableHeartbeat(selectedBridge);
                PHHueSDK.getInstance().disconnect(selectedBridge);
            }
        } else {
            Timber.d("Nothing to disconnect from, Current bridge is null");
        }
    }

    /**
     * Use this method to connect to an Access point.
     *
     * @param selectedAccessPoint The accesspoint which you want to connect to.
     */
    void connectAccessPoint(PHAccessPoint selectedAccessPoint) {
        try {
            // With a MAC present, the username that onBridgeConnected saved for that MAC is
            // applied. With no MAC, the access point connects without a username being set here.
            String macAddress = selectedAccessPoint.getMacAddress();
            if (TextUtils.isEmpty(macAddress)) {
                Timber.e("Mac address is empty");
            } else {
                selectedAccessPoint.setUsername(PreferencesManager.getInstance().getUsernameForMac(macAddress));
                Timber.i("Connecting to IP: %s, User: %s, MAC: %s", selectedAccessPoint.getIpAddress(), selectedAccessPoint.getUsername(), selectedAccessPoint.getMacAddress());
            }
            //Disconnect from currently connected bridge or disconnect any bridge when user wants to connect again
            try {
                PHBridge selectedBridge = PHHueSDK.getInstance().getSelectedBridge();
                if (selectedBridge != null) {
                    PHHueSDK.getInstance().disconnect(selectedBridge);
                }
            } catch (Exception e) {
                // Disconnect failures are only logged, so the new connection is still attempted.
                Timber.v(e);
            }
            PHHueSDK.getInstance().connect(selectedAccessPoint);
        } catch (PHHueException e) {
            // Sent to onError as code 27, which reports a connection when connectToBridge has
            // stored a username.
            onError(27, e.getMessage());
        }
    }

    public void removeListener(@NonNull OnboardingListener listener) {
        listeners.remove(listener);
    }

    public void searchBridges() {
        // SDK service 1 is the bridge search manager
        PHBridgeSearchManager manager = (PHBridgeSearchManager) PHHueSDK.getInstance().getSDKService((byte) 1);
        // Results arrive later through onAccessPointsFound, or through onError with 1157 when
        // nothing is found.
        manager.search(true, true);
    }

    @Override
    public void onAccessPointsFound(List<PHAccessPoint> list) {
        Timber.w("Access Points Found %d ", list.size());
        // An empty result leaves the SDK's found list and the listeners untouched. Otherwise the
        // list is replaced, not merged, before listeners are told.
        if (list.size() > 0) {
            PHHueSDK.getInstance().getAccessPointsFound().clear();
            PHHueSDK.getInstance().getAccessPointsFound().addAll(list);
            for (OnboardingListener listener : listeners) {
                if (listener != null) {
                    listener.onAccessPointsFound();
                }
            }
        }
    }

    @Override
    public void onAuthenticationRequired(PHAccessPoint phAccessPoint) {
        Timber.w("Authentication Required.");
        for (OnboardingListener listener : listeners) {
            if (listener != null) {
                // Listeners receive the access point so they can ask the user to press the
                // bridge's link button and call startPushlinkAuthentication.
                listener.onAuthenticationRequired(phAccessPoint);
            }
        }
    }

    @Override
    public void onBridgeConnected(@NonNull PHBridge phBridge, @NonNull String username) {
        // Model id "BSB002" sets the gen2 preference; any other model clears it.
        switch (phBridge.getResourceCache().getBridgeConfiguration().getModelId()) {
            case "BSB002":
                PreferencesManager.getInstance().setBridgeGen2(true);
                break;
            default:
                PreferencesManager.getInstance().setBridgeGen2(false);
                break;
        }
        Timber.d("On Bridge Connected: %s %s", phBridge.getResourceCache().getBridgeConfiguration().getIpAddress(), username);
        PHHueSDK.getInstance().setSelectedBridge(phBridge);

        // The IP goes to the SDK's bridge delegator and to HueClient, so SDK traffic and REST
        // calls both target this bridge. The cast assumes the SDK's PHBridgeImpl.
        String bridgeIp = phBridge.getResourceCache().getBridgeConfiguration().getIpAddress();
        ((PHBridgeImpl) PHHueSDK.getInstance().getSelectedBridge()).getBridgeDelegator().onIPAddressChanged(bridgeIp);

        HueClient.getInstance().setBaseUrl(bridgeIp);

        // The MAC-to-username mapping saved below is what connectAccessPoint reads back on later
        // connections.
        PreferencesManager.getInstance().saveLastConnectedIp(bridgeIp);
        PreferencesManager.getInstance().saveLastConnectedUsername(username);

        String macAddress = phBridge.getResourceCache().getBridgeConfiguration().getMacAddress();
        if (TextUtils.isEmpty(macAddress)) {
            Timber.e("No mac address found");
        } else {
            PreferencesManager.getInstance().saveLastConnectedMacAddress(macAddress);
            PreferencesManager.getInstance().saveUsernameForMac(macAddress, username);
            Timber.i("OnBridgeConnected IP: %s, User: %s, MAC: %s", bridgeIp, username, macAddress);
        }

        for (OnboardingListener listener : listeners) {
            if (listener != null) {
                listener.onBridgeConnected(bridgeIp, username);
            }
        }
    }

    /**
     * Cache updates are not acted on.
     */
    @Override
    public void onCacheUpdated(List<Integer> list, PHBridge phBridge) {
    }

    @Override
    public void onConnectionLost(PHAccessPoint accessPoint) {
        Timber.v("onConnectionLost %s ", accessPoint.getIpAddress());
        // Adds each lost access point to the SDK's disconnected list only once;
        // onConnectionResumed removes it again.
        if (!PHHueSDK.getInstance().getDisconnectedAccessPoint().contains(accessPoint)) {
            PHHueSDK.getInstance().getDisconnectedAccessPoint().add(accessPoint);
        }
    }

    @Override
    public void onConnectionResumed(PHBridge bridge) {
        Timber.v("onConnectionResumed %s", bridge.getResourceCache().getBridgeConfiguration().getIpAddress());
        // Refreshes the heartbeat time for this IP, then removes every disconnected entry with the
        // same IP.
        PHHueSDK.getInstance().getLastHeartbeat().put(bridge.getResourceCache().getBridgeConfiguration().getIpAddress(), System.currentTimeMillis());
        for (int i = 0; i < PHHueSDK.getInstance().getDisconnectedAccessPoint().size(); i++) {
            if (PHHueSDK.getInstance().getDisconnectedAccessPoint().get(i).getIpAddress().equals(bridge.getResourceCache().getBridgeConfiguration().getIpAddress())) {
                // The post-decrement keeps i on the element that shifts into the freed slot. With
                // entries [A, A, B] matching A, index 0 is removed, index 0 is checked again and
                // the second A goes, then B is kept.
                PHHueSDK.getInstance().getDisconnectedAccessPoint().remove(i--);
            }
        }
    }

    @Override
    public void onError(int code, final String message) {
        // Codes 1 and 1158 are reported only as authentication failures and skip the handling
        // below.
        if ((code == 1) || (code == 1158)) {
            Timber.e("Authentication Failed");
            for (OnboardingListener listener : listeners) {
                if (listener != null) {
                    listener.onAuthenticationFailed(code, message);
                }
            }
        } else {
            if (code == 1157) {
                // No bridge found by the regular search: fall back to an IP scan once
                if (PHHueSDK.getInstance().getAccessPointsFound().isEmpty()) {
                    // The scan starts only when no access points are known and it has not run
                    // before. Starting it returns early, so listeners never see that error; a
                    // later 1157 is passed on to them.
                    if (!ipScanStarted) {
                        PHBridgeSearchManager manager = (PHBridgeSearchManager) PHHueSDK.getInstance().getSDKService((byte) 1);
                        manager.search(false, false, true);
                        ipScanStarted = true;
                        Timber.i("Performing Ip Scan");
                        return;
                    }
                }
            } else if (code == 27) {
                // With a stored username, code 27 is reported as a connection and then still goes
                // to listeners as an error below.
                if (!TextUtils.isEmpty(username)) {
                    Timber.e("Bridge already connected");
                    onBridgeConnected(PHHueSDK.getInstance().getSelectedBridge(), username);
                }
            }
            Timber.e("%s, %d", message, code);

            // Code 22 is only logged; every other code that reaches this point goes to listeners.
            if (code != 22) {
                for (OnboardingListener listener : listeners) {
                    if (listener != null) {
                        listener.onError(message, code);
                    }
                }
            } else {
                Timber.w("Ignoring NO_CONNECTION Error as not sure why SDK keeps on firing this error.");
            }
        }
    }

    @Override
    public void onParsingErrors(List<PHHueParsingError> parsingErrorsList) {
        // Parsing errors are only logged, never passed to listeners.
        for (PHHueParsingError parsingError : parsingErrorsList) {
            Timber.e("ParsingError : %s", parsingError.getMessage());
        }
    }

    /**
     * Receives the events that BridgeConnector passes on; unlike the SDK callback, onError here
     * takes the message before the code.
     */
    public interface OnboardingListener {
        void onAuthenticationFailed(int code, String message);

        void onAuthenticationRequired(PHAccessPoint accessPoint);

        void onError(String message, int code);

        void onBridgeConnected(String ipAddress, String username);

        void onAccessPointsFound();
    }
}
