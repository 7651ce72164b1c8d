/*
 * Stand-in for the lighting SDK (served by no registry). It talks to the bridge's REST API over
 * HTTP on background threads and hands every listener callback to the main looper.
 * Setting: system property "hue.pushlink.timeout.ms" (default 30000) limits push-link pairing.
 */
package com.philips.lighting.hue.sdk;

import com.philips.lighting.hue.sdk.bridge.impl.PHBridgeImpl;
import com.philips.lighting.hue.sdk.exception.PHHueException;
import com.philips.lighting.hue.sdk.heartbeat.PHHeartbeatManager;
import com.philips.lighting.model.PHBridge;
import com.philips.lighting.model.PHBridgeConfiguration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class PHHueSDK {
    private static PHHueSDK instance;

    private final PHNotificationManager notificationManager = new PHNotificationManager();
    private final PHBridgeSearchManager searchManager = new PHBridgeSearchManager(this);
    private final PHHeartbeatManager heartbeatManager = new PHHeartbeatManager();
    private final List<PHAccessPoint> accessPointsFound = new ArrayList<>();
    private final List<PHAccessPoint> disconnectedAccessPoints = new ArrayList<>();
    private final Map<String, Long> lastHeartbeat = new HashMap<>();
    /** Ips of the connected access points. */
    private final Set<String> connected = ConcurrentHashMap.newKeySet();
    /** Counts push-link runs; a run stops once a newer one starts. */
    private final AtomicInteger pushlinkRun = new AtomicInteger();
    private final ExecutorService worker = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "sdk-stand-in");
        thread.setDaemon(true);
        return thread;
    });
    private PHBridge selectedBridge;
    private String appName = "";
    private String deviceName = "";

    public static synchronized PHHueSDK getInstance() {
        if (instance == null) {
            instance = new PHHueSDK();
        }
        return instance;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public PHNotificationManager getNotificationManager() {
        return notificationManager;
    }

    public PHHeartbeatManager getHeartbeatManager() {
        return heartbeatManager;
    }

    /** Service 1 is the bridge search manager; there is no other service. */
    public Object getSDKService(byte service) {
        return service == 1 ? searchManager : null;
    }

    public List<PHAccessPoint> getAccessPointsFound() {
        return accessPointsFound;
    }

    public List<PHAccessPoint> getDisconnectedAccessPoint() {
        return disconnectedAccessPoints;
    }

    public Map<String, Long> getLastHeartbeat() {
        return lastHeartbeat;
    }

    public PHBridge getSelectedBridge() {
        return selectedBridge;
    }

    public void setSelectedBridge(PHBridge bridge) {
        selectedBridge = bridge;
    }

    public boolean isAccessPointConnected(PHAccessPoint accessPoint) {
        return accessPoint.getIpAddress() != null && connected.contains(accessPoint.getIpAddress());
    }

    /**
     * Empty here, so nothing stops; in the SDK this stops that bridge's heartbeat polling.
     */
    public void disableHeartbeat(PHBridge bridge) {
    }

    /**
     * Also empty; the SDK stops every bridge's heartbeat.
     */
    public void disableAllHeartbeat() {
    }

    public void disconnect(PHBridge bridge) {
        String ip = bridge.getResourceCache().getBridgeConfiguration().getIpAddress();
        if (ip != null) {
            connected.remove(ip);
        }
    }

    /**
     * Asks the bridge for the access point's user's configuration: known user -> onBridgeConnected,
     * unknown or empty user -> onAuthenticationRequired, no answer -> onError(46, ..).
     *
     * @throws PHHueException when the access point is already connected
     */
    public void connect(final PHAccessPoint accessPoint) {
        if (isAccessPointConnected(accessPoint)) {
            throw new PHHueException("Access point " + accessPoint.getIpAddress() + " is already connected");
        }
        worker.execute(() -> connectNow(accessPoint));
    }

    private void connectNow(final PHAccessPoint accessPoint) {
        final String ip = accessPoint.getIpAddress();
        final String user = accessPoint.getUsername();
        Object answer;
        try {
            boolean noUser = user == null || user.isEmpty();
            answer = new JSONTokener(http(ip, "GET", noUser ? "/api/config" : "/api/" + user + "/config", null)).nextValue();
            if (noUser || !(answer instanceof JSONObject)) {
                notificationManager.notifyListeners(listener -> listener.onAuthenticationRequired(accessPoint));
                return;
            }
        } catch (IOException | JSONException e) {
            notificationManager.notifyListeners(listener -> listener.onError(46, "Bridge not responding: " + e.getMessage()));
            return;
        }
        JSONObject config = (JSONObject) answer;
        final PHBridge bridge = new PHBridgeImpl(new PHBridgeConfiguration(ip, user,
                config.optString("mac", accessPoint.getMacAddress()), config.optString("modelid", null)));
        connected.add(ip);
        notificationManager.notifyListeners(listener -> listener.onBridgeConnected(bridge, user));
    }

    /**
     * Asks the bridge for a new user about once a second until its link button is pressed (then
     * connects with that user) or the time-out passes (then onError(1158, ..)).
     */
    public void startPushlinkAuthentication(final PHAccessPoint accessPoint) {
        final int run = pushlinkRun.incrementAndGet();
        final long deadline = System.currentTimeMillis() + Long.getLong("hue.pushlink.timeout.ms", 30000L);
        worker.execute(() -> {
            while (run == pushlinkRun.get() && System.currentTimeMillis() < deadline) {
                try {
                    String body = new JSONObject().put("devicetype", appName + "#" + deviceName).toString();
                    JSONObject first = new JSONArray(http(accessPoint.getIpAddress(), "POST", "/api", body)).getJSONObject(0);
                    if (first.has("success")) {
                        accessPoint.setUsername(first.getJSONObject("success").getString("username"));
                        connectNow(accessPoint);
                        return;
                    }
                } catch (IOException | JSONException e) {
                    // not answered yet: ask again until the time-out
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
            }
            if (run == pushlinkRun.get()) {
                notificationManager.notifyListeners(listener -> listener.onError(1158, "Authentication failed: link button not pressed"));
            }
        });
    }

    void runInBackground(Runnable job) {
        worker.execute(job);
    }

    /** One HTTP exchange with the bridge at ip (host or host:port); answers the reply's body. */
    static String http(String ip, String method, String path, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://" + ip + path).openConnection();
        try {
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            connection.setRequestMethod(method);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }
}
