/*
 * Sets up the power reset resources on the bridge for the last connected username by chaining
 * asynchronous steps. verifySettings finds or creates the sensor. Its id starts scene setup, and
 * the two scene ids start the rule check. The rule step then notifies the SetupListener and
 * refreshes scene lights. Each step stores its ids in PreferencesManager, which later steps and
 * deleteSettings read back. deleteSettings builds the reverse teardown of rules, then scenes, then
 * the sensor.
 */
package philips.hue.powerreset;

import io.reactivex.Observable;

import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;

import java.util.List;

import app.logging.Logger;
import philips.hue.api2.SceneSync;
import philips.hue.data.PreferencesManager;
import philips.hue.response.HueParameterResponse;

public class PowerResetManager implements PowerResetRuleManager.RulesListener, PowerResetSensor.SensorListener, PowerResetScenes.SceneIdsListener {

    /**
     * Set by verifySettings or deleteSettings and passed on by each callback to the next stage, so
     * one of those must run before any callback fires.
     */
    private String username;
    /**
     * Optional and may stay null; only onRulesCreated uses it, after a null check.
     */
    private SetupListener listener;

    /**
     * Creates only the required power reset resources if needed on the bridge.
     * When all resources are available a callback onSetupComplete is called.
     */

    @Override
    public void onRulesCreated() {
        Logger.info("Power Reset resources are now setup on the bridge.");
        if (listener != null) {
            listener.onSetupComplete();
        }
        // Runs even when no listener is set, after the listener has been notified.
        SceneSync.refreshSceneLights();
    }

    @Override
    public void onSensorIdReceived(String sensorId) {
        PreferencesManager.getInstance().setPowerResetSensorId(sensorId);
        Logger.info("Power Reset Sensor Id: %s", sensorId);
        new PowerResetScenes(this).setupScenes(username);
    }

    @Override
    public void onSceneIdsReceived(List<String> sceneIds) {
        // Needs at least two ids, ordered with the last-state scene at index 0 and the
        // startup-color scene at index 1. A shorter list throws IndexOutOfBoundsException here,
        // before anything is stored.
        PreferencesManager.getInstance().setPowerResetLastStateSceneId(sceneIds.get(0));
        PreferencesManager.getInstance().setPowerResetStartupColorSceneId(sceneIds.get(1));
        Logger.info("Power Reset Scene Id: %s", sceneIds);
        new PowerResetRuleManager(this).diagnoseAndFix(username);
    }

    public void setListener(SetupListener listener) {
        this.listener = listener;
    }

    public interface SetupListener {
        void onSetupComplete();
    }

    public void verifySettings() {
        username = PreferencesManager.getInstance().getLastConnectedUsername();
        // On an empty username the chain never starts, so the listener is never notified.
        if (TextUtils.isEmpty(username)) {
            Logger.error("Username is empty when verifying Power Reset Settings");
            Crashlytics.logException(new IllegalStateException("Username is empty when verifying Power Reset Settings"));
        } else {
            new PowerResetSensor(this).findSensor(username);
        }
    }

    public Observable<List<HueParameterResponse>> deleteSettings() {
        username = PreferencesManager.getInstance().getLastConnectedUsername();
        // Stays null when the username is empty, so callers must check. Each toList() waits for
        // the previous stage to complete, and the next stage runs even if that one emitted nothing.
        Observable<List<HueParameterResponse>> deleteAll = null;
        if (TextUtils.isEmpty(username)) {
            Logger.error("Username is empty when deleting Power Reset Settings");
            Crashlytics.logException(new IllegalStateException("Username is empty when deleting Power Reset Settings"));
        } else {
            /*Delete in order Rules, Scenes and Sensors*/
            deleteAll = new PowerResetRuleManager(this)
                    .deleteAllRules(username).toList().
                            flatMapObservable(responses -> new PowerResetScenes(this)
                                    .deleteScenes(username)).toList().flatMapObservable(responses -> new PowerResetSensor(this).deleteSensor(username));
        }
        // The chain is cold: nothing is deleted until a caller subscribes.
        return deleteAll;
    }
}
