package philips.hue.polling;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.List;
import java.util.concurrent.TimeUnit;

import philips.hue.api.HueClient;
import philips.hue.data.PreferencesManager;
import philips.hue.model.Group;
import philips.hue.model.Light;
import philips.hue.model.Schedule;
import philips.hue.utils.GroupUtils;
import philips.hue.utils.RetryWithDelay;

/**
 * This class will poll the server for new data at a given interval
 */
public class HuePolling {

  /**
   * Polls the light and notifies whenever there is an update
   *
   * @param interval interval at which polling should be done
   * @param lightId identifier id of the light
   */
  public static Observable<Light> pollLight(long interval, String lightId, String username) {
    // Interval is in milliseconds. Unlike pollGroup and pollAllGroups, there is no startWith value
    // ahead of the interval ticks.
    return Observable.interval(interval, TimeUnit.MILLISECONDS)
        .subscribeOn(Schedulers.newThread())
        .flatMap(aLong -> HueClient.getInstance().getApi().getLight(username, lightId))
        .retryWhen(new RetryWithDelay())
        .observeOn(AndroidSchedulers.mainThread());
  }

  /**
   * Polls the group and notifies whenever there is an update
   * <p>
   * This method will also fetch the group objects
   *
   * @param interval interval at which polling should be done
   * @param groupId  identification id of the group
   */
  public static Observable<Group> pollGroup(long interval, String groupId, String username,
      BehaviorSubject<Long> groupTrigger) {
    // Null is replaced with a new trigger that no caller holds, so only the timer and the start
    // value cause requests.
    if (groupTrigger == null) {
      groupTrigger = BehaviorSubject.create();
    }
    // RetryWithDelay(5, 300) wraps each single request and also the whole chain.
    return Observable.interval(interval, TimeUnit.MILLISECONDS)
        .startWith(1L)
        .mergeWith(groupTrigger)
        .subscribeOn(Schedulers.newThread())
        .flatMap(aLong -> HueClient.getInstance()
            .getApi()
            .getGroup(username, groupId)
            .retryWhen(new RetryWithDelay(5, 300)))
        .retryWhen(new RetryWithDelay(5, 300))
        .map(group -> {
          // set the requested id on the polled group
          group.setIdentifier(groupId);
          return group;
        });
  }

  /**
   * Polls the server to get the groups at the given interval
   *
   * @param interval interval in millis
   * @return list of groups
   */
  public static Observable<List<Group>> pollGroups(long interval) {
    // The username is read from preferences on every tick, so a change of user applies from the
    // next poll.
    return Observable.interval(interval, TimeUnit.MILLISECONDS)
        .subscribeOn(Schedulers.newThread())
        .flatMap(aLong -> HueClient.getInstance()
            .getApi()
            .getGroups(PreferencesManager.getInstance().getLastConnectedUsername())
            .map(groupMap -> Group.toList(groupMap))
            .retryWhen(new RetryWithDelay())
            .observeOn(AndroidSchedulers.mainThread())
        );
  }

  /**
   * Polls the server at the given interval and on every force trigger, loading the groups
   *
   * @param interval     interval in millis
   * @param forceTrigger additional trigger, use null in parameter if not required
   * @return list of groups
   */
  public static Observable<List<Group>> pollAllGroups(long interval, BehaviorSubject<Long> forceTrigger) {
    // Null is replaced with a trigger no caller holds, leaving only the timer and the start value.
    if (forceTrigger == null) {
      forceTrigger = BehaviorSubject.create();
    }
    // The retry sits after the timer, so a retry resubscribes the whole chain, start value
    // included.
    return Observable.interval(interval, TimeUnit.MILLISECONDS)
        .startWith(1L) // emit once right away
        .mergeWith(forceTrigger)
        .subscribeOn(Schedulers.newThread())
        .flatMap(aLong -> GroupUtils.loadGroups())
        .retryWhen(new RetryWithDelay())
        .observeOn(AndroidSchedulers.mainThread());
  }

  /**
   * Polls the server for schedules and updates the UI
   *
   * @param interval     interval duration
   * @param forceTrigger this is aditional trigger to poll schedules, use null in parameter if not required
   * @param username     username to poll the schedules
   * @return list of schedules
   */
  public static Observable<List<Schedule>> pollSchedules(long interval, String username,
      BehaviorSubject<Long> forceTrigger) {
    if (forceTrigger == null) {
      forceTrigger = BehaviorSubject.create();
    }
    // Unlike pollAllGroups there is no observeOn, so results arrive on whatever thread the chain
    // emits on.
    return Observable.interval(interval, TimeUnit.MILLISECONDS)
        .startWith(1L) // emit once right away
        .mergeWith(forceTrigger)
        .subscribeOn(Schedulers.newThread())
        .flatMap(aLong -> HueClient.getInstance().getApi().getSchedules(username))
        .retryWhen(new RetryWithDelay())
        .map(Schedule::toList)
        ;
  }
}
