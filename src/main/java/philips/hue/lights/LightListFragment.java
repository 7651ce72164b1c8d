/*
 * Shows the lights of one group in a list and sends the user's light changes to the bridge. The
 * group comes from the activity intent in onCreateView. While the fragment is resumed, a poll of
 * that group fetches the bridge's lights and merges them into the adapter through syncLights and
 * removeDeletedLights. loadLights replaces the whole list instead, and runs on swipe-to-refresh,
 * after a group edit, or on a GroupStateEvent from the bus. Picker and row callbacks push (id,
 * state) pairs into a throttled subject, and each send cancels the one before it.
 */
package philips.hue.lights;

import android.app.Activity;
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
import android.view.View;
import android.view.ViewGroup;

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
import java.util.Map;
import java.util.concurrent.TimeUnit;

import philips.hue.BaseApplication;
import philips.hue.BaseFragment;
import philips.hue.api.ApiCallback;
import philips.hue.api.HueClient;
import philips.hue.api2.GroupLightStateSender;
import philips.hue.api2.ScheduleManager;
import philips.hue.colorpicker.ColorPickerFragment;
import philips.hue.data.LightListAdapter;
import philips.hue.data.PreferencesManager;
import philips.hue.dialogs.AddNewLightDialog;
import philips.hue.event.GroupEvent;
import philips.hue.event.GroupStateEvent;
import philips.hue.model.Group;
import philips.hue.model.Light;
import philips.hue.model.LightState;
import philips.hue.lights.groups.GroupControlFragment;
import philips.hue.polling.HuePolling;
import philips.hue.request.UpdateGroupRequest;
import philips.hue.response.HueParameterResponse;
import philips.hue.utils.GroupUtils;
import philips.hue.utils.UiUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Displays the list of lights in a group
 */
public class LightListFragment extends BaseFragment implements
        ColorPickerFragment.ColorChangeCallback,
        AddNewLightDialog.OnLightSaveListener,
        GroupControlFragment.OnGroupSelectedListener, LightChangeListener {
    /**
     * ButterKnife sets both views in onCreateView and nulls them in onDestroyView, so they can be
     * used only between those two calls.
     */
    @BindView(R.id.rv_light_list)
    RecyclerView lightListRv;
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout mSwipeToRefresh;
    /**
     * Last connected bridge username, read in onCreateView and used by loadLights and
     * refreshLight.
     */
    private String username;
    private LightListAdapter lightListAdapter;
    /**
     * Set from the intent, then replaced by every group the poll emits in onResume; loadLights
     * reads its light ids, and updateGroupLights reads its identifier.
     */
    private Group group;
    private Unbinder unbinder;
    /**
     * Built once in onCreateView but subscribed only in onResume, so no polling happens until the
     * fragment resumes.
     */
    private Observable<Group> groupObservable;
    /**
     * The poll subscription; onPause disposes it, and onResume creates a new one.
     */
    private Disposable resumeSubscription;

    /**
     * Keeps the latest (light id, state) pair; onActivityCreated throttles it so that only the
     * last pair of each 100 ms window reaches updateLightState.
     */
    private BehaviorSubject<Pair<String, LightState>> lightUpdateSubject = BehaviorSubject.create();
    /**
     * The send in flight; updateLightState disposes it before starting another, so only the newest
     * state's callback can refresh the row.
     */
    Disposable updateSubscription;
    /**
     * Last state built by onBrightnessChanged or onStateChanged.
     */
    LightState lightState;

    /**
     * As called from onResume, both inputs are single-item just() lists, so combineLatest fires
     * once with the displayed list and the fetched list. Lights match by identifier: displayed
     * 1,2,3 and fetched 1,3 give [light 2], which is then removed from the adapter on the main
     * thread.
     */
    private void removeDeletedLights(Observable<List<Light>> currentlyDisplayed, Observable<List<Light>> newList) {
        Observable
                .combineLatest(currentlyDisplayed, newList, (currentLights, fetchedLights) -> {
                    List<Light> remove = new ArrayList<>();
                    for (Light currentLight : currentLights) { //For each currently displayed light
                        boolean found = false;
                        for (Light newLight : fetchedLights) {
                            if (newLight.getIdentifier().equals(currentLight.getIdentifier())) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            remove.add(currentLight);
                        }
                    }
                    return remove;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lightsToRemove -> {
                    for (Light light : lightsToRemove) {
                        lightListAdapter.removeLight(light);
                    }
                }, throwable -> {
                    Timber.d(throwable, "Could not delete light");
                });
    }

    /**
     * Sends one light's state; on error the row is re-read from the bridge so it shows the
     * bridge's real state again, and on success it is re-read only when the first response entry
     * reports no error.
     */
    private void updateLightState(String identifier, LightState lightState) {
        if (updateSubscription != null && !updateSubscription.isDisposed()) {
            updateSubscription.dispose();
            Timber.d("Previous Light setting update call was cancelled");
        }
        updateSubscription = GroupLightStateSender.sendLightState(identifier, lightState, new ApiCallback() {
            @Override
            public void onError(Throwable t) {
                Timber.d(t, "Error updating light state");
                // The callback can arrive after the fragment is detached, and then the adapter is
                // not touched.
                if (getActivity() != null) {
                    refreshLight(identifier);
                }
            }

            @Override
            public void onSuccess(List<HueParameterResponse> result) {
                if (getActivity() != null) {
                    // Only the first entry of the response decides whether the call succeeded.
                    if (result != null && result.get(0).getError() == null) {
                        refreshLight(identifier);
                    }
                }
            }
        });
    }

    /**
     * Sets this group's lights to the request's ids. All groups are loaded first and run through
     * GroupUtils.excludeLightsFromRooms and removeLightsFromRooms, then updateGroup is sent for
     * this group, and then the group's schedules are reapplied. A blocking progress dialog covers
     * the whole chain. Nothing happens while the fragment is detached.
     */
    private void updateGroupLights(UpdateGroupRequest updateGroupRequest) {
        if (getActivity() != null) {
            final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.please_wait), true);
            String lastConnectedUsername = PreferencesManager.getInstance().getLastConnectedUsername();
            GroupUtils.loadGroups()
                    .map(groups -> GroupUtils.excludeLightsFromRooms(updateGroupRequest.getLights(), groups))
                    .flatMap(GroupUtils::removeLightsFromRooms)
                    .toList().toObservable()
                    .flatMap(groups -> HueClient.getInstance().getApi().updateGroup(lastConnectedUsername, group.getIdentifier(), updateGroupRequest))
                    .map(hueParameterResponses -> {
                        // The local group takes the new ids only when the bridge's first response
                        // entry has no error, so a failed update leaves the old ids in place.
                        if (hueParameterResponses.get(0).getError() == null && updateGroupRequest.getLights() != null) {
                            group.setLights(updateGroupRequest.getLights());
                        }
                        return hueParameterResponses;
                    })
                    .flatMap(items -> ScheduleManager.applyGroupSchedules(group, lastConnectedUsername))
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter(hueParameterResponse -> getActivity() != null)
                    .doOnNext(hueParameterResponse -> {
                        if (hueParameterResponse != null) {
                            Timber.d(hueParameterResponse.toString());
                        }
                    })
                    .doOnComplete(this::loadLights)
                    .doOnTerminate(() -> {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    })
                    .subscribe(hueParameterResponse -> Timber.d(hueParameterResponse.toString()),
                            throwable -> Snackbar.make(lightListRv, R.string.could_not_load_lights, Snackbar.LENGTH_LONG).show());
        }
    }

    /**
     * Handles each fetched light against the displayed snapshot. If a displayed light has the same
     * identifier and hasChanged reports a difference, the row is replaced. If no displayed light
     * has that identifier, the light is added. Example: displayed 1,2 and fetched 2,4 update light
     * 2 only if it changed, and add light 4. Removal is left to removeDeletedLights.
     */
    private void syncLights(Observable<List<Light>> currentlyDisplayed, Observable<List<Light>> newList) {
        newList
                .flatMap(Observable::fromIterable)
                .subscribe(newLight -> {
                    currentlyDisplayed
                            .flatMap(Observable::fromIterable)
                            .filter(currentLight -> currentLight.getIdentifier().equals(newLight.getIdentifier())) //Find the other light
                            .filter(currentLight -> currentLight.hasChanged(newLight)) // proceed if light is different
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(light -> {
                                // Update here
                                lightListAdapter.updateLight(newLight);
                            }, throwable -> {
                                Timber.d(throwable, "Could not update schedule");
                            });
                    // Emits the displayed list only when no entry shares the fetched identifier,
                    // which means the light is new to the list.
                    currentlyDisplayed
                            .filter(currentLights -> {
                                for (int i = 0; i < currentLights.size(); i++) {
                                    if (currentLights.get(i).getIdentifier().equals(newLight.getIdentifier())) {
                                        return false;
                                    }
                                }
                                return true;
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(currentLights -> {
                                lightListAdapter.addLight(newLight);
                            }, throwable -> {
                                Timber.d(throwable, "Could not add new schedule");
                            });
                });
    }

    /**
     * Re-reads one light and replaces its row. The requested identifier is set on the result, as
     * loadLights does with map keys, so the adapter can match the row.
     */
    private void refreshLight(final String identifier) {
        HueClient.getInstance()
                .getApi()
                .getLight(username, identifier)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(light -> {
                    if (getActivity() != null && light != null) {
                        light.setIdentifier(identifier);
                        lightListAdapter.updateLight(light);
                    } else {
                        Timber.e("On Response Error getting light %s", identifier);
                    }
                }, throwable -> {
                    Timber.d(throwable, "Error while updating group item");
                });
    }

    /**
     * Each pull shows the spinner and reloads; loadLights stops the spinner in both its response
     * and failure paths while the fragment is attached.
     */
    private void setUpSwipeRefresh() {
        mSwipeToRefresh.setOnRefreshListener(() -> {
            mSwipeToRefresh.setRefreshing(true);
            loadLights();
        });
    }

    /**
     * Builds a colour-temperature state with brightness; xy is set to null so that colour travels
     * only as ct. Ids not in the adapter are ignored.
     */
    @Override
    public void onColorAndCtChanged(int rgb, int ct, int bri, String id, boolean didStopTracking) {
        Light light = lightListAdapter.findLight(id);
        if (light != null) {
            LightState lightState = new LightState();
            lightState.setCt(ct);
            lightState.setXy(null);
            lightState.setBrightness(bri);
            lightUpdateSubject.onNext(new Pair<>(id, lightState));
        }
    }

    /**
     * Same as onColorAndCtChanged but without brightness, so the light's brightness is left as it
     * is.
     */
    @Override
    public void onCtPicked(int color, int ct, String id, boolean didStopTracking) {
        Light light = lightListAdapter.findLight(id);
        if (light != null) {
            LightState lightState = new LightState();
            lightState.setCt(ct);
            lightState.setXy(null);
            lightUpdateSubject.onNext(new Pair<>(id, lightState));
        }
    }

    /**
     * The picked colour becomes xy values for this light's model; ct is nulled so that colour
     * travels only as xy.
     */
    @Override
    public void onColorPicked(int color, String id, boolean didStopTracking) {
        Light light = lightListAdapter.findLight(id);
        if (light != null) {
            List<Float> xyList = UiUtils.toXyList(color, light.getModelid());
            LightState lightState = new LightState();
            lightState.setXy(xyList);
            lightState.setCt(null);
            lightUpdateSubject.onNext(new Pair<>(id, lightState));
        }
    }

    /**
     * A new LightState each time, because the subject holds the pushed instance until the throttle
     * emits it; mutating a shared object would change a state already queued. A transition time of
     * 0 is set, and a GroupEvent is posted after queueing.
     */
    @Override
    public void onBrightnessChanged(String id, int progress) {
        lightState = new LightState();
        lightState.setTransitiontime(0);
        lightState.setBrightness(progress);
        lightUpdateSubject.onNext(new Pair<>(id, lightState));
        BaseApplication.getInstance().getBus().post(new GroupEvent());
    }

    /**
     * Power and brightness travel together in one state through the same throttle.
     */
    @Override
    public void onStateChanged(String id, boolean isOn, Integer brightness) {
        // A fresh object each time, for the same reason as in onBrightnessChanged(String, int).
        lightState = new LightState();
        lightState.setOn(isOn);
        lightState.setBrightness(brightness);
        lightUpdateSubject.onNext(new Pair<>(id, lightState));
        BaseApplication.getInstance().getBus().post(new GroupEvent());
    }

    @Override
    public void onSave(List<String> ids, String groupName) {
        UpdateGroupRequest updateGroupRequest = new UpdateGroupRequest();
        updateGroupRequest.setLights(ids);
        updateGroupLights(updateGroupRequest);
    }

    @Override
    public void onGroupSelected(Group group) {
        if (group == null) {
            Timber.w("Group is null, FAB will remain disabled");
        } else {
            //Show the dialog to select the lights
            AddNewLightDialog addLightsDialog = new AddNewLightDialog();
            Bundle bundle = new Bundle();
            bundle.putParcelable("group", this.group);
            addLightsDialog.setArguments(bundle);
            addLightsDialog.setOnSaveListener(this);
            addLightsDialog.show(getChildFragmentManager(), "");
        }
    }

    @Override
    public void showColorPicker(Light light, int color) {
        ColorPickerFragment colorPickerFragment = new ColorPickerFragment();
        colorPickerFragment.setCallback(this);
        colorPickerFragment.setTargetFragment(this, 11);
        Bundle bundle = new Bundle();
        bundle.putString("Key_Unique_Id", light.getIdentifier());
        bundle.putInt("Key_Current_Color_Value", color);
        // A type the model does not know (null) sets no flags, as other types not named here.
        if (light.getType() != null) switch (light.getType()) {
            case COLOR_TEMPERATURE_LIGHT:
                bundle.putBoolean("Show_Color_Tab", false);
                break;
            case COLOR_LIGHT:
                bundle.putBoolean("Show_CT_Tab", false);
                bundle.putBoolean("Show_Recipe_Tab", false);
                break;
        }
        colorPickerFragment.setArguments(bundle);
        colorPickerFragment.show(getFragmentManager(), "");

        // Needs the light to carry a state; a light without one would throw here.
        if (light.getState().getColormode() == LightState.ColorMode.CT) {
            if (light.getState().getCt() != null) {
                colorPickerFragment.setCt(light.getState().getCt());
            }
        } else if (light.getState().getColormode() == LightState.ColorMode.XY) {
            if (light.getState().getXy() != null && light.getState().getXy().size() > 0) {
                colorPickerFragment.setColor(PHUtilities.calculateXY(color, light.getModelid()));
            }
        }
    }

    /**
     * Fetches all of the bridge's lights and keeps those in the group's id list, in the group's
     * order. For example, group ids [3,1] with bridge lights 1,2,3 show light 3, then light 1. The
     * call is asynchronous through Retrofit enqueue, and its callbacks leave the views alone once
     * the fragment is detached.
     */
    public void loadLights() {
        final List<Light> lights = new ArrayList<>();
        HueClient.getInstance().getApi().getLightsCall(username).enqueue(new Callback<Map<String, Light>>() {
            @Override
            public void onResponse(Call<Map<String, Light>> call, Response<Map<String, Light>> response) {
                if (getActivity() != null) {
                    if (response.isSuccessful() && response.body() != null) {
                        Map<String, Light> lightsById = response.body();
                        for (String id : group.getLights()) {
                            final Light light = lightsById.get(id);
                            // A light the bridge no longer has (just deleted) is skipped.
                            if (light == null) continue;
                            light.setIdentifier(id);
                            lights.add(light);
                        }
                        // Clearing first means that an empty result leaves an empty list instead
                        // of stale rows.
                        lightListAdapter.clear();
                        if (lights.size() > 0) {
                            //set light list in adapter
                            lightListAdapter.setLights(lights);
                        }
                        // Reached only on a successful response with a body; the spinner below is
                        // stopped either way.
                        dismissLoadingDialog();
                    }
                    if (mSwipeToRefresh.isRefreshing()) {
                        mSwipeToRefresh.setRefreshing(false);
                    }
                }
            }

            @Override
            public void onFailure(Call<Map<String, Light>> call, Throwable t) {
                Timber.d(t, "Error while getting lights");
                if (getActivity() != null) {
                    dismissLoadingDialog();
                    //hide swipe refreshLoader
                    if (mSwipeToRefresh.isRefreshing()) {
                        mSwipeToRefresh.setRefreshing(false);
                    }
                }
            }
        });
    }

    /**
     * Needs the bound lightListRv, so it runs after ButterKnife.bind; the adapter gets this
     * fragment as its callback target.
     */
    public void initRecyclerView() {
        //initialize recyclerview layout manager
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        lightListRv.setLayoutManager(linearLayoutManager);
        //set adapter to recyclerview
        lightListAdapter = new LightListAdapter(getActivity(), this);
        lightListRv.setAdapter(lightListAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // throttleLast emits the last item of each 100 ms window: a drag that produces brightness
        // 10, 20 and 30 within one window sends only 30. It emits on RxJava's computation
        // scheduler, so updateLightState starts there.
        lightUpdateSubject.throttleLast(100, TimeUnit.MILLISECONDS)
                .subscribe(update -> {
                    updateLightState(update.first, update.second);
                }, throwable -> Timber.d(throwable, "Error updating light"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 11 is the request code given to the colour picker in showColorPicker. The status bar
        // colour is reset whatever the result.
        if (requestCode == 11) {
            if (resultCode == Activity.RESULT_OK) {
                // Only a successful pick posts a GroupEvent.
                BaseApplication.getInstance().getBus().post(new GroupEvent());
            }
            UiUtils.setStatusBarColor(getActivity(), ContextCompat.getColor(getActivity(), R.color.swipe_bg));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the bus call in onDestroy, covering the same lifetime.
        BaseApplication.getInstance().getBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: views are bound before initRecyclerView and the swipe setup use them.
        // With no item animator, the frequent row replacements from polling are not animated. The
        // intent must carry the group under "key_group_identifier", or group.getIdentifier()
        // throws.
        View view = inflater.inflate(R.layout.fragment_light_list, container, false);
        //bind view
        unbinder = ButterKnife.bind(this, view);
        initRecyclerView();
        lightListRv.setHasFixedSize(true);
        lightListRv.setItemAnimator(null);
        //Obtain username
        username = PreferencesManager.getInstance().getLastConnectedUsername();
        //Obtain group
        group = getActivity().getIntent().getParcelableExtra("key_group_identifier");

        // The poll is created with an interval argument of 7000 and the current username; it
        // starts only when onResume subscribes.
        groupObservable = HuePolling.pollGroup(7000, group.getIdentifier(), PreferencesManager.getInstance().getLastConnectedUsername(), null);
        //initialize swipe to refreshLoader
        setUpSwipeRefresh();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BaseApplication.getInstance().getBus().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound views; their use after this point would hit null.
        unbinder.unbind();
    }

    @Override
    public void onPause() {
        if (resumeSubscription != null) {
            // Stops the poll, so no bridge traffic or adapter updates happen while paused.
            resumeSubscription.dispose();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        String lastConnectedUsername = PreferencesManager.getInstance().getLastConnectedUsername();
        // With no stored username, nothing is polled.
        if (!TextUtils.isEmpty(lastConnectedUsername)) {
            resumeSubscription = groupObservable
                    .subscribeOn(Schedulers.io())
                    .flatMap(group -> {
                        // Each polled group replaces the field, so later loadLights calls use its
                        // current light ids.
                        LightListFragment.this.group = group;
                        return HueClient.getInstance().getApi().getLights(lastConnectedUsername)
                                .map(hueResponse -> {
                                    List<Light> lightsToDisplay = new ArrayList<>();
                                    for (String id : group.getLights()) {
                                        // Ids that the bridge no longer reports are skipped, and
                                        // the list keeps the group's order.
                                        if (hueResponse.containsKey(id)) {
                                            Light light = hueResponse.get(id);
                                            light.setIdentifier(id);
                                            lightsToDisplay.add(light);
                                        }
                                    }
                                    return lightsToDisplay;
                                });
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(lights -> {
                        Timber.d("light page updated");
                        // Snapshot of the adapter's rows taken on the main thread; both merge
                        // steps compare against this same list.
                        Observable<List<Light>> currentLights = Observable.just(lightListAdapter.getLights());
                        Observable<List<Light>> fetchedLights = Observable.just(lights);
                        syncLights(currentLights, fetchedLights);
                        removeDeletedLights(currentLights, fetchedLights);
                    }, throwable -> {
                        Timber.d(throwable, "Error populating lights");
                    });
        }
    }

    @Subscribe
    public void refresh(GroupStateEvent event) {
        // Triggered by the GroupStateEvent that LightSettingActivity posts when the user leaves
        // it; reloads the whole list.
        loadLights();
    }
}
