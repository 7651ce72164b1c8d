/*
 * Keeps bridge schedules and their companion rules, named "PRScheduleRule" plus the schedule id,
 * in step. Saving updates the schedule and waits for its old rules to be deleted; for an enabled
 * schedule it then starts SceneSync.createScheduleRules. Creating a schedule builds rules once the
 * bridge returns the new id, and deleting one deletes its rules after a successful delete. The
 * group helpers fetch all schedules, keep those set on the group, and save or delete each. Rule
 * creation, and the rule deletion started from deleteSchedule, run in their own subscriptions, so
 * results reach callers without waiting for them.
 */
package philips.hue.api2;

import android.text.TextUtils;

import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import philips.hue.api.ApiCallback;
import philips.hue.api.HueClient;
import philips.hue.data.PreferencesManager;
import philips.hue.model.Group;
import philips.hue.model.Rule;
import philips.hue.model.Schedule;
import philips.hue.model.Schedule.ScheduleStatus;
import philips.hue.response.HueParameterResponse;
import philips.hue.utils.RetryWithDelay;

import timber.log.Timber;

public class ScheduleManager {

    /**
     * Finds every rule named exactly "PRScheduleRule" + scheduleId and deletes each one, retrying
     * up to 3 times at 300 ms. Each rule is emitted once its deletion has finished; a deletion that
     * still fails is only logged.
     */
    private static Observable<Rule> deleteScheduleRules(final String scheduleId, final String username) {

        // With the power-reset deletion flag set, no rules are looked up or deleted.
        if (PreferencesManager.getInstance().isDeletePowerReset()) return Observable.empty();

        return HueClient.getInstance().getApi().getRules(username)
                        .map(Rule::toList)
                        .flatMap(Observable::fromIterable)
                        .filter(rule -> rule.getName().equals("PRScheduleRule" + scheduleId))
                        .concatMap(r -> Observable.just(r).delay(100, TimeUnit.MILLISECONDS)) // space out the delete requests
                        .concatMap(rule -> {
                            Timber.d("Deleting Rule # %s", rule.getId());

                            return HueClient.getInstance().getApi().deleteRule(username, rule.getId())
                                            .retryWhen(new RetryWithDelay(3, 300))
                                            .doOnNext(v -> Timber.i("Success deleting rules for schedule: %s", scheduleId))
                                            .doOnError(e -> Timber.e("deleting schedule rules failed"))
                                            .onErrorResumeNext(Observable.empty())
                                            .map(v -> rule);
                        });
    }

    /**
     * Updates the schedule, then, on success, deletes its old rules. For an enabled schedule, a
     * successful save also starts creating new rules. The returned stream emits the update
     * response.
     */
    public static Observable<List<HueParameterResponse>> saveSchedule(final String username, final Schedule schedule, final Group group) {

        final String scheduleId = schedule.getId();

        // The id goes in the request path, not the body, so it is cleared here and set again at
        // the restore points below, a failed update included.
        schedule.setId(null);
        // When localtime is set, time is cleared, so the update carries localtime and not time.
        if (!TextUtils.isEmpty(schedule.getLocaltime())) {
            schedule.setTime(null);
        }

        Observable<List<HueParameterResponse>> saveObservable = HueClient.getInstance().getApi()
                        .updateSchedule(username, scheduleId, schedule)
                        .subscribeOn(Schedulers.io())
                        .doOnError(e -> schedule.setId(scheduleId))
                        .flatMap(response -> {
                            schedule.setId(scheduleId);

                            // delete the existing rules
                            if (response != null && response.get(0).getError() == null) {
                                // Rule deletion starts only after a successful update, and the
                                // answer waits for it, so the rule creation below comes after it.
                                return deleteScheduleRules(scheduleId, username).ignoreElements()
                                                .andThen(Observable.just(response));
                            }

                            // A failed update, shown by an error in the first entry, skips rule
                            // deletion.
                            return Observable.just(response);
                        });

        // now create new rules
        if (schedule.getStatus() == ScheduleStatus.ENABLED) {
            // recreate the rules for the enabled schedule
            return saveObservable
                            .concatMap(r -> Observable.just(r).delay(100, TimeUnit.MILLISECONDS))
                            .flatMap(response -> {
                                schedule.setId(scheduleId);
                                if (response != null && response.get(0).getError() == null) {
                                    // Rule creation runs in its own subscription, so the response
                                    // is emitted without waiting for the rules, and their failures
                                    // are only logged.
                                    SceneSync.createScheduleRules(schedule, username, group);
                                }
                                return Observable.just(response);
                            });
        }
        else {
            // A schedule that is not ENABLED only loses its old rules; no new ones are created.
            return saveObservable;
        }

    }

    /**
     * Re-saves every schedule set on the group, which rebuilds their rules against the group's
     * current lights. Saves for different schedules may run at the same time through flatMap.
     */
    public static Observable<List<HueParameterResponse>> applyGroupSchedules(final Group group, final String username) {

        return HueClient.getInstance().getApi()
                        .getSchedules(username)
                        .map(Schedule::toList)
                        .flatMap(Observable::fromIterable)
                        .filter(s -> s.isSetOnGroup(group.getIdentifier()))
                        .flatMap(schedule -> ScheduleManager.saveSchedule(username, schedule, group));
    }


    /**
     * Deletes the schedule, then, on success, starts deleting its rules without waiting. The
     * callback gets the schedule delete response on the main thread.
     */
    public static void deleteSchedule(String scheduleId, String username, ApiCallback callback) {

        HueClient.getInstance().getApi().deleteSchedule(username, scheduleId)
                .subscribeOn(Schedulers.io())
                .doOnNext(response -> {
                    if (response != null && response.get(0).getError() == null) {
                        deleteScheduleRules(scheduleId, username)
                                .subscribe(r -> Timber.i(r.toString()), Timber::v);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (callback != null) {
                        callback.onSuccess(response);
                    }
                }, e -> {
                    if (callback != null) {
                        callback.onError(e);
                    }
                });
    }


    /**
     * Creates the schedule, takes the new id from the first success entry, and starts rule
     * creation before the response reaches the callback on the main thread.
     */
    public static void createSchedule(String username, final Schedule schedule, Group group, ApiCallback callback) {
        HueClient.getInstance().getApi()
                .createSchedule(username, schedule)
                .subscribeOn(Schedulers.io())
                .map(response -> {
                    if (response != null && response.get(0).getError() == null) {
                        String id = ((JsonObject) response.get(0).getSuccess()).get("id").getAsString();

                        schedule.setId(id);
                        Timber.d("Schedule creation success, Now will attempt to create rules on bridge %s", response);
                        // The id must be set first, because createScheduleRules throws when the
                        // schedule id is empty.
                        SceneSync.createScheduleRules(schedule, username, group);
                    }
                    return response;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (callback != null) {
                        callback.onSuccess(response);
                    }
                }, e -> {
                    if (callback != null) {
                        callback.onError(e);
                    }
                });
    }


    /**
     * Deletes every schedule set on the group, each through deleteSchedule with no callback, and
     * logs one line per schedule.
     */
    public static void deleteGroupSchedules(Group group, String username) {
        HueClient.getInstance().getApi().getSchedules(username)
                        .map(Schedule::toList)
                        .flatMap(Observable::fromIterable)
                        .filter(s -> s.isSetOnGroup(group.getIdentifier()))
                        .doOnNext(schedule -> deleteSchedule(schedule.getId(), username, null))
                        .subscribe(v -> Timber.i("Deleted all schedules for Group %s", group.getIdentifier()), Timber::v);
    }

}
