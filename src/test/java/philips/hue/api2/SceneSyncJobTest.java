/*
 * Drives the app against the test bridge and reads the bridge's JSON state to check that power
 * reset keeps its last-state scene in step with what the user switches. It also checks that the
 * rules for a schedule are split across several rules. startWithPowerReset must run first: it
 * waits for the two power reset rules and then reads the scene id that scene and the expected
 * addresses use. The second test also checks that once power reset is flagged deleted, nothing
 * more is written to the scene or to the rules.
 */
package philips.hue.api2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import philips.hue.AppTestBase;
import philips.hue.data.PreferencesManager;
import philips.hue.lights.groups.GroupControlActivity;
import philips.hue.model.Group;
import philips.hue.model.Schedule;

/** Room and light changes are copied into the last-state scene; schedule rules. */
public class SceneSyncJobTest extends AppTestBase {

    /**
     * Set only by startWithPowerReset, so scene and the address checks need that call first.
     */
    private String lastState;

    private void startWithPowerReset() {
        startPaired();
        await("Living room");
        // Two rules on the bridge is the sign that setup has finished, so the scene id is read
        // only after it.
        assertTrue(host.waitFor(() -> bridge.state("rules").getAsJsonObject().size() == 2, 15000));
        lastState = PreferencesManager.getInstance().getPowerResetLastStateSceneId();
    }

    private boolean scene(String light, boolean on) {
        return bridge.state("scenes/" + lastState + "/lightstates/" + light + "/on").getAsBoolean() == on;
    }

    private List<JsonObject> scheduleRules(String scheduleId) {
        List<JsonObject> rules = new ArrayList<>();
        // Matches rules by name, so every rule of one schedule is returned, in the order the
        // bridge's JSON object holds them.
        for (Map.Entry<String, JsonElement> rule : bridge.state("rules").getAsJsonObject().entrySet()) {
            if (rule.getValue().getAsJsonObject().get("name").getAsString().equals("PRScheduleRule" + scheduleId)) {
                rules.add(rule.getValue().getAsJsonObject());
            }
        }
        return rules;
    }

    /**
     * A one-off schedule that turns group 1 on at bri 100, with its id set by hand because nothing
     * saves it to the bridge here.
     */
    private static Schedule oneOff(String id) {
        Schedule schedule = new Gson().fromJson("{\"localtime\":\"2030-01-01T07:30:00\",\"command\":{\"address\":"
                + "\"/api/x/groups/1/action\",\"method\":\"PUT\",\"body\":{\"on\":true,\"bri\":100}}}", Schedule.class);
        schedule.setId(id);
        return schedule;
    }

    @Test
    public void roomAndLightChangesReachTheLastStateScene() {
        startWithPowerReset();
        assertTrue(scene("1", true));
        host.tap(host.near("Living room", CompoundButton.class));
        assertTrue(host.waitFor(() -> scene("1", false), 5000));
        assertEquals(false, bridge.state("lights/1/state/on").getAsBoolean());

        host.tap("Living room");
        awaitScreen(GroupControlActivity.class);
        await("Reading lamp");
        host.tap(host.near("Reading lamp", CompoundButton.class));
        assertTrue(host.waitFor(() -> scene("2", true), 5000));
        assertEquals(true, bridge.state("lights/2/state/on").getAsBoolean());
    }

    @Test
    public void scheduleRulesHoldSevenLightsEachAndNothingSyncsOnceDeleted() {
        startWithPowerReset();
        JsonObject lights = bridge.state("lights").getAsJsonObject();
        List<String> ids = new ArrayList<>(Arrays.asList("1", "2", "3", "4"));
        // Lights 5 to 23 are copies of light 3, giving 23 lights in all: three rules of seven
        // lights and a fourth rule of two.
        for (int id = 5; id <= 23; id++) {
            lights.add(String.valueOf(id), lights.get("3").deepCopy());
            ids.add(String.valueOf(id));
        }
        Group group = new Group();
        group.setLights(ids);
        SceneSync.createScheduleRules(oneOff("3"), USER, group);
        // seven scene light states and the rule's own deletion in each rule, then the last two lights
        assertTrue(host.waitFor(() -> scheduleRules("3").size() == 4
                && scheduleRules("3").get(3).getAsJsonArray("actions").size() == 3, 5000));
        // Rule k's first action writes light 7k+1, so the rules start at lights 1, 8, 15 and 22.
        // Each of the first three holds seven light states plus one action, making eight, and the
        // last holds two plus one, making three.
        for (int rule = 0; rule < 4; rule++) {
            JsonArray actions = scheduleRules("3").get(rule).getAsJsonArray("actions");
            assertEquals(rule < 3 ? 8 : 3, actions.size());
            assertEquals("/scenes/" + lastState + "/lightstates/" + (7 * rule + 1),
                    actions.get(0).getAsJsonObject().get("address").getAsString());
        }

        // after the user deleted power reset nothing is written to scenes or rules any more
        PreferencesManager.getInstance().setDeletePowerReset(true);
        SceneSync.createScheduleRules(oneOff("4"), USER, group);
        host.tap(host.near("Bedroom", CompoundButton.class));
        assertTrue(host.waitFor(() -> !bridge.state("lights/3/state/on").getAsBoolean(), 5000));
        // Light 3 turning off only proves the switch reached the bridge. The extra 1.5 s gives any
        // scene write that would follow time to land before the scene is checked to still say on.
        host.run(1500);
        assertTrue(scene("3", true));
        assertTrue(scheduleRules("4").isEmpty());
    }
}
