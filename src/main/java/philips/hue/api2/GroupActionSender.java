/*
 * Sends a group action to the bridge, then copies the group's lights into the last-state
 * power-reset scene through SceneSync.copySceneLights.
 */
package philips.hue.api2;

import io.reactivex.Observable;

import java.util.List;

import philips.hue.api.HueClient;
import philips.hue.data.PreferencesManager;
import philips.hue.model.Group;
import philips.hue.model.LightAction;
import philips.hue.response.HueParameterResponse;

public class GroupActionSender {


    public static Observable<List<HueParameterResponse>> sendGroupAction(Group group, LightAction lightAction) {
        String username = PreferencesManager.getInstance().getLastConnectedUsername();

        if (lightAction.getOn() == null) {
            // without an on/off change the action is applied without transition
            lightAction.setTransitionTime(0);
        }
        // The returned stream emits the scene-update responses, not the action response. It emits
        // nothing when copySceneLights returns empty, which happens when the power-reset deletion
        // flag is set or the group has no lights.
        return HueClient.getInstance().getApi().setGroupAction(username, group.getIdentifier(), lightAction   )
                .flatMap(hueResponse -> {
                  return SceneSync.copySceneLights(group, username);

                });

    }

}
