/*
 * Sends one light's state to the bridge on the io scheduler, then copies that light's resulting
 * state into the last-state power-reset scene. The state response goes to an optional callback.
 */
package philips.hue.api2;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import philips.hue.api.ApiCallback;
import philips.hue.api.HueClient;
import philips.hue.data.PreferencesManager;
import philips.hue.model.LightState;

public class GroupLightStateSender {


    public static Disposable sendLightState(String lightIdentifier,
                                                LightState lightState,
                                                final ApiCallback callback) {

        String username = PreferencesManager.getInstance().getLastConnectedUsername();

        // Color mode and reachability are cleared on the caller's own LightState object before
        // sending, so the caller sees these changes too.
        lightState.setColormode(null);
        lightState.setReachable(null);

        if (lightState.getOn() == null) {
            // without an on/off change the state is applied without transition
            lightState.setTransitiontime(0);
        }

        return HueClient.getInstance().getApi().setLightState(username, lightIdentifier, lightState)
                .subscribeOn(Schedulers.io())
                .doOnComplete(() -> {
                    // doOnComplete runs only after the state request ends without error, so a
                    // failed send leaves the scene untouched.
                    SceneSync.updateSceneOnBridge(lightIdentifier, username);
                })
                .subscribe(
                        response -> {
                            // The callback is optional; when it is null, both the response and any
                            // error are dropped.
                            if (callback != null) {
                                callback.onSuccess(response);
                            }
                        }, e -> {

                            if (callback != null) {
                                callback.onError(e);
                            }
                        });
    }

}
