/*
 * Rewrites the bridge rule named "PowerResetRule" so that it recalls the scene for the chosen
 * power-reset mode. The rule keeps its bridge id and uses the sensor id stored in preferences.
 */
package philips.hue.api2;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import philips.hue.api2.PowerResetRules.PowerResetMode;
import philips.hue.data.PreferencesManager;
import philips.hue.model.Rule;
import philips.hue.powerreset.PowerResetRuleManager;
import philips.hue.api.HueClient;
import philips.hue.response.HueParameterResponse;

public class PowerResetRuleUpdater {


    public static Observable<List<HueParameterResponse>> updatePowerResetRule(PowerResetMode resetMode, String username) {

        // With the power-reset deletion flag set, this stream completes without emitting anything,
        // so no rule is looked up.
        if (PreferencesManager.getInstance().isDeletePowerReset()) return Observable.<List<HueParameterResponse>>just(new ArrayList<>()).filter(t -> false);

        return  PowerResetRuleManager.findPowerResetRules(username)
                .filter(rule -> rule.getName().equals("PowerResetRule"))
                .flatMap(rule -> {

                    String sensorId =  PreferencesManager.getInstance().getPowerResetSensorId();
                    String sceneId;
                    // STARTUP_COLOR_RESET selects the startup-color scene; RETAIN_LAST_STATE and
                    // NONE both select the last-state scene.
                    if (resetMode == PowerResetMode.STARTUP_COLOR_RESET) {
                        sceneId =  PreferencesManager.getInstance().getPowerResetStartupColorSceneId();
                    } else {
                        sceneId =  PreferencesManager.getInstance().getPowerResetLastStateSceneId();
                    }

                    Rule powerResetRule = PowerResetRules.createPowerResetRule(sceneId, sensorId);
                    // Every rule with the matching name, duplicates included, gets its own update
                    // request with the same rebuilt body.
                    return HueClient.getInstance().getApi().updateRule(username, rule.getId(), powerResetRule);
                });
    }


}
