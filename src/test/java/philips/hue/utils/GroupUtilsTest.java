/*
 * Checks, against the test bridge of the test base, which light ids GroupUtils reports as already
 * in a room, and how removing such lights rewrites each room's light list on that bridge.
 */
package philips.hue.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import philips.hue.AppTestBase;
import philips.hue.api.HueClient;
import philips.hue.model.Group;

/** Which lights leave their rooms when a room is created or its lights are edited. */
public class GroupUtilsTest extends AppTestBase {

    @Test
    public void lightsAlreadyInRoomsAreTakenOutOfEveryRoomHoldingThem() {
        savedBridge();
        // The client is pointed at the test bridge before loading, so the groups come from its
        // state.
        HueClient.getInstance().setBaseUrl(bridge.address());
        // Study is added before loading so the list includes it; lights 2 and 3 then each sit in
        // two rooms.
        bridge.state("groups").getAsJsonObject().add("3", new JsonParser().parse("{name:'Study',lights:['2','3'],type:'Room'}"));
        List<Group> groups = GroupUtils.loadGroups().blockingFirst();
        assertEquals("All lights", groups.get(0).getName());
        // Group 0 plus rooms 1, 2 and 3.
        assertEquals(4, groups.size());

        // Group 0 holds every light but counts as no room; each id once, in the order asked.
        assertEquals(Arrays.asList("3", "1"), GroupUtils.excludeLightsFromRooms(Arrays.asList("3", "4", "1", "3"), groups));
        // Light 4 is in no room, so nothing is reported; a null list likewise gives an empty list
        // rather than an error.
        assertEquals(Collections.emptyList(), GroupUtils.excludeLightsFromRooms(Arrays.asList("4"), groups));
        assertEquals(Collections.emptyList(), GroupUtils.excludeLightsFromRooms(null, groups));

        // With no lights asked, no room changes, so the stream completes without items.
        assertTrue(GroupUtils.removeLightsFromRooms(Collections.emptyList()).toList().blockingGet().isEmpty());
        // Light 3 sits in Bedroom and Study: both rooms lose it, Living room keeps its lights.
        assertEquals(Arrays.asList(true, true), GroupUtils.removeLightsFromRooms(Arrays.asList("3", "4")).toList().blockingGet());
        assertEquals("[]", bridge.state("groups/2/lights").toString());
        // Only the asked ids leave a room, so Study keeps light 2, and light 4, in no room,
        // changes nothing.
        assertEquals("[\"2\"]", bridge.state("groups/3/lights").toString());
        assertEquals("[\"1\",\"2\"]", bridge.state("groups/1/lights").toString());
    }
}
