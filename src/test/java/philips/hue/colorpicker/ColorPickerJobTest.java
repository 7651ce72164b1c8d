/*
 * Drives the colour picker with touches on its map views and checks the xy, ct and bri the test
 * bridge receives for each light. Native graphics mode gives the color_picker drawable real
 * pixels, which assertXy reads to work out the expected xy. The first test covers the room
 * dialog's colour, white and recipe tabs, then rebuilds the activity. The second covers the room
 * screen's picker and a light's settings while the light is off and then on.
 */
package philips.hue.colorpicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.philips.hue.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import philips.hue.AppTestBase;
import philips.hue.lights.LightSettingActivity;
import philips.hue.lights.groups.GroupControlActivity;
import philips.hue.utils.DrawableUtils;
import philips.hue.utils.UiUtils;

/** The colour picker, as a dialog and embedded in a light's settings. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorPickerJobTest extends AppTestBase {

    /** Touches the shown picker map at fractions of its size and lifts the finger there. */
    private void touch(int picker, float x, float y) {
        // Start and end are the same point, so the drag acts as a single touch at that spot of the
        // view_bg view.
        host.drag(host.view(picker).findViewById(R.id.view_bg), x, y, x, y);
    }

    private boolean light(String id, String key, int value) {
        return bridge.state("lights/" + id + "/state/" + key).getAsInt() == value;
    }

    /** The xy the bridge should get for the colour map's pixel at these fractions. */
    private void assertXy(String light, float x, float y) {
        // The expected value is the pixel at the same fractions of the drawable, converted with
        // the LCT001 model. The bridge's stored xy must match it within 0.001 on each axis.
        Bitmap map = DrawableUtils.toBitmap(ContextCompat.getDrawable(RuntimeEnvironment.getApplication(), R.drawable.color_picker));
        List<Float> xy = UiUtils.toXyList(map.getPixel((int) (x * map.getWidth()), (int) (y * map.getHeight())), "LCT001");
        assertTrue(host.waitFor(() -> {
            JsonArray stored = bridge.state("lights/" + light + "/state/xy").getAsJsonArray();
            return Math.abs(stored.get(0).getAsFloat() - xy.get(0)) < 0.001 && Math.abs(stored.get(1).getAsFloat() - xy.get(1)) < 0.001;
        }, 5000));
        // toString of a JSON string primitive keeps its quotes, hence the quoted literal.
        assertEquals("\"xy\"", bridge.state("lights/" + light + "/state/colormode").toString());
    }

    @Test
    public void dialogSetsColourWhiteAndRecipes() {
        startPaired();
        await("Living room");
        host.tap(host.inRow("Living room", R.id.ib_color_picker));
        touch(R.id.gradient_color_picker, 0.1f, 0.5f);
        assertXy("1", 0.1f, 0.5f);

        // White: the top of the map is 500 mired, the bottom 153.
        host.tap("White");
        touch(R.id.ct_color_picker, 0.5f, 0f);
        // Lights 1 and 2 both take ct 500, so a touch on the dialog's white map sets the whole
        // room.
        assertTrue(host.waitFor(() -> light("1", "ct", 500) && light("2", "ct", 500), 5000));
        touch(R.id.ct_color_picker, 0.5f, 0.999f);
        // 0.999 rather than 1 keeps the touch within the map's height while still reaching its 153
        // end.
        assertTrue(host.waitFor(() -> light("2", "ct", 153), 5000));

        host.tap("Recipes");
        String[] recipes = {"Read", "Concentrate", "Relax", "Energize"};
        // The expected ct and bri for light 2, in the order the recipes are tapped; Relax, for
        // example, is ct 447 at bri 144.
        int[][] values = {{346, 254}, {233, 254}, {447, 144}, {156, 254}};
        for (int i = 0; i < recipes.length; i++) {
            int[] value = values[i];
            host.tap(recipes[i]);
            assertTrue(recipes[i], host.waitFor(() -> light("2", "ct", value[0]) && light("2", "bri", value[1]), 5000));
        }

        // Turning the phone makes the screen and the dialog anew, the dialog without its callback.
        host.top().recreate();
        host.pump();
        host.tap("Recipes");
        host.tap("Read");
        // Only that the tap on the rebuilt dialog leaves the screen showing Read is checked; the
        // bridge is not looked at.
        assertTrue(host.describe(), host.shows("Read"));
    }

    @Test
    public void roomPickerAndEmbeddedPickerGreyedWhileOff() {
        startPaired();
        await("Living room");
        host.tap("Living room");
        awaitScreen(GroupControlActivity.class);
        host.tap("Colour");
        touch(R.id.gradient_color_picker, 0.7f, 0.5f);
        assertXy("1", 0.7f, 0.5f);
        ShadowDialog.getLatestDialog().onBackPressed();
        host.pump();

        // The white-only lamp is off: its picker is grey and takes no touch.
        await("Reading lamp");
        host.tap("Reading lamp");
        awaitScreen(LightSettingActivity.class);
        // The white-only light's settings have no colour map at all.
        assertFalse(host.view(R.id.gradient_color_picker) != null);
        assertNotNull(((ImageView) host.view(R.id.iv_ct_select)).getColorFilter());
        assertFalse(host.view(R.id.ll_recipe).isClickable());
        touch(R.id.ct_color_picker, 0.5f, 0f);
        host.run(500);
        // Light 2's ct is still 300 after the touch and 500 ms of running, so the greyed picker
        // sent nothing.
        assertTrue(light("2", "ct", 300));

        host.tap(host.view(R.id.light_switch));
        // A removed colour filter marks the picker as active again once the light is switched on.
        assertTrue(host.waitFor(() -> ((ImageView) host.view(R.id.iv_ct_select)).getColorFilter() == null, 5000));
        touch(R.id.ct_color_picker, 0.5f, 0f);
        assertTrue(host.waitFor(() -> light("2", "ct", 500), 5000));
        host.tap("Recipes");
        host.tap("Relax");
        assertTrue(host.waitFor(() -> light("2", "ct", 447) && light("2", "bri", 144), 5000));
    }
}
