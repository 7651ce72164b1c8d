/*
 * Reads and changes the bridge's light groups through the shared HueApi, using the last connected
 * username. loadGroups fetches group 0 and the full group map in parallel and zips them into one
 * list. removeLightsFromRooms fetches the map again, picks the rooms that hold any of the given
 * lights, and sends each of them its remaining lights. excludeLightsFromRooms, which never counts
 * group 0, is the membership test the removal reuses.
 */
package philips.hue.utils;

import com.philips.hue.R;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import philips.hue.BaseApplication;
import philips.hue.api.HueApi;
import philips.hue.api.HueClient;
import philips.hue.data.PreferencesManager;
import philips.hue.model.Group;
import philips.hue.request.UpdateGroupRequest;

/**
 * Group helpers over the bridge. Group "0" is the bridge's own group of all lights: it cannot be
 * deleted and is not a room.
 */
public final class GroupUtils {

    private static final String ALL_LIGHTS_ID = "0";

    private GroupUtils() {
    }

    /**
     * Group "0" first, named "All lights", then the bridge's other groups in the order the bridge
     * lists them, each with its map key as identifier. The list is a new ArrayList that callers
     * may change. The username is read at call time.
     */
    public static Observable<List<Group>> loadGroups() {
        String username = PreferencesManager.getInstance().getLastConnectedUsername();
        HueApi api = HueClient.getInstance().getApi();
        // zip emits once both requests have answered, and errors if either one fails, so no
        // partial list is ever produced.
        return Observable.zip(
                api.getGroup(username, ALL_LIGHTS_ID),
                api.getGroups(username),
                (allLights, groupMap) -> {
                    // The id and the display name are set here rather than taken from the reply.
                    allLights.setIdentifier(ALL_LIGHTS_ID);
                    allLights.setName(BaseApplication.getInstance().getString(R.string.all_lights));
                    List<Group> groups = new ArrayList<>();
                    groups.add(allLights);
                    groups.addAll(Group.toList(groupMap));
                    return groups;
                });
    }

    public static boolean containsLight(Group group, String lightId) {
        // False for a null group or a null id, without asking the group.
        return group != null && lightId != null && group.getLights().contains(lightId);
    }

    /**
     * The ids of lightIds that already sit in one of the given groups, group "0" not counted. Each
     * id appears once, in the order of lightIds.
     */
    public static List<String> excludeLightsFromRooms(List<String> lightIds, List<Group> groups) {
        List<String> inRooms = new ArrayList<>();
        if (lightIds == null || groups == null) {
            return inRooms;
        }
        for (String lightId : lightIds) {
            // A duplicate in lightIds is skipped here. Example: ["1", "1"] with light 1 in a room
            // gives ["1"].
            if (inRooms.contains(lightId)) {
                continue;
            }
            for (Group group : groups) {
                // Group 0 holds every light, so counting it would put every id in the result.
                if (!ALL_LIGHTS_ID.equals(group.getIdentifier()) && containsLight(group, lightId)) {
                    inRooms.add(lightId);
                    break;
                }
            }
        }
        return inRooms;
    }

    /**
     * Takes the given lights out of the rooms that hold them, so they can go into a new or
     * another room. Every room on the bridge holding any of them is updated with its remaining
     * lights; one value per updated room, true when the bridge reported no error. Completes
     * without a request for an empty list.
     */
    public static Observable<Boolean> removeLightsFromRooms(List<String> lightIds) {
        if (lightIds == null || lightIds.isEmpty()) {
            // An empty list completes at once, with no value and no request.
            return Observable.empty();
        }
        String username = PreferencesManager.getInstance().getLastConnectedUsername();
        HueApi api = HueClient.getInstance().getApi();
        return api.getGroups(username)
                .map(Group::toList)
                .flatMap(Observable::fromIterable)
                .filter(group -> !ALL_LIGHTS_ID.equals(group.getIdentifier()))
                .filter(group -> !excludeLightsFromRooms(lightIds, Collections.singletonList(group)).isEmpty())
                .flatMap(group -> {
                    List<String> remaining = group.getLights();
                    // Example: a room holding ["1", "2", "3"] with lightIds ["2"] is sent ["1",
                    // "3"].
                    remaining.removeAll(lightIds);
                    UpdateGroupRequest request = new UpdateGroupRequest();
                    request.setLights(remaining);
                    return api.updateGroup(username, group.getIdentifier(), request)
                            .map(responses -> !responses.isEmpty() && responses.get(0).getError() == null);
                });
    }
}
