/*
 * Keeps the bridge's power-reset scenes in step with light changes. It writes lights' current
 * states into the last-state scene, writes a given state into the startup-color scene, refreshes
 * the scene's light list, and creates the per-schedule rules. Every non-private method first
 * checks the power-reset deletion flag in PreferencesManager and does nothing when it is set.
 * Per-light scene updates start 100 ms apart, and scene ids are read from preferences at call
 * time.
 */
package philips.hue.api2;

import android.text.TextUtils;

import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import philips.hue.api.HueClient;
import philips.hue.data.PreferencesManager;
import philips.hue.model.Group;
import philips.hue.model.Light;
import philips.hue.model.LightState;
import philips.hue.model.Rule;
import philips.hue.model.Scene;
import philips.hue.model.Schedule;
import philips.hue.response.HueParameterResponse;
import philips.hue.utils.RetryWithDelay;

import timber.log.Timber;

public class SceneSync {


    /**
     * Fetches all lights once, keeps the group's lights in the group's order, and writes each
     * one's current state into the last-state scene.
     */
    static Observable<List<HueParameterResponse>> copySceneLights(Group updatedGroup, String username) {
        if (PreferencesManager.getInstance().isDeletePowerReset()) return Observable.empty();

        final List<String> groupLightsList = updatedGroup.getLights();

        if (groupLightsList == null || groupLightsList.isEmpty()) return Observable.empty();

        return Observable.just(groupLightsList)
                .flatMap(lightIds ->
                    HueClient.getInstance().getApi().getLights(username)
                        .map(lights -> {
                            List<Light> lightsList = new ArrayList<>();

                            // make sure ordering is consistent
                            for (String lightID: lightIds) {
                                Light light = lights.get(lightID);
                                // A light the bridge no longer reports is left out.
                                if (light == null) continue;
                                // The map key is copied onto the light so the later steps know
                                // which scene entry to update.
                                light.setIdentifier(lightID);
                                lightsList.add(light);
                            }
                            return lightsList;
                        }))
                .flatMap(Observable::fromIterable)
                .concatMap(light -> Observable.just(light).delay(100, TimeUnit.MILLISECONDS))
                .flatMap(light -> {
                    LightState lightState = light.getState();

                    final String lightId = light.getIdentifier();
                    // Trims the fetched state down to the fields the scene update should carry;
                    // see resetColorMode.
                    resetColorMode(lightState);

                    final String sceneId = PreferencesManager.getInstance().getPowerResetLastStateSceneId();

                    return HueClient.getInstance().getApi()
                    .updateSceneLightState(username, sceneId, lightId, lightState);
                })
                .retryWhen(new RetryWithDelay());

    }


    /**
     * Writes the same LightState into the startup-color scene for each non-empty light id of group
     * 0.
     */
    public static Observable<List<HueParameterResponse>> applyLightStateToScenes(final LightState lightState) {
        if (PreferencesManager.getInstance().isDeletePowerReset()) return Observable.<List<HueParameterResponse>>just(new ArrayList<>()).filter(t -> false);

        final String username = PreferencesManager.getInstance().getLastConnectedUsername();
        final String sceneId =  PreferencesManager.getInstance().getPowerResetStartupColorSceneId();

        return HueClient.getInstance().getApi().getGroup(username, "0")
                .map(Group::getLights)
                .flatMap(Observable::fromIterable)
                .filter(lightId -> !TextUtils.isEmpty(lightId))
                .concatMap(lightId -> Observable.just(lightId).delay(100, TimeUnit.MILLISECONDS)) // space out the requests to the bridge
                .flatMap(lightId -> HueClient.getInstance().getApi().updateSceneLightState(username, sceneId, lightId, lightState).retryWhen(new RetryWithDelay(3, 200)))
                .retryWhen(new RetryWithDelay(3, 200));


    }

    /**
     * Replaces the last-state scene's light list with group 0's current lights. The outcome is
     * only logged; the caller gets no result.
     */
    public static void refreshSceneLights() {
        if (PreferencesManager.getInstance().isDeletePowerReset()) return;

        final String username = PreferencesManager.getInstance().getLastConnectedUsername();

        HueClient.getInstance().getApi().getGroup(username, "0")
                .flatMap( group -> {
                    String sceneId =  PreferencesManager.getInstance().getPowerResetLastStateSceneId();
                    Scene scene = new Scene();
                    scene.setLights(group.getLights());
                    return HueClient.getInstance().getApi().updateScene(username, sceneId, scene);
                })
                .subscribe(
                        response -> {
                            // Success is judged by the first response entry alone.
                            if (response != null && response.get(0).getError() == null) {
                                Timber.d("Scene updated with latest light list");
                            } else {
                                Timber.e("Error updating scene with latest light list %s", response);
                            }
                        },
                        e -> {
                            Timber.d(e, "Error updating scene");
                        });

    }

    /**
     * Reads one light's current state and copies it, trimmed by resetColorMode, into the
     * last-state scene. Both the read and the write run on io and retry up to 3 times at 100 ms.
     */
    static void updateSceneOnBridge(final String lightId, final String username) {

        if (PreferencesManager.getInstance().isDeletePowerReset()) return;

        final String sceneId =  PreferencesManager.getInstance().getPowerResetLastStateSceneId();
        // Without a stored last-state scene id, there is nothing to update.
        if (TextUtils.isEmpty(sceneId)) return;

        HueClient.getInstance().getApi().getLight(username, lightId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(light -> {
                    LightState lightState = light.getState();
                    resetColorMode(lightState);
                    return HueClient.getInstance().getApi().updateSceneLightState(username, sceneId, lightId, lightState).retryWhen(new RetryWithDelay(3, 100));
                })
                .retryWhen(new RetryWithDelay(3, 100))
                .subscribe(
                        v -> {
                            Timber.d("Success updating scene on bridge");
                        }, e -> {
                            Timber.d(e, "Error updating scene on bridge lightid = " + lightId);
                        });
    }


    /**
     * Creates one rule per batch of up to 7 of the group's lights, each built by
     * buildScheduleRule. For a schedule without recurring days, each created rule is then given a
     * self-destruct action through updateRule.
     */
    static void createScheduleRules(final Schedule schedule,
                                    String username,
                                    Group updatedGroup) {

        if (PreferencesManager.getInstance().isDeletePowerReset()) return;

        final String sceneId =  PreferencesManager.getInstance().getPowerResetLastStateSceneId();
        final List<String> groupLightsList = updatedGroup.getLights();

        // The exception is thrown to the caller right away, because rule names are built from this
        // id.
        if (TextUtils.isEmpty(schedule.getId())) {
            throw new IllegalArgumentException("Schedule id should not be null");
        }

        // A null scene id or a group without lights creates nothing and raises no error.
        if (sceneId != null
                && groupLightsList != null && !groupLightsList.isEmpty()) {

            // Each batch's rule is queued here and taken by the next concatMap in the same order:
            // both handle one batch at a time, and createRule answers once per batch.
            final Queue<Rule> rules = new ConcurrentLinkedQueue<>();

            HueClient.getInstance().getApi().getLights(username)
                    .map(lights -> {

                        List<Light> lightsList = new ArrayList<>();
                        for (String lightId: groupLightsList) {
                            // Ids the bridge no longer reports are skipped.
                            if (lights.containsKey(lightId)) {

                                Light light = lights.get(lightId);
                                light.setIdentifier(lightId);

                                lightsList.add(light);
                            }
                        }
                        return lightsList;
                    }).flatMap(Observable::fromIterable)
                    .subscribeOn(Schedulers.io())
                    .buffer(7) // at most 7 lights per rule
                    .concatMap(batch -> {

                        // Lights arrive in batches of at most 7, so 15 lights give batches of 7, 7
                        // and 1, and three rules.
                        Rule rule = PowerResetRules.buildScheduleRule(schedule, batch, sceneId);
                        rules.add(rule);
                        return HueClient.getInstance().getApi().createRule(username, rule);

                    })
                    .concatMap(response -> {

                        // poll returns the oldest queued rule, which is the one this response
                        // answers.
                        Rule rule = rules.poll();

                        // Rules for recurring schedules are not updated. A one-time schedule's
                        // rule gets a self-destruct action, but only after its creation succeeded.
                        if (schedule.getRecurringDays() == 0 && response != null && response.get(0).getError() == null) {

                            // The new rule id is read from the "id" field of the first success
                            // entry.
                            String id = ((JsonObject) response.get(0).getSuccess()).get("id").getAsString();
                            rule.setId(id);
                            rule.addSelfDestructAction();

                            // clear the fields that are not sent when updating the rule
                            rule.setConditions(null);
                            rule.setName(null);
                            rule.setId(null);

                            Timber.d("Rule Creation Success id: %s", id);
                            return  HueClient.getInstance().getApi().updateRule(username, id, rule);
                        }
                        return Observable.just(response);
                    })
                    .subscribe(
                            v -> {
                               Timber.d("Created rules for schedule %s", schedule.getId());
                            },
                            e -> Timber.d(e, "Error creating rules for schedule"));
        }
    }

    /**
     * Keeps only the color field that matches the light's mode: CT drops xy, XY drops ct, and any
     * other mode keeps both. Reachability, mode and transition time are then cleared on the same
     * object.
     */
    private static void resetColorMode(LightState lightState) {
        switch (lightState.getColormode()) {
            case CT: lightState.setXy(null); break;
            case XY: lightState.setCt(null); break;
        }
        lightState.setReachable(null);
        lightState.setColormode(null);
        lightState.setTransitiontime(null);
    }


}
