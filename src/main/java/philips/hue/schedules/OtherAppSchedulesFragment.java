/*
 * Shows the schedules that have no group identifier and lets the user enable or disable them.
 * Loading starts on every resume and on pull-to-refresh; both run once adapter exists and feed the
 * result to the adapter through setSchedules. Toggling a row calls onScheduleReceived, which sends
 * the schedule to the bridge. If that request fails, the toggle is flipped back through
 * adapter.updateSchedule. onCreateView binds the views, onActivityCreated builds the adapter and
 * list, and onDestroyView drops pending loads and unbinds.
 */
package philips.hue.schedules;

import io.reactivex.Observable;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.philips.hue.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import philips.hue.BaseFragment;
import philips.hue.api.HueClient;
import philips.hue.data.PreferencesManager;
import philips.hue.model.Schedule;

import timber.log.Timber;

public class OtherAppSchedulesFragment extends BaseFragment implements ScheduleCallback {

  @BindView(R.id.tv_no_schedule) TextView tvNoSchedule;
  @BindView(R.id.rv_schedules) RecyclerView rvSchedules;
  @BindView(R.id.swiperefresh) SwipeRefreshLayout swiperefresh;

  /**
   * Set in onCreateView and used in onDestroyView to set the bound view fields back to null.
   */
  Unbinder unbinder;
  private OtherAppSchedulesAdapter adapter;
  // Loads still running when the views go; they are dropped with them.
  private final CompositeDisposable loads = new CompositeDisposable();

  /**
   * Used as the filter in loadSchedules, so only schedules without a group identifier are shown.
   */
  private Boolean isUngrouped(Schedule schedule) {
    return schedule.getGroupIdentifier() == null;
  }

  /**
   * A pull sets the refresh indicator and reloads; the load turns the indicator off when it
   * finishes.
   */
  private void setupRefreshListener() {
    swiperefresh.setOnRefreshListener(() -> {
      swiperefresh.setRefreshing(true);
      loadSchedules();
    });
  }

  /**
   * Does nothing until onActivityCreated has created the adapter. The response is turned into a
   * list, flattened, filtered and collected again, so a reply with three schedules, one of them
   * grouped, shows two rows. On error the current rows stay and the failure is only logged.
   */
  private void loadSchedules() {

    if (adapter != null) {
      loads.add(HueClient.getInstance().getApi()
          .getSchedules(PreferencesManager.getInstance().getLastConnectedUsername())
          .subscribeOn(Schedulers.io())
          .map(Schedule::toList)
          .flatMap(Observable::fromIterable)
          .filter(this::isUngrouped)
          .toList()
          .observeOn(AndroidSchedulers.mainThread())
          // The pull-to-refresh indicator stops once the answer is in.
          .doAfterTerminate(() -> swiperefresh.setRefreshing(false))
          .subscribe(data -> {
            // An empty result empties the list and shows the placeholder text.
            adapter.setSchedules(data);
            if (data.size() == 0) {
              tvNoSchedule.setVisibility(View.VISIBLE);
            } else {
              tvNoSchedule.setVisibility(View.GONE);
            }
          }, throwable -> Timber.d(throwable, "Error populating schedules")));
    }
  }

  /**
   * The id is taken out of the request body and sent as the path argument. When a local time is
   * present, the other time field is set to null so only the local time goes out.
   */
  @Override public void onScheduleReceived(Schedule schedule) {
    String username = PreferencesManager.getInstance().getLastConnectedUsername();
    String scheduleId = schedule.getId();
    schedule.setId(null);
    if (!TextUtils.isEmpty(schedule.getLocaltime())) {
      schedule.setTime(null);
    }
    // doOnTerminate runs before the terminal event reaches the subscriber, so the id is restored
    // before the error handler calls adapter.updateSchedule, which matches rows by id.
    HueClient.getInstance()
        .getApi()
        .updateSchedule(username, scheduleId, schedule)
        .doOnTerminate(() -> schedule.setId(scheduleId))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(status -> {
                // A reply whose first entry carries an error is reported and logged, but the
                // switch is not flipped back in this case.
                if (status != null && status.get(0).getError() != null) {
                  // rvSchedules is null once the views are unbound, and the snackbar is then
                  // skipped.
                  if (rvSchedules != null) {
                    Snackbar.make(rvSchedules, R.string.error_updating_schedule, Snackbar.LENGTH_LONG)
                            .show();
                  }
                  Timber.e("Error updating schedule: %s", status);
                }
              }, throwable -> {
                if (rvSchedules != null) {
                  Snackbar.make(rvSchedules, R.string.error_updating_schedule, Snackbar.LENGTH_LONG)
                          .show();
                }
                // On a failed request the status flips back, and updateSchedule redraws the row so
                // the switch matches the state that was not saved.
                if (schedule.getStatus() == Schedule.ScheduleStatus.DISABLED) {
                  schedule.setStatus(Schedule.ScheduleStatus.ENABLED);
                } else {
                  schedule.setStatus(Schedule.ScheduleStatus.DISABLED);
                }
                adapter.updateSchedule(schedule);
              }
        );
  }

  /**
   * Runs after onCreateView, so the bound views exist. With the item animator removed, rows
   * updated through notifyItemChanged are redrawn without an animation.
   */
  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    adapter = new OtherAppSchedulesAdapter(getActivity(), this);
    setupRefreshListener();
    LinearLayoutManager llm = new LinearLayoutManager(getActivity());
    rvSchedules.setLayoutManager(llm);
    rvSchedules.setAdapter(adapter);
    rvSchedules.setItemAnimator(null);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_other_schedules, container, false);
    unbinder = ButterKnife.bind(this, view);
    return view;
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    // Only the views and their loads are released; the adapter is replaced when onActivityCreated
    // runs again.
    loads.clear();
    // Clearing the loads first stops their callbacks, which touch swiperefresh and tvNoSchedule,
    // from running once unbind sets those fields to null.
    unbinder.unbind();
  }

  /**
   * The list is reloaded on every resume; the title is set only when the host is a
   * SchedulesActivity.
   */
  @Override public void onResume() {
    super.onResume();
    loadSchedules();
    if (getActivity() instanceof SchedulesActivity) {
      ((SchedulesActivity) getActivity()).setTitleResource(R.string.other_apps_schedules);
    }
  }
}
