/*
 * UI tests for a single room's screen: switching, dimming, renaming and editing the room's lights.
 * They also cover controlling the room's lights one row at a time, the special "All lights" group,
 * and how a light row looks when the light is off. Each test opens the room from the list and then
 * checks the simulated bridge's JSON after every action. Because requests and polls are
 * asynchronous, a test waits for the screen to show a change before touching controls that depend
 * on it.
 */
package philips.hue.lights.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.philips.hue.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import philips.hue.AppTestBase;
import philips.hue.lights.LightSettingActivity;

/** A room's screen and the lights of a room. */
public class RoomScreenJobTest extends AppTestBase {

    /**
     * Pairs and opens the named room's screen from the room list.
     */
    private void openRoom(String room) {
        startPaired();
        await(room);
        host.tap(room);
        awaitScreen(GroupControlActivity.class);
    }

    private boolean bridgeHas(String path, String value) {
        // Compares a bridge value's JSON text, so strings must be quoted (as in "\"Lounge\"") and
        // arrays spelled in full.
        return value.equals(bridge.state(path).toString());
    }

    /** A slider set by touch lands within a step or two of the value. */
    private boolean brightness(String light, int value) {
        // Reads the light's brightness as an int; with a tolerance of 2, a target of 50 passes
        // anywhere from 48 to 52.
        return Math.abs(bridge.state("lights/" + light + "/state/bri").getAsInt() - value) <= 2;
    }

    /** The room's floating button, over its tabs (the Schedules page has one of its own). */
    private View roomButton() {
        // The floating button is the last child of the frame that holds the view pager, drawn over
        // every tab.
        ViewGroup frame = (ViewGroup) host.view(R.id.viewpager).getParent();
        return frame.getChildAt(frame.getChildCount() - 1);
    }

    private void rename(String name) {
        host.type("Room name", name);
        host.tap("OK");
        // The pause lets the dialog either close or show its error before the caller checks.
        host.run(500);
    }

    @Test
    public void roomScreenControlsRenamesAndEditsTheRoom() {
        openRoom("Living room");
        await("Reading lamp");
        host.tap(host.view(R.id.light_switch));
        // The room's switch turns off both of its lights, 1 and 2.
        assertTrue(host.waitFor(() -> bridgeHas("lights/1/state/on", "false") && bridgeHas("lights/2/state/on", "false"), 5000));
        // A person waits for the screen to show the change (the colour button greys out), as a
        // poll sent before it may still show the room on, and an off room's slider takes no touch.
        assertTrue(host.waitFor(() -> !host.view(R.id.ib_color_picker).isEnabled(), 5000));
        host.tap(host.view(R.id.light_switch));
        // Switched on again, the room's lights come back on; the slider is used only after the
        // colour button is enabled again.
        assertTrue(host.waitFor(() -> bridgeHas("lights/2/state/on", "true"), 5000));
        assertTrue(host.waitFor(() -> host.view(R.id.ib_color_picker).isEnabled(), 5000));
        host.seek(host.view(R.id.brightness_seekbar), 50);
        // Both lights in the room follow the room's slider to about 50.
        assertTrue(host.waitFor(() -> brightness("1", 50) && brightness("2", 50), 5000));

        // Rename: another room's name (any case, spaces around) and "All lights" are taken.
        host.tap("Rename");
        for (String taken : new String[] {" bedroom", "ALL LIGHTS"}) {
            rename(taken);
            // A taken name keeps the rename dialog open, and its field shows the error.
            assertEquals("This name is already taken", String.valueOf(((EditText) host.view(R.id.et_change_name)).getError()));
        }
        rename("Lounge");
        await("Lounge");
        // The new name is saved on the bridge as group 1's name.
        assertTrue(bridgeHas("groups/1/name", "\"Lounge\""));

        // The button edits the room's lights: they come checked, and a light taken from another
        // room leaves it.
        host.tap(roomButton());
        await("Bedside lamp");
        assertTrue(host.near("Sofa lamp", CheckBox.class).isChecked());
        host.tap("Bedside lamp");
        host.tap("OK");
        // Ticking Bedside lamp (light 3) adds it to group 1 and empties group 2, which held only
        // that light.
        assertTrue(host.waitFor(() -> bridgeHas("groups/1/lights", "[\"1\",\"2\",\"3\"]"), 5000));
        assertTrue(bridgeHas("groups/2/lights", "[]"));
        await("Bedside lamp");

        host.tap("Schedules");
        // The room's Schedules tab starts out empty.
        await("No schedules yet");
    }

    @Test
    public void allLightsCannotBeRenamedNorEdited() {
        openRoom("All lights");
        await("Hall lamp");
        // Group 0 has no floating button and refuses rename before any name field appears.
        assertFalse(roomButton().isShown());
        host.tap("Rename");
        await("All lights cannot be renamed");
        assertNull(host.view(R.id.et_change_name));
    }

    @Test
    public void lightsOfRoomAreControlledOneByOne() {
        openRoom("Living room");
        await("Reading lamp");
        // Reading lamp (light 2) starts off; turning it on must leave light 1 as it was.
        host.tap(host.near("Reading lamp", SwitchCompat.class));
        assertTrue(host.waitFor(() -> bridgeHas("lights/2/state/on", "true"), 5000));
        assertTrue(bridgeHas("lights/1/state/on", "true"));
        // The brightness button becomes clickable only once the row has redrawn with the light on.
        assertTrue(host.waitFor(() -> host.inRow("Reading lamp", R.id.ib_brightness).hasOnClickListeners(), 5000));
        host.tap(host.inRow("Reading lamp", R.id.ib_brightness));
        host.seek(host.inRow("Reading lamp", R.id.brightness_seekbar), 60);
        assertTrue(host.waitFor(() -> brightness("2", 60), 5000));
        // Only light 2's brightness moves; light 1 keeps 200.
        assertTrue(bridgeHas("lights/1/state/bri", "200"));
        host.tap(host.inRow("Sofa lamp", R.id.ib_color_picker));
        assertNotNull(host.view(R.id.color_picker_view));
        // Closing the colour dialog as the back key would removes the picker view; `pump` lets the
        // dismissal finish first.
        ShadowDialog.getLatestDialog().onBackPressed();
        host.pump();
        assertNull(host.view(R.id.color_picker_view));
        // Tapping the row itself, not one of its buttons, opens that light's settings screen.
        host.tap("Sofa lamp");
        awaitScreen(LightSettingActivity.class);
        await("LCT015");
    }

    @Test
    public void lightRowGreysOutWhenOff() {
        openRoom("Bedroom");
        await("Bedside lamp");
        host.tap(host.inRow("Bedside lamp", R.id.ib_brightness));
        assertTrue(host.inRow("Bedside lamp", R.id.ll_brightness_control).isShown());
        // While on, this light's row shows the open brightness panel and hides the colour button.
        assertFalse(host.inRow("Bedside lamp", R.id.ib_color_picker).isShown());
        host.tap(host.near("Bedside lamp", SwitchCompat.class));
        assertTrue(host.waitFor(() -> bridgeHas("lights/3/state/on", "false"), 5000));
        // Off, the dimmable light's row shows the grey colour button and folds its slider.
        assertTrue(host.waitFor(() -> host.inRow("Bedside lamp", R.id.ib_color_picker).isShown(), 5000));
        // Switching the light off also folds the brightness panel.
        assertFalse(host.inRow("Bedside lamp", R.id.ll_brightness_control).isShown());
    }
}
