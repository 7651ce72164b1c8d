/*
 * Shows the schedules of the last connected bridge user in a swipeable list and keeps that list in
 * step with a polling stream built by HuePolling.pollSchedules from the username and
 * refreshSubject. onCreateView builds the stream and the adapter; onResume subscribes, keeps the
 * schedules that belong on this screen and merges each result into the adapter's list by id
 * through applyUpdates and removeMissing, and onPause disposes that subscription. Switch edits
 * come back through onScheduleReceived, which fetches the group and saves the schedule. A swipe
 * delete removes the row at once and reinserts it if the delete call fails, and with no stored
 * username only a no-bridge message is shown.
 */
package philips.hue.schedules;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.logging.Logger;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.JsonObject;
import com.philips.hue.R;
import com.philips.lighting.hue.sdk.PHHueSDK;
import com.philips.lighting.hue.sdk.heartbeat.PHHeartbeatManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.List;

import philips.hue.BaseFragment;
import philips.hue.api.ApiCallback;
import philips.hue.api.HueClient;
import philips.hue.api2.ScheduleManager;
import philips.hue.data.PreferencesManager;
import philips.hue.lights.groups.GroupControlFragment;
import philips.hue.model.Group;
import philips.hue.model.Schedule;
import philips.hue.response.HueParameterResponse;
import philips.hue.polling.HuePolling;

public class SchedulesListFragment extends BaseFragment implements GroupControlFragment.OnGroupSelectedListener,
    ScheduleCallback {
  @BindView(R.id.float_add_button) FloatingActionButton mFloatAddButton;
  @BindView(R.id.rv_schedules) RecyclerView mSchedulesRv;
  @BindView(R.id.tv_no_bridge) TextView mNoBridgeTv;
  @BindView(R.id.ll_other_schedules) LinearLayout llOtherSchedules;
  @BindView(R.id.swiperefresh) SwipeRefreshLayout mSwipeToRefresh;
  @BindView(R.id.tv_no_schedule) TextView tvNoSchedule;
  @BindView(R.id.separator_other_schedule) View separatorView;

  /**
   * Emits to ask the poll stream for an immediate poll, fed by pull-to-refresh; as a
   * BehaviorSubject it also replays its latest value to a new subscriber.
   */
  BehaviorSubject<Long> refreshSubject = BehaviorSubject.create();
  /**
   * Built once per view in onCreateView and subscribed again on every onResume.
   */
  private Observable<List<Schedule>> schedulesObservable;
  private SchedulesAdapter adapter;
  private Unbinder unbinder;
  /**
   * The onResume subscription, disposed in onPause so poll results stop reaching the adapter while
   * the fragment is paused.
   */
  private Disposable disposable;

  // Updates changed schedules in the adapter and adds ones it does not show yet
  private void applyUpdates(Observable<List<Schedule>> elements, Observable<List<Schedule>> newElements) {
    // Each polled schedule gets two independent checks against the shown list. The first replaces
    // an entry with the same id when hasChanged reports a difference, and the second appends the
    // schedule when no entry has its id.
    newElements.flatMap(updatedList -> Observable.fromIterable(updatedList))
        .subscribe(schedule -> {
          // elements wraps the adapter's own list, so this scans the live rows; updateSchedule is
          // called on the main thread.
          elements.flatMap(Observable::fromIterable)
              .filter(scheduleOld -> scheduleOld.getId().equals(schedule.getId()))
              .filter(scheduleOld -> scheduleOld.hasChanged(schedule))
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(scheduleOld -> {
                adapter.updateSchedule(schedule);
              }, error -> Logger.error(error, "Could not update schedule"));

          // Checked on the main thread right before the add, so a second poll sees the first one's row.
          elements.observeOn(AndroidSchedulers.mainThread())
              .filter(schedulesOld -> {
                for (int i = 0; i < schedulesOld.size(); i++) {
                  if (schedulesOld.get(i).getId().equals(schedule.getId())) {
                    return false;
                  }
                }
                return true;
              })
              .subscribe(schedulesOld -> {
                adapter.addSchedule(schedule);
              }, error -> Logger.error(error, "Could not add new schedule"));
        });
  }

  // Removes schedules from the adapter that are no longer in the new list
  private void removeMissing(Observable<List<Schedule>> elems, Observable<List<Schedule>> newElems) {
    // Both inputs emit a single list here, so combineLatest pairs them once; missing collects each
    // shown schedule whose id is absent from the polled list. Example: shown ids 1, 2, 3 and
    // polled ids 1, 3 give missing = [2].
    Observable.combineLatest(elems, newElems, (left, right) -> {
      List<Schedule> missing = new ArrayList<>();
      for (Schedule oldSchedule : left) {
        boolean present = false;
        for (Schedule newSchedule : right) {
          if (newSchedule.getId().equals(oldSchedule.getId())) {
            present = true;
          }
        }
        if (!present) {
          missing.add(oldSchedule);
        }
      }
      return missing;
    }).observeOn(AndroidSchedulers.mainThread())
        .subscribe(differences -> {
          for (Schedule schedule : differences) {
            adapter.removeSchedule(schedule);
          }
        }, error -> Logger.error(error, "Could not delete schedule"));
  }

  /**
   * Shown only when the schedule has a group id, its command body passes isJsonObject() and has no "scene"
   * entry. When the activity was opened with a group, the schedule must also be set on that group.
   */
  private Boolean isShownHere(Schedule schedule) {
    Group group = getActivity().getIntent().getParcelableExtra("key_group_identifier");
    return (group == null || (group != null && !TextUtils.isEmpty(group.getIdentifier()) && schedule.isSetOnGroup(group.getIdentifier())))
        && schedule.getGroupIdentifier() != null && schedule.getCommand().getBody().isJsonObject()
        && ((JsonObject) schedule.getCommand().getBody()).get("scene") == null;
  }

  private void setupRefresh() {
    // Triggers a poll at once. The spinner stops when the next result is applied in onResume, and
    // at once when there is no bridge to poll.
    mSwipeToRefresh.setOnRefreshListener(() -> {
      mSwipeToRefresh.setRefreshing(!TextUtils.isEmpty(PreferencesManager.getInstance().getLastConnectedUsername()));
      refreshSubject.onNext(1L);
    });
  }

  /**
   * Leaves only the no-bridge text visible. The adapter is not created in this case, and onResume
   * checks the same username before it touches the adapter.
   */
  private void showNoBridge() {
    mSchedulesRv.setVisibility(View.GONE);
    mNoBridgeTv.setVisibility(View.VISIBLE);
    mFloatAddButton.setVisibility(View.GONE);
    llOtherSchedules.setVisibility(View.GONE);
  }

  private void openAddSchedule() {
    Intent intent = new Intent(getActivity(), AddScheduleActivity.class);
    startActivity(intent);
  }

  @OnClick(R.id.float_add_button)
  public void onClick() {
    openAddSchedule();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_schedules, container, false);
    unbinder = ButterKnife.bind(this, view);
    // The stream is built before the username check, so it exists even without a bridge, but
    // onResume subscribes only when a username is stored.
    schedulesObservable = HuePolling.pollSchedules(7000L,
        PreferencesManager.getInstance().getLastConnectedUsername(), refreshSubject);
    if (TextUtils.isEmpty(PreferencesManager.getInstance().getLastConnectedUsername())) {
      showNoBridge();
    } else {
      LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
      mSchedulesRv.setLayoutManager(linearLayoutManager);

      // Starts empty; rows arrive from the first poll result merged in onResume.
      adapter = new SchedulesAdapter(new ArrayList<>(), getActivity());
      adapter.setListener(this);
      mSchedulesRv.setAdapter(adapter);
      mSchedulesRv.setItemAnimator(null);
      bindAdapter(adapter);

      // When opened from the drawer the add button, the other-schedules row and its separator are
      // shown, and otherwise all three are hidden.
      boolean fromDrawer = getActivity().getIntent().getBooleanExtra("from_drawer", false);
      if (fromDrawer) {
        mFloatAddButton.setVisibility(View.VISIBLE);
        llOtherSchedules.setVisibility(View.VISIBLE);
        separatorView.setVisibility(View.VISIBLE);
      } else {
        mFloatAddButton.setVisibility(View.GONE);
        llOtherSchedules.setVisibility(View.GONE);
        separatorView.setVisibility(View.GONE);
      }
    }

    setupRefresh();
    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // After unbind the bound views are null, which the save callbacks check through mSchedulesRv
    // before showing a snackbar.
    unbinder.unbind();

    PHHueSDK hueSDK = PHHueSDK.getInstance();
    PHHeartbeatManager heartbeatManager = hueSDK.getHeartbeatManager();
    // The SDK's schedules heartbeat is turned off only when a bridge is selected.
    if (hueSDK.getSelectedBridge() != null) {
      heartbeatManager.disableSchedulesHeartbeat(hueSDK.getSelectedBridge());
    }
  }

  @Override
  public void onPause() {
    if (disposable != null) {
      disposable.dispose();
    }
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    if (getActivity() instanceof SchedulesActivity) {
      ((SchedulesActivity) getActivity()).setTitleResource(R.string.title_activity_schedules);
    }

    String lastConnectUsername = PreferencesManager.getInstance().getLastConnectedUsername();
    if (!TextUtils.isEmpty(lastConnectUsername)) {
      // Each polled list is filtered by isShownHere and collected. An empty result shows the
      // no-schedule text and emits nothing, so the adapter keeps its old rows hidden behind it. A
      // non-empty result goes downstream as an Observable of one list.
      disposable = schedulesObservable.map(schedules -> {
        return Observable.fromIterable(schedules)
            .filter(schedule -> isShownHere(schedule))
            .toList()
            .filter(list -> {
              if (list.isEmpty()) {
                tvNoSchedule.setVisibility(View.VISIBLE);
                mSchedulesRv.setVisibility(View.GONE);
                return false;
              }
              tvNoSchedule.setVisibility(View.GONE);
              mSchedulesRv.setVisibility(View.VISIBLE);
              return true;
            }).toObservable();
      }).observeOn(AndroidSchedulers.mainThread())
          .subscribe(schedules -> {
            // Wraps the adapter's live list, so both merge steps compare against exactly what is
            // on screen.
            Observable<List<Schedule>> shownSchedules = Observable.just(adapter.getSchedules());

            applyUpdates(shownSchedules, schedules);
            removeMissing(shownSchedules, schedules);
            Logger.debug("Schedule page updated");
            // Stops the pull-to-refresh spinner once a result has been applied.
            mSwipeToRefresh.setRefreshing(false);
          }, error -> {
            Logger.error(error, "Error populating schedules");
          });
    }
  }

  @Override
  public void onGroupSelected(Group group) {
    Intent intent = new Intent(getActivity(), AddScheduleActivity.class);
    intent.putExtra("key_group_identifier", group.getIdentifier());
    startActivity(intent);
  }

  @Override
  public void onScheduleReceived(Schedule schedule) {
    String groupIdentifier = schedule.getGroupIdentifier();
    // Without a group id only an error is logged; the schedule's status, already changed by the
    // adapter, is not sent.
    if (!TextUtils.isEmpty(groupIdentifier)) {
      String username = PreferencesManager.getInstance().getLastConnectedUsername();
      // The group is fetched first because ScheduleManager.saveSchedule takes it; the save starts
      // inside doOnNext as its own subscription.
      HueClient.getInstance().getApi()
          .getGroup(username, groupIdentifier)
          .doOnNext(group -> {
            ScheduleManager.saveSchedule(username, schedule, group)
                .observeOn(AndroidSchedulers.mainThread())
                .filter(result -> mSchedulesRv != null)
                .subscribe(result -> {
                  Logger.debug("Schedule toggle success");
                  // A null result or an error on the first response entry counts as failure and
                  // shows a snackbar. Success rebinds the row with the edited schedule, and so
                  // does a failed call in the error branch.
                  if (result == null || result.get(0).getError() != null) {
                    Snackbar.make(mSchedulesRv, R.string.error_updating_schedule, Snackbar.LENGTH_SHORT).show();
                    Logger.error("Error updating schedule: %s", result);
                  } else {
                    adapter.updateSchedule(schedule);
                  }
                }, error -> {
                  if (mSchedulesRv != null) {
                    Snackbar.make(mSchedulesRv, R.string.error_updating_schedule, Snackbar.LENGTH_SHORT).show();
                  }
                  adapter.updateSchedule(schedule);
                });
          }).subscribe(group -> Logger.info("Update Schedule Success"), error -> Logger.error(error));
    } else {
      Logger.error("Schedule has no group id sid: %s", schedule.getId());
    }
  }

  public void bindAdapter(SchedulesAdapter adapter) {
    // Removes the row first so the list changes at once, then asks the bridge to delete it. On a
    // call error, or an error in the first response entry, the schedule is reinserted at its old
    // position through insertSchedule.
    adapter.setDeleteListener(position -> {
      final Schedule schedule = this.adapter.getSchedule(position);
      if (schedule != null) {
        adapter.removeAt(position);
        String username = PreferencesManager.getInstance().getLastConnectedUsername();
        ScheduleManager.deleteSchedule(schedule.getId(), username, new ApiCallback() {

          @Override
          public void onError(Throwable throwable) {
            Snackbar.make(mNoBridgeTv, R.string.error_deleting_schedule, Snackbar.LENGTH_SHORT).show();
            SchedulesListFragment.this.adapter.insertSchedule(position, schedule);
          }

          @Override
          public void onSuccess(List<HueParameterResponse> result) {
            if (result.get(0).getError() != null) {
              Logger.error("Couldn't remove group");
              SchedulesListFragment.this.adapter.insertSchedule(position, schedule);
            } else {
              Logger.info("Schedule remove success");
            }
          }
        });
      }
    });
  }

  @OnClick(R.id.ll_other_schedules)
  public void onViewClicked() {
    ((SchedulesActivity) getActivity()).showOtherAppSchedules();
  }
}
