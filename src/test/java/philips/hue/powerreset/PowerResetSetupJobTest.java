/*
 * Tests that opening the room list after pairing sets up power reset on the bridge and stores the
 * ids in PreferencesManager. Setup creates a sensor, a last-state scene and a startup colour scene
 * that cover every light, plus two rules that link them. The helpers read the bridge's JSON state
 * by kind and find items by exact name, so the tests can locate whatever ids the bridge assigned.
 * The second test uses reflection to swap HueClient's api for a proxy that fails one call, then
 * calls verifySettings again to show a later run finishes what an earlier one left. The third
 * seeds near-miss items to show that setup reuses only exact names and the app's own sensor.
 */
package philips.hue.powerreset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.plugins.RxJavaPlugins;

import org.junit.Test;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import philips.hue.AppTestBase;
import philips.hue.SplashScreen;
import philips.hue.api.HueApi;
import philips.hue.api.HueClient;
import philips.hue.data.PreferencesManager;
import philips.hue.model.Scene;
import philips.hue.response.HueParameterResponse;

/** Power reset is set up on the bridge when the room list opens. */
public class PowerResetSetupJobTest extends AppTestBase {

    /**
     * Counts the direct children of the state object for that kind, which is how many items of
     * that kind the bridge holds.
     */
    private int count(String kind) {
        return bridge.state(kind).getAsJsonObject().size();
    }

    /** The id of the bridge item of this kind with this name, null if none. */
    private String named(String kind, String name) {
        // Walks the entries in the object's iteration order and returns the first exact,
        // case-sensitive match, so when two items share a name the earlier id wins.
        for (Map.Entry<String, JsonElement> item : bridge.state(kind).getAsJsonObject().entrySet()) {
            if (item.getValue().getAsJsonObject().get("name").getAsString().equals(name)) {
                return item.getKey();
            }
        }
        return null;
    }

    private static JsonObject json(String text) {
        return new Gson().fromJson(text, JsonObject.class);
    }

    /** The first condition or action of the rule with this name. */
    private JsonObject first(String rule, String part) {
        // Looks up the rule id by name first; if no rule has that name, named returns null and the
        // path becomes "rules/null/...", so no real rule is read.
        return bridge.state("rules/" + named("rules", rule) + "/" + part).getAsJsonArray().get(0).getAsJsonObject();
    }

    @Test
    public void roomListCreatesSensorScenesAndRulesOnceAndSavesTheirIds() {
        startPaired();
        // Both rules address the sensor and the last-state scene, so once both rules exist
        // everything they point to has been created.
        assertTrue(host.waitFor(() -> count("rules") == 2, 15000));
        // Takes the first sensor id, which relies on setup leaving exactly one sensor; the count
        // check after the restart confirms there is one.
        String sensor = bridge.state("sensors").getAsJsonObject().keySet().iterator().next();
        assertEquals("mb_power_reset", bridge.state("sensors/" + sensor + "/modelid").getAsString());
        String lastState = named("scenes", "PowerResetScene");
        String startup = named("scenes", "PowerResetStartupColorScene");
        // Both scenes must list lights 1 to 4, every light in this test bridge.
        assertEquals("[\"1\",\"2\",\"3\",\"4\"]", bridge.state("scenes/" + lastState + "/lights").toString());
        assertEquals("[\"1\",\"2\",\"3\",\"4\"]", bridge.state("scenes/" + startup + "/lights").toString());
        // The first rule watches whether any light in group 0 is on and writes the sensor's state.
        // The second watches that sensor's status and recalls the last-state scene.
        assertEquals("/groups/0/state/any_on", first("PRRuleToUpdateSensorState", "conditions").get("address").getAsString());
        assertEquals("/sensors/" + sensor + "/state", first("PRRuleToUpdateSensorState", "actions").get("address").getAsString());
        assertEquals("/sensors/" + sensor + "/state/status", first("PowerResetRule", "conditions").get("address").getAsString());
        assertEquals(lastState, first("PowerResetRule", "actions").getAsJsonObject("body").get("scene").getAsString());
        // the startup colour scene gets the default preset: on, full brightness
        assertTrue(host.waitFor(() -> bridge.state("scenes/" + startup + "/lightstates/4/xy").toString().equals("[0.5,0.5]"), 5000));
        assertEquals(254, bridge.state("scenes/" + startup + "/lightstates/1/bri").getAsInt());

        // The stored ids are compared with the ids the bridge assigned, not with fixed values.
        PreferencesManager preferences = PreferencesManager.getInstance();
        assertEquals(sensor, preferences.getPowerResetSensorId());
        assertEquals(lastState, preferences.getPowerResetLastStateSceneId());
        assertEquals(startup, preferences.getPowerResetStartupColorSceneId());

        // the next start finds them: the ids are saved again and nothing is added
        preferences.setPowerResetSensorId("gone");
        // Only the sensor and last-state ids are spoiled; the stored startup scene id is left as
        // it was.
        preferences.setPowerResetLastStateSceneId("gone");
        host.launch(SplashScreen.class);
        // The last-state id coming back shows that the restart's setup ran. The extra 1.5 seconds
        // let any late creation land before the counts, so a duplicate sensor, scene or rule would
        // be caught.
        assertTrue(host.waitFor(() -> lastState.equals(preferences.getPowerResetLastStateSceneId()), 15000));
        host.run(1500);
        assertEquals(sensor, preferences.getPowerResetSensorId());
        assertEquals(1, count("sensors"));
        assertEquals(2, count("scenes"));
        assertEquals(2, count("rules"));
    }

    /**
     * Uses reflection to replace the private api field of the HueClient singleton. Every later
     * call through HueClient then goes to the given HueApi until use is called again, and the test
     * calls use(api) to put the real one back.
     */
    private static void use(HueApi api) throws ReflectiveOperationException {
        Field field = HueClient.class.getDeclaredField("api");
        field.setAccessible(true);
        field.set(HueClient.getInstance(), api);
    }

    /** The bridge's api, except that this method's requests get answer's reply. */
    private static HueApi except(HueApi api, String method, Function<Object[], Object> answer) {
        // The proxy matches on method name only, so every overload with that name gets the answer.
        // All other calls go on to the wrapped api with the same arguments.
        return (HueApi) Proxy.newProxyInstance(HueApi.class.getClassLoader(), new Class<?>[] {HueApi.class},
                (proxy, called, args) -> called.getName().equals(method) ? answer.apply(args) : called.invoke(api, args));
    }

    @Test
    public void aFailedCreationStopsSetupWithoutACrashAndTheNextOneCompletesIt() throws ReflectiveOperationException {
        startPaired();
        assertTrue(host.waitFor(() -> count("rules") == 2, 15000));
        // Setup has already finished once at this point, so each step below removes part of it and
        // calls verifySettings directly to rebuild it.
        HueApi api = HueClient.getInstance().getApi();
        PreferencesManager preferences = PreferencesManager.getInstance();
        // what would crash the app reaches RxJava's error hook
        List<Throwable> crashes = new ArrayList<>();
        // The error handler is global to RxJava, so the finally block clears it to keep it out of
        // other tests.
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            // the bridge refuses the last-state scene: the startup scene's id is not taken for it
            bridge.state("scenes").getAsJsonObject().entrySet().clear();
            preferences.setPowerResetLastStateSceneId("gone");
            // Only the PowerResetScene request gets the error reply, parsed into a one-element
            // response list. The startup scene request goes through to the real api.
            use(except(api, "createScene", args -> ((Scene) args[1]).getName().equals("PowerResetScene")
                    ? Observable.just(Arrays.asList(new Gson().fromJson("[{\"error\":{\"type\":301}}]", HueParameterResponse[].class)))
                    : api.createScene((String) args[0], (Scene) args[1])));
            new PowerResetManager().verifySettings();
            assertTrue(host.waitFor(() -> named("scenes", "PowerResetStartupColorScene") != null, 5000));
            host.run(1000);
            // The id stays "gone": the startup scene's successful creation must not have its id
            // saved as the last-state scene's.
            assertEquals("gone", preferences.getPowerResetLastStateSceneId());

            // the bridge unreachable when the missing scene is created, then when the rules are
            use(except(api, "createScene", args -> Observable.error(new IOException("unreachable"))));
            new PowerResetManager().verifySettings();
            host.run(1000);
            // With the real api back, this run creates the missing last-state scene.
            use(api);
            new PowerResetManager().verifySettings();
            assertTrue(host.waitFor(() -> named("scenes", "PowerResetScene") != null, 5000));
            // The scenes are in place but the rules are gone, so the rule creation step is the one
            // that fails next.
            bridge.state("rules").getAsJsonObject().entrySet().clear();
            use(except(api, "createRule", args -> Observable.error(new IOException("unreachable"))));
            new PowerResetManager().verifySettings();
            host.run(1000);

            use(api);
            new PowerResetManager().verifySettings();
            // The final run must bring back both rules, and PowerResetRule must recall the scene
            // created after the failures.
            assertTrue(host.waitFor(() -> count("rules") == 2, 5000));
            assertEquals(named("scenes", "PowerResetScene"), first("PowerResetRule", "actions").getAsJsonObject("body").get("scene").getAsString());
            // No failure above may have reached the hook; an empty list prints as "[]".
            assertEquals("[]", crashes.toString());
        } finally {
            RxJavaPlugins.setErrorHandler(null);
        }
    }

    @Test
    public void onlyTheExactSensorAndSceneNamesCount() {
        // These items are seeded before startPaired, so setup sees them on its first pass. They
        // are a sensor with the right model but another unique id, an exact and a suffixed scene
        // name, a suffixed PowerResetRule name, and an exact PRRuleToUpdateSensorState that
        // targets sensor 2.
        JsonObject sensors = bridge.state("sensors").getAsJsonObject();
        sensors.add("1", json("{\"name\":\"MBSensor\",\"type\":\"CLIPGenericStatus\","
                + "\"modelid\":\"mb_power_reset\",\"uniqueid\":\"OTHER\",\"state\":{\"status\":0}}"));
        bridge.state("scenes").getAsJsonObject().add("1", json(
                "{\"name\":\"PowerResetScene\",\"lights\":[\"1\"],\"lightstates\":{\"1\":{\"on\":true}}}"));
        bridge.state("scenes").getAsJsonObject().add("2", json(
                "{\"name\":\"PowerResetScene 2\",\"lights\":[\"1\"],\"lightstates\":{\"1\":{\"on\":true}}}"));
        bridge.state("rules").getAsJsonObject().add("1", json("{\"name\":\"PowerResetRule 2\","
                + "\"conditions\":[{\"address\":\"/config/localtime\",\"operator\":\"in\",\"value\":\"T07:00:00/T08:00:00\"}],"
                + "\"actions\":[{\"address\":\"/groups/0/action\",\"method\":\"PUT\",\"body\":{\"on\":true}}]}"));
        bridge.state("rules").getAsJsonObject().add("2", json("{\"name\":\"PRRuleToUpdateSensorState\","
                + "\"conditions\":[{\"address\":\"/groups/0/state/any_on\",\"operator\":\"eq\",\"value\":\"true\"}],"
                + "\"actions\":[{\"address\":\"/sensors/2/state\",\"method\":\"PUT\",\"body\":{\"status\":1}}]}"));

        startPaired();
        // the exact rule left by an earlier partial setup counts: only the power reset rule is added
        assertTrue(host.waitFor(() -> count("rules") == 3, 15000));
        // the sensor with another unique id is not ours: a second one is created
        assertEquals(2, count("sensors"));
        // the existing last-state scene is kept, given all lights, and only the startup scene is added
        assertEquals(3, count("scenes"));
        // Scene 1 was seeded with light 1 only, so setup widened it to all lights. Id 3 is what
        // the bridge gave the newly created startup scene.
        assertEquals("[\"1\",\"2\",\"3\",\"4\"]", bridge.state("scenes/1/lights").toString());
        assertEquals("PowerResetStartupColorScene", bridge.state("scenes/3/name").getAsString());
        // The added rule reuses seeded scene 1 and watches sensor 2, the one created next to the
        // foreign sensor 1, which is the same sensor the reused rule writes to.
        assertEquals("1", first("PowerResetRule", "actions").getAsJsonObject("body").get("scene").getAsString());
        assertEquals("/sensors/2/state/status", first("PowerResetRule", "conditions").get("address").getAsString());
    }
}
