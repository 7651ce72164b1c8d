/*
 * UI tests that drive a light's settings screen end to end against a simulated bridge, reaching it
 * the way a person does: from the room list through a room's screen. Each test seeds or changes
 * bridge state, acts through `host`, and checks both what the screen shows and what the bridge now
 * holds. Bridge writes happen asynchronously, so the tests poll with `waitFor` instead of
 * asserting at once. `openLight` must run first in each test because it also pairs the app.
 */
package philips.hue.lights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.SwitchCompat;
import android.widget.ImageView;

import com.google.gson.JsonParser;
import com.philips.hue.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import philips.hue.AppTestBase;
import philips.hue.lights.groups.GroupControlActivity;

/** A light's settings, reached from its room. */
public class LightSettingJobTest extends AppTestBase {

    /**
     * Pairs the app, then taps through room list → room screen → light, waiting for each screen so
     * the next tap lands on the right activity.
     */
    private void openLight(String room, String light) {
        startPaired();
        await(room);
        host.tap(room);
        awaitScreen(GroupControlActivity.class);
        await(light);
        host.tap(light);
        awaitScreen(LightSettingActivity.class);
    }

    /**
     * Reads a key of light 1's state as JSON text, so booleans and numbers compare as strings like
     * "false" or "200".
     */
    private String lightState(String key) {
        return bridge.state("lights/1/state/" + key).toString();
    }

    @Test
    public void settingsShowAndChangeTheLightThenDeleteIt() {
        // Adds light 1 to group 2 as well, so the settings screen has a second room to show as a
        // tag next to "Living room".
        bridge.state("groups/2/lights").getAsJsonArray().add("1");
        openLight("Living room", "Sofa lamp");
        // Every room holding the light is a tag.
        await("Bedroom");
        // The model id and software version from the bridge appear on the screen, and a reachable
        // light carries no unreachable label.
        assertTrue(host.texts().containsAll(Arrays.asList("Living room", "LCT015", "1.29.0_r21169")));
        assertFalse(host.shows("Unreachable"));

        host.tap(host.view(R.id.light_switch));
        // The switch only sends a request, so the test waits for the bridge to report the light
        // off.
        assertTrue(host.waitFor(() -> lightState("on").equals("false"), 5000));
        // Once the screen has the light off its picker greys out and the slider does not move.
        assertTrue(host.waitFor(() -> ((ImageView) host.view(R.id.iv_ct_select)).getColorFilter() != null, 5000));
        // Light 1 starts at brightness 200; moving the slider to 30 while the light is off must
        // leave that value alone.
        host.seek(host.view(R.id.brightness_seekbar), 30);
        // Gives any request the slider might have sent time to arrive, so the assertion below can
        // actually fail.
        host.run(500);
        assertEquals("200", lightState("bri"));
        host.tap(host.view(R.id.light_switch));
        // Waits until the screen shows the light on again; a seek before that would hit the
        // greyed, inactive slider.
        assertTrue(host.waitFor(() -> ((ImageView) host.view(R.id.iv_ct_select)).getColorFilter() == null, 5000));
        host.seek(host.view(R.id.brightness_seekbar), 120);
        // A touch-driven slider lands within a step or two of the target, so 118 to 122 all pass.
        assertTrue(host.waitFor(() -> Math.abs(Integer.parseInt(lightState("bri")) - 120) <= 2, 5000));

        host.menu("Rename");
        host.type("New light name", "Couch lamp");
        host.tap("OK");
        // The rename dialog's field vanishes only once the dialog closes; after that the title and
        // then the bridge's name are checked.
        assertTrue(host.waitFor(() -> host.view(R.id.et_change_name) == null, 5000));
        await("Couch lamp");
        assertTrue(host.waitFor(() -> bridge.state("lights/1/name").getAsString().equals("Couch lamp"), 5000));

        host.tap("Delete light");
        await("Delete this light from the bridge?");
        host.tap("Delete");
        // Confirming the delete returns to the room screen, and the light's whole entry is gone
        // from the bridge.
        awaitScreen(GroupControlActivity.class);
        assertNull(bridge.state("lights/1"));
        // Waits for the other lamp so the list has redrawn before checking that the deleted
        // light's row is absent.
        await("Reading lamp");
        assertFalse(host.shows("Couch lamp"));
    }

    @Test
    public void pollingResumesAfterLeavingTheApp() {
        openLight("Living room", "Sofa lamp");
        // Only a poll started again after the return can show a name changed on the bridge side
        // alone.
        host.leaveAndReturn();
        bridge.state("lights/1").getAsJsonObject().addProperty("name", "Couch");
        await("Couch");
    }

    /**
     * An unreachable light, and one of a type the app does not know (a plug), still open; the
     * host hands screens their intents through parcels, as a phone does.
     */
    @Test
    public void unreachableAndUnknownLightsOpen() {
        // A light of a type the app has no specific handling for, added as id 5.
        bridge.state("lights").getAsJsonObject().add("5", new JsonParser().parse("{state:{on:true,bri:100,"
                + "reachable:true},type:'Dimmable plug-in unit',name:'Plug',modelid:'LOM002',swversion:'1'}"));
        bridge.state("groups/1/lights").getAsJsonArray().add("5");
        bridge.state("groups/1/lights").getAsJsonArray().add("4");
        // Light 4 joins the same room but reports itself unreachable.
        bridge.state("lights/4/state").getAsJsonObject().addProperty("reachable", false);
        openLight("Living room", "Plug");
        await("LOM002");
        host.back();
        awaitScreen(GroupControlActivity.class);
        // The plug's colour button opens a dialog that shows both the colour and the colour
        // temperature sections.
        host.tap(host.inRow("Plug", R.id.ib_color_picker));
        assertTrue(host.view(R.id.ll_color).isShown() && host.view(R.id.ll_ct).isShown());
        // Dismisses the dialog as the back key would; `pump` then lets the dismissal finish before
        // the rows are checked.
        ShadowDialog.getLatestDialog().onBackPressed();
        host.pump();

        assertTrue(host.inRow("Hall lamp", R.id.tv_unreachable).isShown());
        // An unreachable light's row shows its label and disables its on/off switch.
        assertFalse(host.near("Hall lamp", SwitchCompat.class).isEnabled());
        host.tap("Hall lamp");
        awaitScreen(LightSettingActivity.class);
        // Opening an unreachable light first shows this dialog; after OK, the screen keeps the
        // label and keeps the switch disabled.
        await("This light cannot be reached. Make sure it is switched on at the wall.");
        host.tap("OK");
        assertTrue(host.shows("Unreachable"));
        assertFalse(host.view(R.id.light_switch).isEnabled());
    }
}
