/*
 * Ensures the bridge holds the two power reset scenes, last-state and startup-color, recognised by
 * exact name and holding the lights of group 0. It hands their ids to SceneIdsListener with the
 * last-state id first. setupScenes runs findScenes, which brings each found scene's lights in line
 * with group 0, and handleScenes then creates whichever scene is missing. A newly created
 * startup-color scene has its id saved, and the stored preset light state is applied through
 * SceneSync. deleteScenes removes scenes by the ids saved in PreferencesManager, and saveSceneIds
 * refreshes those saved ids from the bridge.
 */
package philips.hue.powerreset;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import app.logging.Logger;
import philips.hue.api.HueApi;
import philips.hue.api.HueClient;
import philips.hue.api2.PowerResetRules;
import philips.hue.api2.SceneSync;
import philips.hue.data.PreferencesManager;
import philips.hue.model.LightState;
import philips.hue.model.Scene;
import philips.hue.response.HueParameterResponse;
import philips.hue.utils.RetryWithDelay;

public class PowerResetScenes {

    /**
     * May be null; every call site checks it before use.
     */
    private final SceneIdsListener listener;

    public PowerResetScenes(SceneIdsListener listener) {
        this.listener = listener;
    }

    private Observable<Scene> syncLights(String username, HueApi apiService, Scene scene) {
        // Group "0" supplies the reference light list for the comparison below.
        return apiService.getGroup(username, "0").flatMap(group -> {
            // The scene is in sync when it holds the same lights as group 0, in any order.
            if (scene.getLights().size() == group.getLights().size() && scene.getLights().containsAll(group.getLights())) return Observable.just(scene);
            else {
                // The scene object itself is changed. Its id and recycle fields are cleared before
                // the update, and the id is put back after the response, so the emitted scene
                // still carries its id. For example, lights [1,2] against group [1,2,3] triggers
                // an update to [1,2,3].
                scene.setLights(group.getLights());
                final String id = scene.getId();
                scene.setId(null);
                scene.setRecycle(null);
                return apiService.updateScene(username, id, scene).map(responses -> {
                    scene.setId(id);
                    return scene;
                });
            }
        });
    }


    private Boolean isPowerResetScene(Scene scene) {
        // Exact, case-sensitive name match against the two scene names.
        return scene.getName().equals("PowerResetScene") || scene.getName().equals("PowerResetStartupColorScene");
    }

    private void logSceneError(Throwable throwable) {
        Logger.debug(throwable, "Error creating power reset scene");
        // The stack trace is turned into text with Arrays.toString and appended to the reported
        // message.
        Crashlytics.logException(new IllegalStateException("Error creating power reset scene" + Arrays.toString(throwable.getStackTrace())));
    }

    /**
     * Chooses by the scenes found. None leads to creating both, and a single one leads to creating
     * the other. More than two is only reported, and the remaining case, two scenes, just passes
     * their ids on. Every path that notifies the listener orders the ids last-state first.
     */
    private void handleScenes(List<Scene> scenes) {
        final String username = PreferencesManager.getInstance().getLastConnectedUsername();
        if (scenes.isEmpty()) {
            Logger.info("No Power Reset Scene was found on bridge. Creating a new one now");
            // Group 0 is fetched first so that each new scene is created with its lights.
            HueClient.getInstance().getApi().getGroup(username, "0")
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .flatMap(group -> {
                        HueApi apiService = HueClient.getInstance().getApi();
                        // Both creations are zipped. If either one fails, the list holds fewer
                        // than two ids and is not passed on, so setup stops here as below.
                        return Observable.zip(apiService.createScene(username, PowerResetRules.createPowerResetScene(group.getLights())),
                                apiService.createScene(username, PowerResetRules.createStartupColorScene(group.getLights())), (lastStateResponses, startupResponses) -> {
                                    List<String> sceneIds = new ArrayList<>();
                                    HueParameterResponse lastStateResponse = lastStateResponses.get(0);
                                    if (lastStateResponse != null && lastStateResponse.getSuccess() != null) {
                                        Logger.info("Successfully created retain last state power reset scene on bridge");
                                        // The list is still empty here, so index 0 and append give
                                        // the same position; this id comes first either way.
                                        sceneIds.add(0, lastStateResponse.getSuccess().getAsJsonObject().get("id").getAsString());
                                    } else {
                                        Logger.error("Could not create power reset scene %s", lastStateResponses);
                                        Crashlytics.logException(new IllegalStateException("Could not create power reset scene" + lastStateResponses));
                                    }

                                    HueParameterResponse startupResponse = startupResponses.get(0);
                                    if (startupResponse != null && startupResponse.getSuccess() != null) {
                                        Logger.info("Successfully created startup color power reset scene on bridge");
                                        String startupSceneId = startupResponse.getSuccess().getAsJsonObject().get("id").getAsString();
                                        // Appended after the last-state id, giving [lastState,
                                        // startup] when both succeed.
                                        sceneIds.add(startupSceneId);
                                        // Runs inside the combiner, before the size filter below.
                                        // The startup id is saved and the preset applied even when
                                        // the other creation failed and nothing is passed on.
                                        applyConstantState(startupSceneId);
                                    } else {
                                        Logger.error("Could not create startup color power reset scene %s", startupResponses);
                                        Crashlytics.logException(new IllegalStateException("Could not create startup color power reset scene" + startupResponses));
                                    }
                                    return sceneIds;
                                });
                    }).filter(sceneIds -> sceneIds.size() == 2).subscribe(this::notifySceneIds
                    , this::logSceneError);
        } else if (scenes.size() == 1 && scenes.get(0).getName().equals("PowerResetScene")) {
            // The existing last-state scene is kept, and only the startup-color scene is created.
            HueClient.getInstance().getApi().getGroup(username, "0")
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .flatMap(group -> HueClient.getInstance().getApi().createScene(username, PowerResetRules.createStartupColorScene(group.getLights())))
                    .subscribe(responses -> {
                        List<String> sceneIds = new ArrayList<>();
                        // The existing last-state id goes first, so the new startup id is appended
                        // after it.
                        sceneIds.add(scenes.get(0).getId());
                        // Only the first response entry is checked. On error the listener is not
                        // called and setup stops.
                        if (responses != null && responses.get(0).getError() == null) {
                            Logger.info("Successfully created startup color power reset scene on bridge");
                            String startupSceneId = responses.get(0).getSuccess().getAsJsonObject().get("id").getAsString();
                            sceneIds.add(startupSceneId);
                            // The listener is notified before the startup scene's constant state
                            // is applied.
                            if (listener != null) listener.onSceneIdsReceived(sceneIds);
                            applyConstantState(startupSceneId);
                        } else {
                            Logger.error("Could not create startup color power reset scene %s", responses);
                            Crashlytics.logException(new IllegalStateException("Could not create startup color power reset scene" + responses));
                        }
                    }, this::logSceneError);
        } else if (scenes.size() == 1 && scenes.get(0).getName().equals("PowerResetStartupColorScene")) {
            // The existing startup-color scene is kept, and only the last-state scene is created.
            HueClient.getInstance().getApi().getGroup(username, "0")
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .flatMap(group -> HueClient.getInstance().getApi().createScene(username, PowerResetRules.createPowerResetScene(group.getLights())))
                    .subscribe(responses -> {
                        List<String> sceneIds = new ArrayList<>();
                        sceneIds.add(scenes.get(0).getId());
                        if (responses != null && responses.get(0).getError() == null) {
                            Logger.info("Successfully created retain last state power reset scene on bridge");
                            // Inserted at index 0 in front of the existing startup id. For
                            // example, existing "7" and new "9" give ["9","7"]. Unlike the branch
                            // above, no constant state is applied here.
                            sceneIds.add(0, responses.get(0).getSuccess().getAsJsonObject().get("id").getAsString());
                            if (listener != null)
                                listener.onSceneIdsReceived(sceneIds);
                        } else {
                            Logger.error("Could not create retain last state power reset scene %s", responses);
                            Crashlytics.logException(new IllegalStateException("Could not create retian state power reset scene" + responses));
                        }
                    }, this::logSceneError);
        } else if (scenes.size() > 2) {
            // Nothing is passed to the listener, so setup stops.
            Logger.error("More then two Power Reset Scenes found on bridge");
            Crashlytics.logException(new IllegalStateException("More then two Power Reset Scenes found on bridge"));
        } else {
            Logger.info("Power Reset scene found on bridge.");
            // Reached with exactly two scenes. The last-state id is inserted at the front and the
            // startup id appended, so the order holds whatever order the bridge returned them in.
            List<String> sceneIds = new ArrayList<>();
            for (Scene scene : scenes) {
                if (scene.getName().equals("PowerResetScene")) {
                    sceneIds.add(0, scene.getId());
                }
                if (scene.getName().equals("PowerResetStartupColorScene")) {
                    sceneIds.add(scene.getId());
                }
            }
            if (listener != null) listener.onSceneIdsReceived(sceneIds);
        }
    }

    private Observable<Scene> findScenes(String username) {
        HueApi apiService = HueClient.getInstance().getApi();
        // The service is fetched once and reused for the lights sync of every scene.
        return apiService.getScenes(username)
                .map(Scene::toList)
                .flatMap(Observable::fromIterable)
                .filter(this::isPowerResetScene)
                .flatMap(scene -> syncLights(username, apiService, scene)); // Updates the scene's lights to those of group 0 when they differ
    }

    /**
     * Target of the zip path in handleScenes, which only reaches it with exactly two ids.
     */
    private void notifySceneIds(List<String> sceneIds) {
        if (listener != null) listener.onSceneIdsReceived(sceneIds);
    }

    private void applyConstantState(String startupSceneId) {
        // Stores the startup id before applying the state, so later reads see the new scene.
        PreferencesManager.getInstance().setPowerResetStartupColorSceneId(startupSceneId);
        LightState preset = PreferencesManager.getInstance().getPreset();
        // The colormode is cleared on the preset before it is passed to SceneSync. The result is
        // only logged.
        preset.setColormode(null);
        SceneSync.applyLightStateToScenes(preset).subscribe(result -> Logger.info("Updated Startup Scene with constant state"), Logger::error);
    }

    void setupScenes(String username) {
        // toList waits for every scene, including its lights sync, so handleScenes runs once with
        // the whole set. Errors are only logged, and then the listener is never called.
        findScenes(username).toList().toObservable()
                .subscribe(this::handleScenes,
                        error -> Logger.debug(error, ""));
    }

    public void saveSceneIds(String username) {
        // Because findScenes is reused, this also syncs each scene's lights to group 0 while
        // saving ids by name. The listener is not involved.
        findScenes(username).subscribe(scene -> {
            if (scene.getName().equals("PowerResetStartupColorScene")) {
                PreferencesManager.getInstance().setPowerResetStartupColorSceneId(scene.getId());
            } else if (scene.getName().equals("PowerResetScene")) {
                PreferencesManager.getInstance().setPowerResetLastStateSceneId(scene.getId());
            }
        }, Logger::error);
    }

    Observable<List<HueParameterResponse>> deleteScenes(final String username) {
        final String lastStateSceneId = PreferencesManager.getInstance().getPowerResetLastStateSceneId();
        final String startupSceneId = PreferencesManager.getInstance().getPowerResetStartupColorSceneId();

        // A null id becomes "" through Objects.toString and is then filtered out. With only the
        // last-state id saved, one delete is sent; with neither saved, the stream completes
        // without a request. The saved ids are not cleared here.
        return Observable.just(Objects.toString(lastStateSceneId, ""), Objects.toString(startupSceneId, ""))
                .filter(id -> !TextUtils.isEmpty(id))
                .flatMap(id -> HueClient.getInstance().getApi().deleteScene(username, id)
                        .retryWhen(new RetryWithDelay(3, 300)))
                .doOnComplete(() -> Logger.info("Successfully deleted power reset scene on bridge LastStateSceneId %s, StartupSceneId %s", lastStateSceneId, startupSceneId));
    }

    /**
     * Receives the ids as [lastState, startup].
     */
    interface SceneIdsListener {
        void onSceneIdsReceived(List<String> sceneIds);
    }
}
