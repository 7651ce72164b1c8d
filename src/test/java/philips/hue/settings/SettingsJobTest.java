/*
 * Tests the settings screen's power reset controls and checks every effect on the bridge's JSON
 * state. openSettings waits for setup's two rules before it opens Settings, so each test starts
 * from a finished setup with Keep the last state checked. Switches are flipped only after the
 * progress messages have cleared. The checks cover rule statuses, which scene PowerResetRule
 * recalls, and the startup scene's light states. The second test covers a delete, a restart that
 * must not rebuild, the switch rebuilding everything, and a delete with the rules gone and the
 * screen recreated.
 */
package philips.hue.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.CompoundButton;

import com.google.gson.JsonObject;
import com.philips.hue.R;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import philips.hue.AppTestBase;
import philips.hue.SplashScreen;
import philips.hue.data.PreferencesManager;
import philips.hue.lights.groups.GroupListActivity;

/** The settings screen's power reset controls. */
public class SettingsJobTest extends AppTestBase {

    private void openSettings() {
        startPaired();
        // Waiting for both rules first means the screen reads a finished setup rather than one
        // still being built.
        assertTrue(host.waitFor(() -> bridge.state("rules").getAsJsonObject().size() == 2, 15000));
        host.tap("Open navigation drawer");
        host.draw(600);
        host.tap("Settings");
        awaitScreen(SettingsActivity.class);
        // Keep the last state is checked after a fresh setup, so the screen counts as ready once
        // it shows that.
        assertTrue(host.waitFor(() -> checked("Keep the last state"), 5000));
    }

    private boolean checked(String label) {
        // Takes the CompoundButton near the label, so the label text must be unique on the screen.
        return host.near(label, CompoundButton.class).isChecked();
    }

    /** Flips the switch once no progress dialog covers the screen, as a person would. */
    private void flip(String label) {
        // Waits up to five seconds for both progress messages to clear, and fails the assertion
        // rather than tapping under a dialog.
        assertTrue(host.waitFor(() -> !host.shows("Updating power reset settings…")
                && !host.shows("Updating the startup colour…"), 5000));
        host.tap(host.near(label, CompoundButton.class));
    }

    private String ruleScene() {
        // Returns the scene that PowerResetRule's first action recalls, which shows which mode is
        // active.
        return rule("PowerResetRule").getAsJsonArray("actions").get(0).getAsJsonObject()
                .getAsJsonObject("body").get("scene").getAsString();
    }

    private JsonObject rule(String name) {
        // Returns the live object from bridge state, so adding a property to it changes the
        // bridge's rule directly, as the second test does.
        for (String id : bridge.state("rules").getAsJsonObject().keySet()) {
            if (bridge.state("rules/" + id + "/name").getAsString().equals(name)) {
                return bridge.state("rules/" + id).getAsJsonObject();
            }
        }
        return null;
    }

    private boolean startupStates(String key, String value) {
        // Compares JSON text for lights 1 to 4, so values are written as JSON, for example
        // "false", "100" or "[0.5,0.5]".
        String scene = PreferencesManager.getInstance().getPowerResetStartupColorSceneId();
        for (int light = 1; light <= 4; light++) {
            if (!bridge.state("scenes/" + scene + "/lightstates/" + light + "/" + key).toString().equals(value)) {
                return false;
            }
        }
        return true;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void powerSwitchModesAndStartupColour() {
        openSettings();
        PreferencesManager preferences = PreferencesManager.getInstance();

        // Turning power reset off disables both rules, and turning it back on enables both.
        flip("Power reset");
        assertTrue(host.waitFor(() -> rule("PowerResetRule").get("status").getAsString().equals("disabled")
                && rule("PRRuleToUpdateSensorState").get("status").getAsString().equals("disabled"), 5000));
        await("Power reset is off. After a power cut, lights come back at full white.");
        flip("Power reset");
        assertTrue(host.waitFor(() -> rule("PowerResetRule").get("status").getAsString().equals("enabled")
                && rule("PRRuleToUpdateSensorState").get("status").getAsString().equals("enabled"), 5000));

        // Startup colour points PowerResetRule at the startup scene and leaves Lights on checked.
        flip("Startup colour");
        assertTrue(host.waitFor(() -> ruleScene().equals(preferences.getPowerResetStartupColorSceneId()), 5000));
        await("After a power cut, lights come back with the startup colour set below.");
        assertTrue(checked("Lights on"));

        flip("Lights on");
        assertTrue(host.waitFor(() -> startupStates("on", "false"), 5000));
        flip("Lights on");
        assertTrue(host.waitFor(() -> startupStates("on", "true"), 5000));
        host.seek(host.view(R.id.brightness_seekbar), 100);
        assertTrue(host.waitFor(() -> startupStates("bri", "100"), 5000));

        host.tap("Colour");
        host.run(500);
        host.drag(host.view(R.id.gradient_color_picker), 0.2f, 0.5f, 0.3f, 0.5f);
        // After the drag, the lights must move off the default xy, and all four must share light
        // 1's new value.
        assertTrue(host.waitFor(() -> !startupStates("xy", "[0.5,0.5]")
                && startupStates("xy", bridge.state("scenes/" + preferences.getPowerResetStartupColorSceneId()
                + "/lightstates/1/xy").toString()), 5000));
        // Cancels any dialog the Colour tap opened so that the next switch can be reached.
        for (Fragment fragment : ((FragmentActivity) host.top()).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                ((DialogFragment) fragment).getDialog().cancel();
            }
        }
        host.run(300);

        // Switching back points the rule at the last-state scene again.
        flip("Keep the last state");
        assertTrue(host.waitFor(() -> ruleScene().equals(preferences.getPowerResetLastStateSceneId()), 5000));
        await("After a power cut, lights come back as they were before it.");
    }

    @Test
    public void deleteRemovesEverythingUntilTheSwitchSetsItUpAgain() {
        openSettings();
        host.tap("Delete power reset");
        await("This removes the power reset rules and scenes from the bridge. Turn the power reset switch on to set it up again.");
        host.tap("OK");
        // Delete must empty the rules, scenes and sensors. Power reset then shows off, and both
        // mode switches are disabled.
        assertTrue(host.waitFor(() -> bridge.state("rules").getAsJsonObject().size() == 0
                && bridge.state("scenes").getAsJsonObject().size() == 0
                && bridge.state("sensors").getAsJsonObject().size() == 0, 5000));
        assertTrue(host.waitFor(() -> !host.shows("Please wait…"), 5000));
        assertFalse(checked("Power reset"));
        assertFalse(host.near("Keep the last state", CompoundButton.class).isEnabled());
        assertFalse(host.near("Startup colour", CompoundButton.class).isEnabled());

        // the next start leaves the bridge alone
        bridge.state("config").getAsJsonObject().addProperty("timezone", "Europe/Paris");
        host.launch(SplashScreen.class);
        awaitScreen(GroupListActivity.class);
        assertTrue(host.waitFor(() -> !bridge.state("config/timezone").getAsString().equals("Europe/Paris"), 15000));
        host.run(1500);
        assertEquals(0, bridge.state("rules").getAsJsonObject().size());
        assertEquals(0, bridge.state("sensors").getAsJsonObject().size());

        host.tap("Open navigation drawer");
        host.draw(600);
        host.tap("Settings");
        awaitScreen(SettingsActivity.class);
        assertTrue(host.waitFor(() -> !checked("Power reset"), 5000));
        // Turning the switch on rebuilds the full set: two rules, two scenes and one sensor.
        flip("Power reset");
        assertTrue(host.waitFor(() -> bridge.state("rules").getAsJsonObject().size() == 2
                && bridge.state("scenes").getAsJsonObject().size() == 2
                && bridge.state("sensors").getAsJsonObject().size() == 1, 5000));
        assertTrue(host.waitFor(() -> checked("Keep the last state"), 5000));
        assertTrue(host.near("Startup colour", CompoundButton.class).isEnabled());

        // another app turns one rule off: the screen shows power reset off and leaves the other rule on
        rule("PRRuleToUpdateSensorState").addProperty("status", "disabled");
        host.leaveAndReturn();
        assertTrue(host.waitFor(() -> !checked("Power reset"), 5000));
        host.run(1500);
        // The screen shows power reset off without writing anything, so PowerResetRule stays
        // enabled.
        assertEquals("enabled", rule("PowerResetRule").get("status").getAsString());

        // with the rules gone from the bridge and no sensor id stored, delete still removes the scenes;
        // the phone turned while it runs: what would crash the app reaches RxJava's error hook
        bridge.state("rules").getAsJsonObject().entrySet().clear();
        // With no rules on the bridge and no stored sensor id, delete has only the scenes left to
        // remove.
        PreferencesManager.getInstance().setPowerResetSensorId(null);
        List<Throwable> crashes = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            host.tap("Delete power reset");
            host.tap("OK");
            // Recreating the activity while the delete runs must neither stop it nor crash, and
            // the delete flag must still be set.
            host.top().recreate();
            assertTrue(host.waitFor(() -> bridge.state("scenes").getAsJsonObject().size() == 0
                    && PreferencesManager.getInstance().isDeletePowerReset(), 5000));
            host.run(1000);
            assertEquals("[]", crashes.toString());
        } finally {
            RxJavaPlugins.setErrorHandler(null);
        }
    }
}
