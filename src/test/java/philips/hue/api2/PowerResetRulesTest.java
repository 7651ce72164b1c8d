/*
 * Pins the exact JSON that PowerResetRules builds for three kinds of rule by serialising each rule
 * with a plain Gson and comparing strings. Lights and schedules are parsed from JSON snippets, so
 * their fields arrive through Gson and not through setters. The schedule rule test covers a weekly
 * time, a time that wraps past midnight, and a schedule with no time.
 */
package philips.hue.api2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import philips.hue.model.Light;
import philips.hue.model.Rule;
import philips.hue.model.Schedule;

/** The rule bodies power reset rests on. */
@RunWith(RobolectricTestRunner.class)
public class PowerResetRulesTest {
    private final Gson gson = new Gson();

    /**
     * Every light is on, with ct 300 and an xy point, so only its type decides which of these
     * fields the expected rule keeps.
     */
    private Light light(String id, String type) {
        Light light = gson.fromJson("{\"type\":\"" + type + "\",\"state\":{\"on\":true,\"ct\":300,\"xy\":[0.1,0.2]}}",
                Light.class);
        light.setIdentifier(id);
        return light;
    }

    private Schedule schedule(String localtime) {
        // The command body carries on, bri, xy and transitiontime, and the expected rules show
        // which of these each light type gets.
        Schedule schedule = gson.fromJson("{\"localtime\":\"" + localtime + "\",\"command\":{\"address\":\"/api/u/groups/1/action\","
                + "\"method\":\"PUT\",\"body\":{\"on\":true,\"bri\":100,\"xy\":[0.3,0.4],\"transitiontime\":30}}}",
                Schedule.class);
        schedule.setId("5");
        return schedule;
    }

    @Test
    public void scheduleRuleWritesEachLightsStateIntoTheSceneForTenSeconds() {
        List<Light> lights = new ArrayList<>();
        lights.add(light("1", "Extended color light"));
        lights.add(light("2", "Color temperature light"));
        lights.add(light("3", "Dimmable light"));
        Rule rule = PowerResetRules.buildScheduleRule(schedule("W124/T07:30:00"), lights, "9");
        // From the expected string: the extended colour light gets on, bri and the schedule's xy.
        // The colour temperature light gets on, bri and its own ct 300. The dimmable light gets on
        // and bri only. transitiontime is dropped from all three. The window runs ten seconds,
        // from T07:30:00 to T07:30:10.
        assertEquals("{\"name\":\"PRScheduleRule5\",\"conditions\":[{\"address\":\"/config/localtime\",\"operator\":\"in\","
                + "\"value\":\"W124/T07:30:00/T07:30:10\"}],\"actions\":["
                + "{\"address\":\"/scenes/9/lightstates/1\",\"method\":\"PUT\",\"body\":{\"on\":true,\"bri\":100,\"xy\":[0.3,0.4]}},"
                + "{\"address\":\"/scenes/9/lightstates/2\",\"method\":\"PUT\",\"body\":{\"on\":true,\"bri\":100,\"ct\":300}},"
                + "{\"address\":\"/scenes/9/lightstates/3\",\"method\":\"PUT\",\"body\":{\"on\":true,\"bri\":100}}]}",
                gson.toJson(rule));

        // A one-off at 23:59:55 gives a window across midnight, T23:59:55 to T00:00:05, and its
        // date part is dropped.
        assertEquals("T23:59:55/T00:00:05", PowerResetRules.buildScheduleRule(schedule("2030-01-01T23:59:55"), lights, "9")
                .getConditions().get(0).getValue());
        // An empty localtime still names the rule after the schedule id but leaves conditions
        // null, so Gson omits that field.
        Rule untimed = PowerResetRules.buildScheduleRule(schedule(""), lights, "9");
        assertEquals("PRScheduleRule5", untimed.getName());
        assertNull(untimed.getConditions());
    }

    @Test
    public void powerResetRuleRecallsTheChosenSceneWhenTheSensorIsSet() {
        // The power reset rule recalls scene 7 on group 0 when sensor 4's status equals "1". The
        // sensor state rule sets that status to 1 whenever any light in group 0 is on.
        assertEquals("{\"name\":\"PowerResetRule\",\"conditions\":[{\"address\":\"/sensors/4/state/status\",\"operator\":\"eq\","
                + "\"value\":\"1\"}],\"actions\":[{\"address\":\"/groups/0/action\",\"method\":\"PUT\",\"body\":{\"scene\":\"7\"}}]}",
                gson.toJson(PowerResetRules.createPowerResetRule("7", "4")));
        assertEquals("{\"name\":\"PRRuleToUpdateSensorState\",\"conditions\":[{\"address\":\"/groups/0/state/any_on\","
                + "\"operator\":\"eq\",\"value\":\"true\"}],\"actions\":[{\"address\":\"/sensors/4/state\",\"method\":\"PUT\","
                + "\"body\":{\"status\":1}}]}", gson.toJson(PowerResetRules.createSensorStateRule("4")));
    }
}
