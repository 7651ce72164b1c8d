/*
 * Finds or creates the single power reset sensor on the bridge and reports its id to
 * SensorListener. findSensor lists the bridge's sensors and keeps those matching a fixed type,
 * unique id and model id. handleSensors then creates a sensor when none matches, reports more than
 * one, or passes on the one id found. deleteSensor removes the sensor whose id is saved in
 * PreferencesManager.
 */
package philips.hue.powerreset;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;

import java.util.List;
import java.util.Objects;

import philips.hue.api2.PowerResetRules;
import philips.hue.data.PreferencesManager;
import philips.hue.api.HueClient;
import philips.hue.model.Sensor;
import philips.hue.response.HueParameterResponse;
import philips.hue.utils.RetryWithDelay;

import app.logging.Logger;

class PowerResetSensor {

    /**
     * Called without a null check, so the constructor must receive a non-null listener.
     */
    private final SensorListener listener;

    PowerResetSensor(SensorListener listener) {
        this.listener = listener;
    }

    private Boolean isPowerResetSensor(final Sensor sensor) {
        // All three fields must equal their literals exactly; a sensor missing any of them throws
        // NullPointerException here.
        return sensor.getType().equals("CLIPGenericStatus") && sensor.getUniqueid().equals("MB13579") && sensor.getModelid().equals("mb_power_reset");
    }

    private void logCreateError(Throwable throwable) {
        Logger.debug(throwable, "Error creating power reset sensor");
        Crashlytics.logException(new IllegalStateException("Error creating power reset sensor"));
    }

    /**
     * Runs once with every matching sensor, on an io thread because findSensor observes on
     * Schedulers.io.
     */
    private void handleSensors(List<Sensor> sensors) {
        if (sensors.isEmpty()) {
            Logger.info("No Power Reset Sensor was found on bridge. Creating a new one now");
            // Reads the stored username rather than the one passed to findSensor.
            final String username = PreferencesManager.getInstance().getLastConnectedUsername();
            HueClient.getInstance().getApi().createSensor(username, PowerResetRules.createPowerResetSensor())
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(this::onSensorCreated,
                            this::logCreateError);
        } else if (sensors.size() > 1) {
            // The listener is not called, so setup stops here.
            Logger.error("More then one Power Reset Sensors found on bridge");
            Crashlytics.logException(new IllegalStateException("More then one Power Reset Sensors found on bridge"));
        } else {
            Logger.info("Power Reset sensor found on bridge.");
            listener.onSensorIdReceived(sensors.get(0).getId());
        }
    }

    private void onSensorCreated(List<HueParameterResponse> responses) {
        // The success message is logged before the response is checked. Only the first entry of
        // the list is inspected.
        Logger.info("Successfully created power reset sensor on bridge");
        HueParameterResponse response = responses.get(0);
        // Needs a success part and no error part; the new id is read from the success object's
        // "id" field.
        if (response != null && response.getSuccess() != null && response.getError() == null) {
            String id = response.getSuccess().getAsJsonObject().get("id").getAsString();
            listener.onSensorIdReceived(id);
        } else {
            Logger.error("Error creating sensor.");
        }
    }

    void findSensor(String username) {
        // Both subscription and observation use Schedulers.io, so the listener is also called on
        // an io thread.
        HueClient.getInstance().getApi().getSensors(username)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(Sensor::toList)
                .flatMap(Observable::fromIterable)
                .filter(this::isPowerResetSensor).toList().toObservable().subscribe(this::handleSensors,
                error -> {
                    Logger.debug(error, "");
                    Crashlytics.logException(error);
                });
    }


    Observable<List<HueParameterResponse>> deleteSensor(final String username) {
        final String sensorId = PreferencesManager.getInstance().getPowerResetSensorId();
        // A null saved id becomes "" and is filtered out, so no request is sent. The stream still
        // completes, and the log below still runs. The saved id is not cleared here.
        return Observable.just(Objects.toString(sensorId, ""))
                .filter(id -> !TextUtils.isEmpty(id))
                .flatMap(id -> HueClient.getInstance().getApi().deleteSensor(username, id).retryWhen(new RetryWithDelay(3, 300)))
                .doOnComplete(() -> {
                    Logger.debug("Mb Sensor %s deleted", sensorId);
                });
    }

    interface SensorListener {
        void onSensorIdReceived(String sensorId);
    }
}
