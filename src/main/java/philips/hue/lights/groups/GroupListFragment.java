/*
 * Shows the connected bridge's groups in a list, keeps the list current by polling, and lets the
 * user switch, dim, recolor, create and delete groups. onCreate builds groupPoller with a 7000 ms
 * period and refreshSubject. onResume subscribes to it off the main thread, joins each group list
 * with the current light states and merges the result into the adapter, and onPause disposes that
 * subscription. Changes from the rows and the color picker go into groupStateSubject, are
 * throttled to one per 200 ms and are sent by pushGroupState; each success pushes refreshSubject
 * for an immediate reload. With no stored username the list is hidden and nothing polls.
 */
package philips.hue.lights.groups;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.philips.hue.R;
import com.philips.lighting.hue.sdk.utilities.PHUtilities;
import com.squareup.otto.Subscribe;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import philips.hue.BaseApplication;
import philips.hue.BaseFragment;
import philips.hue.api.HueClient;
import philips.hue.api2.GroupActionSender;
import philips.hue.api2.ScheduleManager;
import philips.hue.colorpicker.ColorPickerFragment;
import philips.hue.data.GroupListAdapter;
import philips.hue.data.PreferencesManager;
import philips.hue.dialogs.AddNewLightDialog;
import philips.hue.dialogs.ThemedInfoDialog;
import philips.hue.model.DeleteGroupResponse;
import philips.hue.model.Group;
import philips.hue.model.LightAction;
import philips.hue.event.LightEvent;
import philips.hue.event.SceneEvent;
import philips.hue.request.CreateGroupRequest;
import philips.hue.response.HueParameterResponse;
import philips.hue.polling.HuePolling;
import philips.hue.utils.GroupUtils;
import philips.hue.utils.TimeUtils;
import philips.hue.utils.RetryWithDelay;
import philips.hue.utils.UiUtils;
import philips.hue.utils.Validator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * This screen shows the grouped lights for the connected bridge.
 */
public class GroupListFragment extends BaseFragment
    implements ColorPickerFragment.ColorChangeCallback, AddNewLightDialog.OnLightSaveListener,
    DeleteGroupsTask.OnDeleteFinishedListener, GroupLightChangeListener, Validator {

  /**
   * Set in onCreateView and released in onDestroyView, which nulls the three bound views.
   */
  private Unbinder unbinder;

  @BindView(R.id.rv_light_groups)
  RecyclerView lightGroupsRv;

  @BindView(R.id.swiperefresh)
  SwipeRefreshLayout swipeToRefreshLayout;

  @BindView(R.id.tv_no_bridge)
  TextView noBridgeTv;

  /**
   * Stays null when no username was stored at view creation; the menu, swipe and isValid handlers
   * check for that.
   */
  private GroupListAdapter adapter;
  /**
   * Shown by deleteSelectedGroups and dismissed in onPause or onDeleteFinished.
   */
  private ProgressDialog progressDialog;

  /**
   * Captured once in onCreateView; onResume starts polling only when it is non-empty, so a
   * username stored later takes effect only after the view is rebuilt.
   */
  private String bridgeUsername;

  /**
   * Replaced on each onResume and disposed in onPause, so polling runs only while the fragment is
   * resumed.
   */
  private Disposable refreshDisposable;
  Observable<List<Group>> groupPoller;

  /**
   * The request for the latest group action; pushGroupState disposes it before sending a newer
   * one.
   */
  Disposable updateDisposable;

  /**
   * Pushes events to {@link #groupPoller} to refresh groups immediately
   */
  BehaviorSubject<Long> refreshSubject = BehaviorSubject.create();

  /**
   * Pushes desired light changes
   */
  BehaviorSubject<Pair<Group, LightAction>> groupStateSubject =
      BehaviorSubject.create();

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if (!TextUtils.isEmpty(PreferencesManager.getInstance().getLastConnectedUsername())) {
      TimeUtils.syncTimeToBridge();

      // Only the last action in each 200 ms window is sent: a slider emitting brightness 10, 40
      // and 80 within 150 ms sends only 80. Because the subject is shared, an on/off toggle and a
      // brightness change in the same window also replace each other. Without a stored username
      // nothing subscribes, so pushed actions are never sent.
      groupStateSubject
          .throttleLast(200, TimeUnit.MILLISECONDS)
          .subscribe(lightActionPair -> pushGroupState(lightActionPair.first, lightActionPair.second), Timber::v);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Runs on every result, whatever the request or result code.
    UiUtils.setStatusBarColor(getActivity(),
        ContextCompat.getColor(getActivity(), R.color.colorPrimary));
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Subscribe
  public void onChoiceModeEnter(LightEvent event) {
    // Bus events arrive until onDestroy, after the fragment may have left its activity, so the
    // menu is rebuilt only while attached.
    if (getActivity() != null) {
      getActivity().supportInvalidateOptionsMenu();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    // Registered here and unregistered in onDestroy; onChoiceModeEnter and refresh are the bus
    // subscribers.
    BaseApplication.getInstance().getBus().register(this);

    // Built once, with a 7000 ms period; onResume subscribes to it anew each time.
    groupPoller = HuePolling.pollAllGroups(7_000L, refreshSubject);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.menu_group_list, menu);

    // Selection mode swaps the add action for delete and clear.
    if (adapter != null && adapter.isSelectionMode()) {
      menu.findItem(R.id.action_add_group).setVisible(false);
      menu.findItem(R.id.action_delete).setVisible(true);
      menu.findItem(R.id.action_clear).setVisible(true);
    } else {
      menu.findItem(R.id.action_add_group).setVisible(true);
      menu.findItem(R.id.action_delete).setVisible(false);
      menu.findItem(R.id.action_clear).setVisible(false);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_light_groups, container, false);
    unbinder = ButterKnife.bind(this, view);

    // Setup views
    if (TextUtils.isEmpty(PreferencesManager.getInstance().getLastConnectedUsername())) {
      showNoBridgeView();
    } else {
      bridgeUsername = PreferencesManager.getInstance().getLastConnectedUsername();

      LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
      lightGroupsRv.setLayoutManager(layoutManager);
      // With no item animator, the row updates made on each poll are not animated.
      lightGroupsRv.setItemAnimator(null);
      // The adapter starts empty; the first poll result fills it through syncGroups.
      adapter = new GroupListAdapter(new ArrayList<>(), getActivity(), this);
      lightGroupsRv.setAdapter(adapter);

      // Add listener to perform specific possible actions depending on which internal view was
      // clicked.
      setupGroupList(lightGroupsRv, layoutManager, adapter);
    }

    // Set up even without a bridge; its handler then stops the spinner at once because adapter is
    // null.
    setupSwipeRefresh();

    return view;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    BaseApplication.getInstance().getBus().unregister(this);
  }

  @Override
  public void onDestroyView() {
    unbinder.unbind();
    super.onDestroyView();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Without a stored username, any menu item only shows this snackbar.
    if (TextUtils.isEmpty(PreferencesManager.getInstance().getLastConnectedUsername())) {
      Snackbar.make(lightGroupsRv, R.string.please_connect_to_bridge_first,
              Snackbar.LENGTH_LONG)
          .show();
    } else if (item.getItemId() == R.id.action_add_group) {
      AddNewLightDialog addNewLightDialog = new AddNewLightDialog();
      addNewLightDialog.setOnSaveListener(this);
      // The dialog gets the groups currently shown, so the lights it offers match the list.
      addNewLightDialog.setGroups(adapter.getItems());
      addNewLightDialog.show(getFragmentManager(), "");
    } else if (item.getItemId() == R.id.action_delete) {
      deleteSelectedGroups();
    } else if (item.getItemId() == R.id.action_clear) {
      // Clearing leaves selection mode and rebuilds the menu so the add action comes back.
      adapter.setSelectionMode(false);
      getActivity().supportInvalidateOptionsMenu();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause() {
    super.onPause();

    // Pausing closes the dialog and stops polling; onResume starts a fresh subscription.
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }

    if (refreshDisposable != null) {
      refreshDisposable.dispose();
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    if (!TextUtils.isEmpty(bridgeUsername)) {
      // For each polled group list, the lights are fetched (with retries) and refreshLightObjects
      // attaches their states from the map. The same list object is then passed on to the main
      // thread.
      refreshDisposable = groupPoller
          .subscribeOn(Schedulers.io())
          .flatMap(groups -> {
            // Retried as the groups are, so one failed fetch does not end the poll.
            return HueClient.getInstance().getApi().getLights(bridgeUsername).retryWhen(new RetryWithDelay()).map(hueStateMap -> {
              for (Group group : groups) {
                group.refreshLightObjects(hueStateMap);
              }
              return groups;
            });
          })
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(groups -> {
            // Also closes the loading dialog that createGroup opens after a group is created.
            dismissLoadingDialog();

            // Ends a pull-to-refresh started in setupSwipeRefresh.
            if (swipeToRefreshLayout.isRefreshing()) {
              swipeToRefreshLayout.setRefreshing(false);
            }

            Observable<List<Group>> fetchedList = Observable.just(groups);

            Timber.d("Groups page updated");

            // Both lists are wrapped as one-item observables. The adapter changes in syncGroups
            // and removeMissingGroups are posted through observeOn(mainThread), so they run after
            // this handler returns.
            Observable<List<Group>> previousList = Observable.just(adapter.getItems());

            syncGroups(fetchedList, previousList);

            //delete groups if it was deleted.
            removeMissingGroups(previousList, fetchedList);
          }, error -> {
            // An error ends this subscription, and polling stays stopped until the next onResume.
            Timber.d(error, "Error while getting group list");
            dismissLoadingDialog();
            Snackbar.make(lightGroupsRv, getString(R.string.couldnot_load_groups), Snackbar.LENGTH_LONG)
                .show();
            if (swipeToRefreshLayout.isRefreshing()) {
              swipeToRefreshLayout.setRefreshing(false);
            }
          });
    }
  }

  /**
   * Updates the adapter items that changed in the fetched groups and adds the fetched groups
   * the adapter doesn't show yet.
   *
   * @param fetchedGroups fetched groups
   * @param shownGroups groups currently shown by the adapter
   */
  private void syncGroups(Observable<List<Group>> fetchedGroups,
      Observable<List<Group>> shownGroups) {

    // For each fetched group, one inner stream updates the matching shown group when hasChanged
    // reports a difference, and another adds the group when no shown group has its identifier. For
    // example, shown [1, 2] and fetched [2, 3] with 2 changed gives updateItem(2) and addItem(3);
    // group 1 is removed in removeMissingGroups.
    fetchedGroups
        .flatMap(Observable::fromIterable)
        .subscribe(group -> {
          shownGroups.flatMap(Observable::fromIterable)
              .filter(shownGroup -> shownGroup.getIdentifier().equals(group.getIdentifier()))
              .filter(shownGroup -> shownGroup.hasChanged(group))
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(shownGroup -> {
                adapter.updateItem(group);
              }, throwable -> Timber.d(throwable, "Could not update groups"));

          // The whole shown list is scanned, so the group is added only if no identifier matches.
          shownGroups.filter(groups -> {
            for (int i = 0; i < groups.size(); i++) {
              if (groups.get(i).getIdentifier().equals(group.getIdentifier())) {
                return false;
              }
            }
            return true;
          })
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(groups -> {
                adapter.addItem(group);
              }, throwable -> Timber.d(throwable, "Could not add new groups"));
        }, Timber::v);
  }

  @Subscribe
  public void refresh(SceneEvent sceneEvent) {
    // Also called directly by onDeleteFinished and createGroup to force an immediate fetch.
    refreshSubject.onNext(1L);
  }

  // --------------------------
  // State changes
  // --------------------------

  private void pushGroupState(Group group, LightAction lightAction) {
    // Disposing the earlier request means only the newest action can trigger the follow-up
    // refresh.
    if (updateDisposable != null) {
      Timber.w("Cancel previous API call");
      updateDisposable.dispose();
    }

    // toList collects every response, so the subscriber runs once after the sender completes. If
    // the fragment has left its activity the filter drops all responses, but toList still emits an
    // empty list and the refresh is still pushed.
    updateDisposable = GroupActionSender.sendGroupAction(group, lightAction)
        .observeOn(AndroidSchedulers.mainThread())
        .filter(responses -> getActivity() != null)
        .toList()
        .toObservable()
        .subscribe(responses -> {
          Timber.d("Group update successful %s", group.getIdentifier());
          refreshSubject.onNext(1L);
        }, throwable -> Timber.d(throwable, "Error while updating group"));
  }

  @Override
  public void setGroupOn(Group group, boolean turnOn) {
    LightAction lightAction = new LightAction();
    lightAction.setOn(turnOn);
    // The action carries only the on state and goes through the 200 ms throttle.
    groupStateSubject.onNext(new Pair<>(group, lightAction));
  }

  @Override
  public void setGroupBrightness(Group group, int brightness) {
    LightAction lightAction = new LightAction();
    lightAction.setBrightness(brightness);
    groupStateSubject.onNext(new Pair<>(group, lightAction));
  }

  /**
   * Presents a color picker to view and change the group color
   *
   * @param group group to view and change
   * @param color current group color
   */
  @Override
  public void showColorPicker(Group group, int color) {
    // The xy pair is computed for the model string "LCT001" whatever lights the group has, and is
    // handed to the picker after it is shown.
    final float[] xy = PHUtilities.calculateXY(color, "LCT001");

    ColorPickerFragment colorPickerFragment = new ColorPickerFragment();
    colorPickerFragment.setCallback(this);
    colorPickerFragment.setTargetFragment(this, 11);
    Bundle args = new Bundle();
    args.putString("Key_Unique_Id", group.getIdentifier());
    args.putInt("Key_Current_Color_Value", color);

    // Groups with only HWA lights lose the color tab, groups with only color lights lose the CT
    // and recipe tabs, and mixed groups keep every tab.
    if (group.hasOnlyHWALights()) {
      args.putBoolean("Show_Color_Tab", false);
    } else if (group.hasOnlyColorLights()) {
      args.putBoolean("Show_CT_Tab", false);
      args.putBoolean("Show_Recipe_Tab", false);
    }
    colorPickerFragment.setArguments(args);
    colorPickerFragment.show(getFragmentManager(), "");
    colorPickerFragment.setColor(xy);
  }

  /**
   * Called when a color temperature is picked
   *
   * @param groupIdentifier identifier of group
   * @param stop true to send the change
   */
  @Override
  public void onCtPicked(int rgb, int ct, String groupIdentifier, boolean stop) {
    final LightAction command = new LightAction();
    // The value passed as ct is sent as ct, and xy is cleared so the two color modes are
    // never sent together.
    command.setCt(ct);
    command.setXy(null);

    // Nothing is sent while stop is false, so only the final pick goes out, and a group no longer
    // in the adapter is skipped.
    if (stop) {
      Group group = adapter.findItem(groupIdentifier);
      if (group != null) {
        groupStateSubject.onNext(new Pair<>(group, command));
      }
    }
  }

  @Override
  public void onColorAndCtChanged(int rgb, int ct, int brightness, String groupIdentifier,
      boolean stop) {
    // Like onCtPicked, but the action also carries the brightness; rgb is not used here.
    final LightAction command = new LightAction();
    command.setCt(ct);
    command.setXy(null);
    command.setBrightness(brightness);

    if (stop) {
      Group group = adapter.findItem(groupIdentifier);
      if (group != null) {
        groupStateSubject.onNext(new Pair<>(group, command));
      }
    }
  }

  /**
   * Called when a color is picked
   *
   * @param groupIdentifier identifier of group
   * @param save true to send the change
   */
  @Override
  public void onColorPicked(int colorValue, String groupIdentifier, boolean save) {
    final LightAction command = new LightAction();

    // The color is turned into an xy list for the same "LCT001" model, and ct is cleared so only
    // xy is sent.
    command.setXy(UiUtils.toXyList(colorValue, "LCT001"));
    command.setCt(null);

    if (save) {
      Group group = adapter.findItem(groupIdentifier);
      if (group != null) {
        groupStateSubject.onNext(new Pair<>(group, command));
      }
    }
  }

  /**
   * Shows the message that no bridge is connected.
   */
  private void showNoBridgeView() {
    lightGroupsRv.setVisibility(View.GONE);
    noBridgeTv.setVisibility(View.VISIBLE);
  }

  /**
   * Setup pull to refresh view and its listener.
   */
  private void setupSwipeRefresh() {
    // With no adapter, or while in selection mode, the spinner stops at once. Otherwise it keeps
    // spinning until the poll subscriber in onResume gets a result or an error.
    swipeToRefreshLayout.setOnRefreshListener(() -> {
      if (adapter == null) {
        swipeToRefreshLayout.setRefreshing(false);
      } else if (adapter.isSelectionMode()) {
        swipeToRefreshLayout.setRefreshing(false);
      } else {
        swipeToRefreshLayout.setRefreshing(true);
        refreshSubject.onNext(1L);
      }
    });
  }

  @Override
  public boolean isValid() {
    // Returns true only when this call left selection mode, and false when there was nothing to
    // leave; it does not rebuild the menu.
    boolean valid = false;
    if (adapter != null && adapter.isSelectionMode()) {
      adapter.setSelectionMode(false);
      valid = true;
    }
    return valid;
  }

  /**
   * Called after the selected groups were deleted; leaves selection mode and refreshes.
   */
  @Override
  public void onDeleteFinished() {
    // Called from DeleteGroupsTask.onPostExecute on the main thread. Nothing is done if the
    // fragment has left its activity.
    if (getActivity() != null) {
      if (progressDialog != null && progressDialog.isShowing()) {
        progressDialog.dismiss();
        progressDialog = null;
      }
      adapter.setSelectionMode(false);
      // Goes through refresh, so the deleted groups vanish on the next fetch by way of
      // removeMissingGroups.
      refresh(new SceneEvent());
      getActivity().supportInvalidateOptionsMenu();
    }
  }

  @Override
  public void onSave(List<String> lightIds, String groupName) {
    final CreateGroupRequest request = new CreateGroupRequest();
    request.setLights(lightIds);
    request.setName(groupName);
    saveGroup(request);
  }

  /**
   * Creates the group, first processing the lights of the request that are found in the
   * current groups.
   *
   * @param createGroupRequest lights and name of the new group
   */
  private void saveGroup(CreateGroupRequest createGroupRequest) {
    List<Group> groups = adapter.getItems();
    List<String> lightsToBeRemoved = GroupUtils.excludeLightsFromRooms(
        createGroupRequest.getLights(),
        groups);
    // Lights that GroupUtils returns are handled by removeLightsFromRooms first. The new group is
    // created only when that completes; on error only the snackbar is shown and no group is created.
    if (lightsToBeRemoved.size() > 0) {
      GroupUtils.removeLightsFromRooms(lightsToBeRemoved).doOnComplete(
          () -> createGroup(createGroupRequest))
          .subscribe(
              aBoolean -> Timber.d("Success"),
              throwable -> {
                if (getActivity() != null) {
                  Snackbar.make(noBridgeTv, R.string.couldnot_update_groups,
                          Snackbar.LENGTH_LONG)
                      .show();
                }
              }
          );
    } else {
      // None of the chosen lights needs moving, so the group is created at once.
      createGroup(createGroupRequest);
    }
  }

  /**
   * Create group with the given lights and name.
   *
   * @param createGroupRequest lights and name
   */
  private void createGroup(CreateGroupRequest createGroupRequest) {
    // The request is queued asynchronously. A failure is only logged, and a response without a
    // body shows nothing.
    HueClient.getInstance().getApi().createGroup(bridgeUsername, createGroupRequest)
        .enqueue(new Callback<List<HueParameterResponse>>() {
          @Override
          public void onFailure(Call<List<HueParameterResponse>> call, Throwable t) {
            Timber.d(t, "Error while creating group");
          }

          @Override
          public void onResponse(Call<List<HueParameterResponse>> call,
              Response<List<HueParameterResponse>> response) {
            if (getActivity() != null) {
              if (response.body() != null) {
                // The dialog stays up until the next poll result or poll error reaches the
                // onResume subscriber.
                showLoadingDialog(getString(R.string.fetching_groups));
                refresh(new SceneEvent());
              }
            }
          }
        });
  }

  /**
   * Delete the selected groups from the bridge.
   */
  private void deleteSelectedGroups() {
    // Runs only in selection mode. Any earlier dialog is dismissed first so just one is open, and
    // onDeleteFinished closes the new one.
    if (adapter.isSelectionMode()) {
      List<String> identifiers = adapter.getSelectedIdentifiers();

      Timber.d("No of groups to be deleted %d", identifiers.size());

      if (progressDialog != null) {
        progressDialog.dismiss();
      }
      progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.deleting_groups));
      new DeleteGroupsTask(this).execute(identifiers.toArray(new String[identifiers.size()]));
    }
  }

  /**
   * Removes the groups from the adapter that are missing in the new list.
   */
  private void removeMissingGroups(Observable<List<Group>> allExistingObservable,
      Observable<List<Group>> newListObservable) {
    // Each source emits a single list, so the combiner runs once and returns the old groups whose
    // identifier is missing from the new list. For example, old [0, 1, 2] and new [0, 2] gives
    // [1], which is then removed.
    Observable.combineLatest(allExistingObservable, newListObservable,
          (oldList, newList) -> {
            List<Group> onlyExistingList = new ArrayList<>();
            for (Group group : oldList) {
              boolean isContained = false;
              for (Group newGroup : newList) {
                if (newGroup.getIdentifier().equals(group.getIdentifier())) {
                  isContained = true;
                }
              }
              if (!isContained) onlyExistingList.add(group);
            }
            return onlyExistingList;
          }).observeOn(AndroidSchedulers.mainThread()).subscribe(
          missingList -> {
            for (Group group : missingList) {
              adapter.removeItemById(group);
            }
          }, throwable -> Timber.d(throwable, "Could not delete groups"));
  }

  public void setupGroupList(RecyclerView lightGroupsRv,
      LinearLayoutManager layoutManager, GroupListAdapter adapter) {
    lightGroupsRv.setLayoutManager(layoutManager);

    // A delete request removes the row at once, before the bridge answers; deleteGroup puts it
    // back if the bridge reports an error.
    adapter.setListener(new GroupListAdapter.OnGroupActionListener() {
      @Override
      public void onDeleteRequested(int position, Group group) {
        if (group != null) {
          adapter.removeItemById(group);
          deleteGroup(position, group);
        }
      }

      @Override
      public void onSwipeOpened(Group group) {
        // For the group with identifier "0" this handler only shows an info dialog.
        if (group.getIdentifier().equals("0")) {
          ThemedInfoDialog.newInstance("",
              GroupListFragment.this.getString(R.string.cannot_remove_default_group),
              null, null, false).show(getFragmentManager(), "");
        }
      }
    });
    lightGroupsRv.setAdapter(adapter);
  }

  public void deleteGroup(int adapterPosition, Group group) {
    // Reads the username afresh instead of using the field captured in onCreateView.
    String bridgeUsername = PreferencesManager.getInstance().getLastConnectedUsername();
    HueClient.getInstance().getApi().deleteGroup(bridgeUsername, group.getIdentifier())
        .enqueue(new Callback<List<DeleteGroupResponse>>() {
          @Override
          public void onFailure(Call<List<DeleteGroupResponse>> call, Throwable t) {
            Timber.d(t, "");
          }

          @Override
          public void onResponse(Call<List<DeleteGroupResponse>> call,
              Response<List<DeleteGroupResponse>> response) {
            if (getActivity() != null) {
              if (response.body() != null) {
                // Success requires a successful response whose first entry has no error, and the
                // group's schedules are then deleted too. Otherwise the group is reinserted at its
                // old position. A missing body or a network failure leaves the row removed.
                if (response.isSuccessful() && response.body().get(0).getError() == null) {
                  Timber.d("Group delete success");
                  ScheduleManager.deleteGroupSchedules(group, bridgeUsername);
                } else {
                  Timber.e("Couldn't remove group");
                  adapter.insertItem(adapterPosition, group);
                }
              }
            }
          }
        });
  }
}
