/*
 * UI tests for the room list: controlling rooms from their rows, creating a room with a chosen set
 * of lights, and deleting rooms by swiping or by multi-select. Each test seeds the simulated
 * bridge, pairs, acts on the list, and then reads the bridge's `groups`, `lights` and `schedules`
 * to confirm the effect. A reflection helper swaps the shared `HueClient`'s API for a proxy that
 * drops a single lights fetch made by the room list. That swap checks that polling survives a
 * failed request. Swipe and selection gestures go through `SwipeLayout` rows, which need short
 * settle times.
 */
package philips.hue.lights.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;

import com.daimajia.swipe.SwipeLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.philips.hue.R;

import org.junit.Test;

import io.reactivex.Observable;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import philips.hue.AppTestBase;
import philips.hue.api.HueApi;
import philips.hue.api.HueClient;

/** The room list, creating rooms and deleting them. */
public class RoomListJobTest extends AppTestBase {

    /**
     * Compares a numeric state value of a light exactly, so it fails if the key is absent or not a
     * number.
     */
    private boolean lightIs(String id, String key, int value) {
        return bridge.state("lights/" + id + "/state/" + key).getAsInt() == value;
    }

    /**
     * Scans every group on the bridge and returns the first whose name matches exactly, or null if
     * none does. This is how tests check that a group exists or is gone.
     */
    private JsonObject room(String name) {
        for (Map.Entry<String, JsonElement> entry : bridge.state("groups").getAsJsonObject().entrySet()) {
            if (name.equals(entry.getValue().getAsJsonObject().get("name").getAsString())) {
                return entry.getValue().getAsJsonObject();
            }
        }
        return null;
    }

    /** Swipes the row to the left from its middle, clear of the switch. */
    private void swipe(String text) {
        // Drags horizontally from 60% to 5% of the row's width at mid-height; the 300 ms run lets
        // the swipe animation finish before the next tap.
        host.drag(host.near(text, SwipeLayout.class), 0.6f, 0.5f, 0.05f, 0.5f);
        host.run(300);
    }

    /** The room list's next fetch of the lights gets no answer, as when the bridge is briefly away. */
    @SuppressWarnings("unchecked")
    private void loseRoomListsNextLightsFetch() throws ReflectiveOperationException {
        // Reaches the private `api` field of the shared client, so the rest of the app keeps using
        // the same client object, now with a wrapped API.
        Field field = HueClient.class.getDeclaredField("api");
        field.setAccessible(true);
        HueApi api = (HueApi) field.get(HueClient.getInstance());
        AtomicBoolean lost = new AtomicBoolean();
        // Calls other than `getLights`, and `getLights` calls whose stack (captured when the proxy
        // is called) does not include `GroupListFragment`, go straight to the real API.
        field.set(HueClient.getInstance(), Proxy.newProxyInstance(HueApi.class.getClassLoader(), new Class<?>[] {HueApi.class},
                (proxy, method, args) -> !method.getName().equals("getLights")
                        || !Arrays.toString(new Throwable().getStackTrace()).contains("GroupListFragment") ? method.invoke(api, args)
                        : Observable.defer(() -> lost.compareAndSet(false, true) ? Observable.error(new IOException("no answer"))
                                : (Observable<Object>) method.invoke(api, args))));
    }

    @Test
    public void roomListControlsRoomsAndFollowsTheBridge() throws ReflectiveOperationException {
        startPaired();
        await("Bedroom");
        assertTrue(host.texts().containsAll(Arrays.asList("All lights", "Living room", "Bedroom")));

        host.tap(host.near("Bedroom", SwitchCompat.class));
        // The Bedroom row's switch turns off that room's only light, light 3.
        assertTrue(host.waitFor(() -> !bridge.state("lights/3/state/on").getAsBoolean(), 5000));
        host.tap(host.inRow("Living room", R.id.ib_brightness));
        host.seek(host.inRow("Living room", R.id.brightness_seekbar), 100);
        // A room's brightness applies the same exact value to every light in the room, here lights
        // 1 and 2.
        assertTrue(host.waitFor(() -> lightIs("1", "bri", 100) && lightIs("2", "bri", 100), 5000));

        // A fetch that gets no answer does not end the polling.
        loseRoomListsNextLightsFetch();
        // This pull triggers the one lost fetch; the second pull below shows the list still
        // fetching afterwards.
        host.pullToRefresh(host.view(R.id.swiperefresh));
        // Pull to refresh fetches at once; polling shows a change made on the bridge by itself.
        bridge.state("groups/2").getAsJsonObject().addProperty("name", "Guest room");
        host.pullToRefresh(host.view(R.id.swiperefresh));
        assertTrue(host.waitFor(() -> host.shows("Guest room"), 5000));
        // No pull follows this change, so only the running poll can turn the row's switch on; the
        // longer 10-second wait allows for the poll interval.
        bridge.state("lights/3/state").getAsJsonObject().addProperty("on", true);
        assertTrue(host.waitFor(() -> host.near("Guest room", SwitchCompat.class).isChecked(), 10000));
    }

    @Test
    public void createsRoomWithLightsTakenFromOtherRooms() {
        startPaired();
        await("Bedroom");
        host.menu("Add room");
        // The Add room dialog lists every light; Sofa lamp (1) and Hall lamp (4) are picked.
        await("Hall lamp");
        host.tap("Sofa lamp");
        host.tap("Hall lamp");

        // Taken names, in any case and with spaces around, and the name of group 0 are refused.
        for (String taken : new String[] {" living ROOM ", "All lights"}) {
            host.type("Room name", taken);
            host.tap("OK");
            EditText name = host.view(R.id.et_group_name);
            assertEquals("This name is already taken", String.valueOf(name.getError()));
            name.setText("");
        }
        // A refused "All lights" must not have created a group on the bridge.
        assertNull(room("All lights"));
        host.type("Room name", "Kitchen");
        host.tap("OK");
        await("Kitchen");
        // Light 1 moves from Living room into Kitchen, leaving ["2"] behind; Bedroom keeps its
        // single light.
        assertEquals("[\"1\",\"4\"]", room("Kitchen").get("lights").toString());
        assertEquals("[\"2\"]", room("Living room").get("lights").toString());
        assertEquals("[\"3\"]", room("Bedroom").get("lights").toString());
    }

    @Test
    public void deletesRoomsBySwipeAndBySelection() {
        // Adds two more rooms, lights them, and adds a schedule that targets group 2's action, so
        // deleting that room must also remove the schedule.
        JsonObject groups = bridge.state("groups").getAsJsonObject();
        groups.add("3", new JsonParser().parse("{name:'Hall',lights:['4'],type:'Room',action:{on:true,bri:1}}"));
        groups.add("4", new JsonParser().parse("{name:'Office',lights:['2'],type:'Room',action:{on:true,bri:1}}"));
        bridge.state("lights/2/state").getAsJsonObject().addProperty("on", true);
        bridge.state("lights/4/state").getAsJsonObject().addProperty("on", true);
        bridge.state("schedules").getAsJsonObject().add("1", new JsonParser().parse("{name:'Wake',localtime:"
                + "'W127/T07:00:00',status:'enabled',command:{address:'/api/" + USER + "/groups/2/action',"
                + "method:'PUT',body:{on:true}}}"));
        startPaired();
        await("Office");

        swipe("Bedroom");
        // Undo restores the swiped row, and its bar goes away within 300 ms.
        host.tap("Undo");
        host.run(300);
        assertFalse(host.shows("Undo"));
        swipe("Bedroom");
        host.tap("Delete");
        // Deleting group 2 also deletes the schedule that addressed it; the room then leaves both
        // the list and the bridge.
        assertTrue(host.waitFor(() -> bridge.state("schedules/1") == null, 5000));
        assertFalse(host.shows("Bedroom"));
        assertNull(room("Bedroom"));
        // The rows below the removed one act on themselves.
        host.tap(host.inRow("Hall", R.id.ib_brightness));
        assertTrue(host.inRow("Hall", R.id.brightness_seekbar).isShown());
        assertFalse(host.inRow("Office", R.id.brightness_seekbar).isShown());

        // Group 0 cannot be deleted: its dialog shows and the row closes again.
        swipe("All lights");
        await("All lights cannot be deleted.");
        host.tap("OK");
        host.run(500);
        assertFalse(host.shows("Delete"));

        // Long-press selects; group 0 has no box to select.
        host.longPress("Hall");
        assertFalse(host.inRow("All lights", R.id.cb_select).isShown());
        host.tap(host.inRow("Office", R.id.cb_select));
        host.menu("Delete");
        assertTrue(host.waitFor(() -> room("Hall") == null && room("Office") == null, 5000));
        assertTrue(host.waitFor(() -> !host.shows("Hall") && !host.shows("Office"), 5000));
        assertTrue(host.shows("Living room"));
    }
}
