/*
 * Checks how room and light rows choose their colour button image and clickability, and which
 * colour and tabs the picker opens with. These follow from the light types, states and colour
 * modes the test writes to the bridge before startup. image reads the resource id a row's button
 * drawable was made from. openPicker taps the button, searches the fragment tree for the
 * ColorPickerFragment, and returns the colour passed in its arguments. closePicker presses back on
 * the latest dialog and pumps the looper.
 */
package philips.hue.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonParser;
import com.philips.hue.R;
import com.philips.lighting.hue.sdk.utilities.PHUtilities;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import philips.hue.AppTestBase;
import philips.hue.colorpicker.ColorPickerFragment;
import philips.hue.lights.groups.GroupControlActivity;
import philips.hue.utils.UiUtils;

/** How the room and light rows turn the lights' types and colour modes into buttons and colours. */
public class ColourModeRulesTest extends AppTestBase {

    private int image(String row) {
        return shadowOf(((ImageView) host.inRow(row, R.id.ib_color_picker)).getDrawable()).getCreatedFromResId();
    }

    /**
     * A depth-first search through each fragment and its child fragments; it returns null when no
     * ColorPickerFragment is found anywhere.
     */
    private static ColorPickerFragment picker(List<Fragment> fragments) {
        for (Fragment fragment : fragments) {
            ColorPickerFragment found = fragment instanceof ColorPickerFragment ? (ColorPickerFragment) fragment
                    : picker(fragment.getChildFragmentManager().getFragments());
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens the row's picker and returns the colour the row gave it. */
    private int openPicker(String row) {
        host.tap(host.inRow(row, R.id.ib_color_picker));
        // Bundle.getInt returns 0 when the key is absent, so the key must match the one the row
        // stores.
        return picker(((FragmentActivity) host.top()).getSupportFragmentManager().getFragments())
                .getArguments().getInt("Key_Current_Color_Value");
    }

    private void closePicker() {
        ShadowDialog.getLatestDialog().onBackPressed();
        host.pump();
    }

    @Test
    public void roomRowsShowThePaletteOfTheirLights() {
        // Setup: light 2 is on and light 4 becomes a colour-only type. Study holds only light 2
        // with a ct action, and Hall holds only light 4, off, with an xy action.
        bridge.state("lights/2/state").getAsJsonObject().addProperty("on", true);
        bridge.state("lights/4").getAsJsonObject().addProperty("type", "Color light");
        bridge.state("groups").getAsJsonObject().add("3", new JsonParser().parse("{name:'Study',lights:['2'],type:'Room',action:{on:true,bri:9,ct:300}}"));
        bridge.state("groups").getAsJsonObject().add("4", new JsonParser().parse("{name:'Hall',lights:['4'],type:'Room',action:{on:false,bri:9,xy:[0.2,0.1]}}"));
        startPaired();
        await("Hall");

        // Living room gets the full colour palette, Study with its white-only light the white
        // palette, and Bedroom shows no colour button.
        assertEquals(R.drawable.color_palette, image("Living room"));
        assertEquals(R.drawable.white_palette, image("Study"));
        assertFalse(host.inRow("Bedroom", R.id.ib_color_picker).isShown());
        // A room that is off is grey: its colour and brightness buttons do nothing.
        assertFalse(host.inRow("Hall", R.id.ib_color_picker).hasOnClickListeners());
        assertFalse(host.inRow("Hall", R.id.ib_brightness).hasOnClickListeners());

        // White-only rooms get no colour tab; colour-only rooms no white and recipe tabs.
        openPicker("Study");
        assertFalse(host.view(R.id.ll_color) != null);
        assertTrue(host.view(R.id.ll_ct).isShown() && host.view(R.id.ll_recipe).isShown());
        closePicker();
        // Once light 4 is on and the list is refreshed, the Hall row takes clicks again and its
        // picker opens on the group action's xy, 0.2 and 0.1.
        bridge.state("lights/4/state").getAsJsonObject().addProperty("on", true);
        host.pullToRefresh(host.view(R.id.swiperefresh));
        assertTrue(host.waitFor(() -> host.inRow("Hall", R.id.ib_color_picker).hasOnClickListeners(), 5000));
        assertEquals(PHUtilities.colorFromXY(new float[] {0.2f, 0.1f}, ""), openPicker("Hall"));
        assertTrue(host.view(R.id.ll_color).isShown());
        assertFalse(host.view(R.id.ll_ct) != null || host.view(R.id.ll_recipe) != null);
    }

    @Test
    public void lightRowsColourFollowsTheColourMode() {
        bridge.state("groups/1/lights").getAsJsonArray().add("3");
        bridge.state("groups/1/lights").getAsJsonArray().add("4");
        bridge.state("lights/4/state").getAsJsonObject().addProperty("on", true);
        bridge.state("lights/2/state").getAsJsonObject().addProperty("on", true);
        startPaired();
        await("Living room");
        host.tap("Living room");
        awaitScreen(GroupControlActivity.class);
        await("Hall lamp");

        // ct mode: the colour of that temperature, opened on the white tab.
        assertEquals(UiUtils.getColorTemperatureColor(RuntimeEnvironment.getApplication(), 366), openPicker("Sofa lamp"));
        assertTrue(host.view(R.id.ct_color_picker).isShown());
        closePicker();
        // xy mode: the colour of that point, opened on the colour tab.
        assertEquals(PHUtilities.colorFromXY(new float[] {0.167f, 0.04f}, ""), openPicker("Hall lamp"));
        assertTrue(host.view(R.id.gradient_color_picker).isShown());
        closePicker();
        // A white-only light has no colour tab; a dimmable one no colour button.
        openPicker("Reading lamp");
        assertFalse(host.view(R.id.ll_color) != null);
        closePicker();
        // INVISIBLE, not GONE, so the dimmable light's row keeps the button's space while hiding
        // it.
        assertEquals(View.INVISIBLE, host.inRow("Bedside lamp", R.id.ib_color_picker).getVisibility());
    }
}
