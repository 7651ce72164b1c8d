/*
 * Builds the objects for the power-reset setup: a generic status sensor, two scenes, a rule that
 * sets the sensor's status when any light is on, a rule that recalls a scene when that status is
 * 1, and per-schedule rules that write a schedule's light state into a scene at its trigger time.
 * Nothing here calls the bridge; callers send the returned objects.
 */
package philips.hue.api2;

import com.google.gson.annotations.SerializedName;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import philips.hue.model.ApiCommand;
import philips.hue.model.ApiCommand.HttpMethod;
import philips.hue.model.Light;
import philips.hue.model.Light.LightType;
import philips.hue.model.LightState;
import philips.hue.model.Rule;
import philips.hue.model.Rule.Condition;
import philips.hue.model.Scene;
import philips.hue.model.Schedule;
import philips.hue.model.Sensor;

import timber.log.Timber;

public class PowerResetRules {

    /**
     * The SerializedName values are the strings Gson reads and writes for each mode.
     */
    public enum PowerResetMode {

        @SerializedName("Retain Last State")
        RETAIN_LAST_STATE,

        @SerializedName("Startup Color")
        STARTUP_COLOR_RESET,

        @SerializedName("None")
        NONE
    }

    /**
     * When given the same sensor id as createPowerResetRule, this rule sets the status the other
     * rule waits for: once group 0 reports any light on, status becomes 1.
     */
    public static Rule createSensorStateRule(String sensorIdentifier) {

        Rule rule = new Rule();
        rule.setName("PRRuleToUpdateSensorState");

        Condition condition = new Condition();
        condition.setAddress("/groups/0/state/any_on");
        condition.setOperator("eq");
        condition.setValue("true");
        List<Condition> conditions = new ArrayList<>();
        conditions.add(condition);

        rule.setConditions(conditions);

        ApiCommand apiCommand = new ApiCommand();
        apiCommand.setAddress("/sensors/" + sensorIdentifier + "/state");
        apiCommand.setMethod(HttpMethod.PUT);

        JsonObject body = new JsonObject();
        body.addProperty("status", 1);
        apiCommand.setBody(body);

        List<ApiCommand> actions = new ArrayList<>();
        actions.add(apiCommand);

        rule.setActions(actions);
        return rule;

    }

    /**
     * The rule fires when the sensor's status equals 1 and recalls the chosen scene on group 0.
     */
    public static Rule createPowerResetRule(String chosenSceneId, String sensorIdentifier) {

        Rule rule = new Rule();
        rule.setName("PowerResetRule");

        Condition condition = new Condition();
        condition.setAddress("/sensors/" + sensorIdentifier + "/state/status");
        condition.setOperator("eq");
        condition.setValue("1");
        List<Condition> conditions = new ArrayList<>();
        conditions.add(condition);

        rule.setConditions(conditions);

        ApiCommand apiCommand = new ApiCommand();
        apiCommand.setMethod(HttpMethod.PUT);
        final JsonObject body = new JsonObject();
        body.addProperty("scene", chosenSceneId);
        apiCommand.setBody(body);
        apiCommand.setAddress("/groups/0/action");

        List<ApiCommand> actions = new ArrayList<>();
        actions.add(apiCommand);

        rule.setActions(actions);
        return rule;

    }


    /**
     * Builds a rule whose actions write the schedule's light state into the given scene, one
     * action per light, during a short window at the trigger time.
     */
    static Rule buildScheduleRule(final Schedule schedule, List<Light> lights, String sceneId) {

        LightState lightState = schedule.getLightState();
        // The schedule's own LightState is changed here, not a copy, so the caller's schedule
        // loses these two fields.
        if (lightState != null) {
            lightState.setColormode(null);
            lightState.setTransitiontime(null);
        }


        Rule rule = new Rule();
        // The name ties the rule to its schedule; ScheduleManager finds the rules to delete by
        // this exact name.
        rule.setName("PRScheduleRule" + schedule.getId());

        Date triggerDate = schedule.getTriggerTime();
        // With no trigger time, the rule carries only its name, without conditions or actions.
        if (triggerDate != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
            String time = sdf.format(triggerDate);
            // The window closes 10 s after the trigger: 07:30:00 gives "T07:30:00/T07:30:10". The
            // Date returned by getTriggerTime is itself moved forward by 10 s.
            triggerDate.setTime(triggerDate.getTime() + 10000);
            String onTime = "T" + time + "/" + "T" + sdf.format(triggerDate);

            String localtime;
            // A nonzero day value is put in front, so 5 turns that window into
            // "W5/T07:30:00/T07:30:10"; zero leaves the window without a weekday part.
            if (schedule.getRecurringDays() != 0) {
                localtime = "W" + schedule.getRecurringDays() + "/" + onTime;
            } else {
                localtime = onTime;
            }

            List<Condition> conditions = new ArrayList<>();
            Condition condition = new Condition();
            condition.setAddress("/config/localtime");
            condition.setOperator("in");
            condition.setValue(localtime);
            conditions.add(condition);

            List<ApiCommand> actions = new ArrayList<>();
            try {
                for (final Light light : lights) {

                    if (lightState != null) {
                        // Each light gets its own clone, so the per-type changes below do not
                        // carry over to the next light.
                        LightState lightStateCopy = lightState.clone();

                        if (light.getType() == LightType.COLOR_TEMPERATURE_LIGHT) {
                            // A color-temperature light gets no xy; its current ct, taken from the
                            // fetched light state, is sent instead.
                            if (lightStateCopy.getXy() != null) { // make sure to send correct color mode
                                lightStateCopy.setXy(null);
                                lightStateCopy.setCt(light.getState().getCt());
                            }
                        }
                        else if (light.getType() == LightType.DIMMABLE_LIGHT) {
                            lightStateCopy.setXy(null);
                            lightStateCopy.setCt(null);
                        }

                        ApiCommand apiCommand = new ApiCommand();
                        apiCommand.setAddress("/scenes/" + sceneId + "/lightstates/" + light.getIdentifier());
                        apiCommand.setMethod(HttpMethod.PUT);
                        apiCommand.setBody(new Gson().toJsonTree(lightStateCopy, LightState.class));
                        actions.add(apiCommand);
                    }
                }
            } catch (CloneNotSupportedException e) {
                Timber.v(e);
            }

            rule.setConditions(conditions);
            rule.setActions(actions);
        }


        return rule;
    }

    public static Scene createPowerResetScene(List<String> lights) {
        Scene scene = new Scene();
        scene.setName("PowerResetScene");
        scene.setRecycle(false);
        scene.setLights(lights);
        return scene;
    }

    public static Sensor createPowerResetSensor() {
        Sensor sensor = new Sensor();
        sensor.setManufacturerName("Sampleworks");
        sensor.setName("MBSensor");
        sensor.setModelid("mb_power_reset");
        sensor.setUniqueid("MB13579");
        sensor.setType("CLIPGenericStatus");
        sensor.setSwversion("1.0");
        return sensor;
    }


    public static Scene createStartupColorScene(List<String> lights) {
        Scene scene = new Scene();
        scene.setName("PowerResetStartupColorScene");
        scene.setRecycle(false);
        scene.setLights(lights);
        return scene;
    }


}
