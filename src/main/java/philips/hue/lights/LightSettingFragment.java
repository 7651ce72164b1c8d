/*
 * Shows one light read from the host activity's intent: its name, model, software version, on/off
 * switch, brightness slider, color picker and the names of groups that contain it. Each user edit
 * becomes a partial LightState pushed into stateSubject, which keeps the newest value per 100 ms
 * and hands it to sendLightState; a successful send triggers reloadLight, which rebinds the views.
 * Between onResume and onPause, polled light and group streams refresh the same views. bindLight
 * removes the switch and slider listeners while it sets their values, so displayed state is not
 * sent back. The background, status bar and menu tint follow the light's color.
 */
package philips.hue.lights;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.philips.hue.R;
import com.philips.lighting.hue.sdk.utilities.PHUtilities;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.List;
import java.util.concurrent.TimeUnit;

import philips.hue.BaseFragment;
import philips.hue.ValueChangeListener;
import philips.hue.api.ApiCallback;
import philips.hue.api.HueClient;
import philips.hue.api2.GroupLightStateSender;
import philips.hue.colorpicker.ColorPickerView;
import philips.hue.data.PreferencesManager;
import philips.hue.dialogs.ThemedInfoDialog;
import philips.hue.model.DeleteGroupResponse;
import philips.hue.model.Group;
import philips.hue.model.Light;
import philips.hue.model.LightState;
import philips.hue.request.UpdateLightNameRequest;
import philips.hue.response.HueParameterResponse;
import philips.hue.polling.HuePolling;
import philips.hue.utils.DrawableUtils;
import philips.hue.utils.GroupUtils;
import philips.hue.utils.UiUtils;
import philips.hue.widget.FlowLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Listens to its own switch and slider; the ValueChangeListener callbacks come from
 * colorPickerView, which is registered in onCreateView.
 */
public class LightSettingFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, ValueChangeListener {

	@BindView(R.id.tv_light_name)
	TextView mLightNameTv;

	@BindView(R.id.brightness_seekbar)
	AppCompatSeekBar mBrightnessSeekbar;

	@BindView(R.id.light_switch)
	SwitchCompat mLightOnOff;

	@BindView(R.id.fl_tag_container)
	FlowLayout mFlGroupTagContainer;

	@BindView(R.id.main_layout)
	LinearLayout mLlMainLayout;

	@BindView(R.id.tv_modelId)
	TextView mTvModelId;

	@BindView(R.id.tv_swversion)
	TextView mTvSwversion;

	@BindView(R.id.iv_light_icon)
	ImageView mIvLightIcon;

	@BindView(R.id.tv_unreachable)
	TextView mTvUnreachable;

	@BindView(R.id.color_picker_view)
	ColorPickerView colorPickerView;

	/**
	 * Captured in onCreateOptionsMenu; until it is set, applyTextColor does nothing.
	 */
	private Menu optionsMenu;

	private Unbinder unbinder;
	/**
	 * Current light; each reload or poll result replaces it, keeping the identifier of the
	 * previous object.
	 */
	private Light light;
	private CompositeDisposable subscriptions;
	/**
	 * Built in onCreateView and subscribed only between onResume and onPause.
	 */
	Observable<Light> lightStream;
	Observable<List<Group>> groupsStream;
	private String username;
	/**
	 * The send still in flight, if any; each new send disposes it, so only the latest request can
	 * lead to a reload.
	 */
	private Disposable lightUpdateSubscription;

	/**
	 * Receives the partial LightState built by each user edit, whether from the switch, the slider
	 * or the color picker.
	 */
	private BehaviorSubject<LightState> stateSubject = BehaviorSubject.create();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// throttleLast emits only the newest state in each 100 ms window, so dragging the color
		// picker produces a few requests rather than one per event.
		stateSubject
				             .throttleLast(100L, TimeUnit.MILLISECONDS)
				             .subscribe(state -> {
						             sendLightState(state);
				             }, throwable -> Timber.d(throwable, "error updating light state"));

		// Both calls need the views bound in onCreateView and the light read there, so they run
		// after the view exists.
		showLight(light);
		loadGroups();
	}

	private void applyTextColor(int backgroundColor) {
		if (optionsMenu != null) {
			int r = Color.red(backgroundColor);
			int g = Color.green(backgroundColor);
			int b = Color.blue(backgroundColor);

			Drawable editIcon = ContextCompat.getDrawable(getActivity(), R.drawable.ic_edit_group_name);

			// Perceived brightness with luma weights. Yellow (255,255,0) gives 225.9, above 186,
			// so black is used; blue (0,0,255) gives 29.1, so white is used.
			if ((r * 0.299 + g * 0.587 + b * 0.114) > 186) {
				// light color background, make text black
				mLightNameTv.setTextColor(Color.BLACK);

				// mutate gives this drawable its own state, so the color filter does not tint
				// other drawables loaded from the same resource.
				mIvLightIcon.getDrawable().mutate().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
				editIcon.mutate().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
			} else {
				// dark color background, make text white
				mLightNameTv.setTextColor(Color.WHITE);

				mIvLightIcon.getDrawable().mutate().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
				editIcon.mutate().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
			}

			// The tinted edit icon goes on the first menu item.
			optionsMenu.getItem(0).setIcon(editIcon);
		}
	}

	/**
	 * For each emitted list, replaces the tag views with the names of the groups that contain this
	 * light. A progress dialog, when given, is dismissed once the stream completes or fails.
	 */
	private void loadGroupTags(Observable<List<Group>> groupStream, ProgressDialog progressDialog) {
		groupStream.observeOn(AndroidSchedulers.mainThread())
		           // Each list of groups replaces the tags shown before.
		           .doOnNext(groups -> mFlGroupTagContainer.removeAllViews())
		           .flatMap(Observable::fromIterable)
		           .filter(group -> GroupUtils.containsLight(group, light.getIdentifier()))
		           .map(Group::getName)
		           .observeOn(AndroidSchedulers.mainThread())
		           .filter(name -> getActivity() != null)
		           .doOnTerminate(() -> {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
		           })
		           .subscribe(name -> {
						// Reached only while attached, because of the filter above; each name gets
						// a fresh view_group_tag layout added to the flow container.
						LinearLayout layout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.view_group_tag, null);
						TextView mGroupTagTv = layout.findViewById(R.id.tv_group_tag);
						mGroupTagTv.setText(name);
						mFlGroupTagContainer.addView(layout);
		           }, throwable -> Timber.v(throwable, "Error getting groups"));
	}

	/**
	 * Reattached by bindLight after it finishes setting values, so only user changes reach the
	 * callbacks.
	 */
	private void attachListeners() {
		mBrightnessSeekbar.setOnSeekBarChangeListener(this);
		mLightOnOff.setOnCheckedChangeListener(this);
	}

	/**
	 * Text and icon tint always change; the status bar and background change only when the host
	 * LightSettingActivity holds a light.
	 */
	private void applyBackgroundColor(int backgroundColor) {
		applyTextColor(backgroundColor);
		if (((LightSettingActivity) getActivity()).getLight() != null) {
			UiUtils.setStatusBarColor(getActivity(), backgroundColor);
			mLlMainLayout.setBackgroundColor(backgroundColor);
		}
	}

	/**
	 * Any earlier send still running is disposed first, so a slower, older response cannot trigger
	 * a reload after a newer request.
	 */
	private void sendLightState(LightState state) {
		if (lightUpdateSubscription != null && !lightUpdateSubscription.isDisposed()) {
			lightUpdateSubscription.dispose();
			Timber.d("Previous Light setting update call was cancelled");
		}

		lightUpdateSubscription = GroupLightStateSender.sendLightState(light.getIdentifier(), state, new ApiCallback() {
			@Override
			public void onError(Throwable throwable) {
				Timber.e("Error from response: %s", throwable.getMessage());
			}

			@Override
			public void onSuccess(List<HueParameterResponse> hueParameterResponses) {
				// Reloads only when the fragment is attached and the first result entry reports no
				// error.
				if (getActivity() != null && hueParameterResponses != null && hueParameterResponses.get(0).getError() == null) {
					reloadLight(light.getIdentifier());
				}
			}
		});
	}

	private void detachListeners() {
		mBrightnessSeekbar.setOnSeekBarChangeListener(null);
		mLightOnOff.setOnCheckedChangeListener(null);
	}

	private void refreshLight(Light light) {
		bindLight(light);
	}

	private void loadGroups() {
		// The dialog has an empty title; loadGroupTags dismisses it when the request finishes or
		// fails.
		ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.fetching_groups));
		// Group::toList turns the response into a list before loadGroupTags filters it by
		// membership.
		final Observable<List<Group>> groupStream = HueClient
				                                   .getInstance()
				                                   .getApi()
				                                   .getGroups(PreferencesManager.getInstance().getLastConnectedUsername())
				                                   .map(Group::toList);

		loadGroupTags(groupStream, progressDialog);

	}

	/**
	 * Fetches the light on the io scheduler and rebinds on the main thread. A detached fragment or
	 * a null light is only logged.
	 */
	private void reloadLight(String lightId) {
		HueClient
				.getInstance()
				.getApi()
				.getLight(username, lightId)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.subscribe(light -> {
					if (getActivity() == null || light == null) {
						Timber.e("On Response Error getting light %s", lightId);
						return;
					}

					// The fetched object's identifier is overwritten with the one already held, so
					// later sends keep addressing the same light.
					final String lightIdentifier = this.light.getIdentifier();
					this.light = light;
					this.light.setIdentifier(lightIdentifier);

					bindLight(light);
				}, throwable -> Timber.d(throwable, "Error while updating Light"));
	}

	/**
	 * In CT mode the picker moves to the color temperature when ct is present. In XY or HS mode it
	 * moves to the xy point, but only for a two-element list. Any other case leaves the picker
	 * unchanged.
	 */
	private void updateColorPicker(Light light) {
		if (light.getState().getColormode() == LightState.ColorMode.CT) {
			if (light.getState().getCt() != null) {
				colorPickerView.setCt(light.getState().getCt());
			}
		} else if ((light.getState().getColormode() == LightState.ColorMode.XY || light.getState().getColormode() == LightState.ColorMode.HS) && light.getState().getXy() != null && light.getState().getXy().size() == 2) {
			final float[] colorPointArray = new float[]{light.getState().getXy().get(0), light.getState().getXy().get(1)};
			colorPickerView.setColor(colorPointArray);
		}
	}

	/**
	 * Falls back to yellow when there is no state, when CT mode has no ct, or when there is no xy
	 * list.
	 */
	private int getLightColor(Light light) {
		int lightColor = Color.YELLOW;
		if (light.getState() == null) {
			return lightColor;
		}

		if (light.getState().getColormode() == LightState.ColorMode.CT) {
			Integer ct = light.getState().getCt();
			if (ct != null) {
				lightColor = UiUtils.getColorTemperatureColor(getActivity(), ct);
			}
		} else {


			// Any mode other than CT, including HS, is colored from the xy pair.
			List<Float> xyList = light.getState().getXy();
			if (xyList == null) {
				return lightColor;
			}

			final float[] xy = new float[2];
			for (int i = 0; i < xyList.size(); i++) {
				xy[i] = xyList.get(i);
			}

			if (xy.length == 2) {
				// PHUtilities converts the xy point into an RGB color for this model id.
				lightColor = PHUtilities.colorFromXY(xy, light.getModelid());
			}
		}

		return lightColor;
	}

	/**
	 * Retrofit calls onResponse for every HTTP answer, including error codes, so the screen closes
	 * whenever the bridge replies; only a transport failure keeps it open.
	 */
	private void deleteLight() {
		HueClient
				.getInstance()
				.getApi()
				.deleteLight(PreferencesManager.getInstance().getLastConnectedUsername(), light.getIdentifier())
				.enqueue(new Callback<List<DeleteGroupResponse>>() {
					@Override
					public void onResponse(Call<List<DeleteGroupResponse>> call, Response<List<DeleteGroupResponse>> response) {
						if (getActivity() != null) {
							getActivity().onBackPressed();
						}
					}

					@Override
					public void onFailure(Call<List<DeleteGroupResponse>> call, Throwable t) {
						Timber.d(t, "Error deleting light");
					}
				});
	}

	/**
	 * With empty input the dialog closes without a request. Otherwise the name is sent, and the
	 * dialog closes once any response or failure arrives while attached.
	 */
	private void showRenameDialog() {

		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_name_change);
		final EditText mEtChangeName = dialog.findViewById(R.id.et_change_name);
		mEtChangeName.setHint(R.string.enter_new_light_name);

		final Button mTvOk = dialog.findViewById(R.id.tv_ok);
		Button mTvCancel = dialog.findViewById(R.id.tv_dismiss);

		mTvOk.setOnClickListener(view -> {
			final UpdateLightNameRequest request = new UpdateLightNameRequest();
			request.setName(mEtChangeName.getText().toString());
			if (!TextUtils.isEmpty(mEtChangeName.getText())) {
				final String username = PreferencesManager.getInstance().getLastConnectedUsername();
				HueClient.getInstance().getApi().renameLight(username, light.getIdentifier(), request).enqueue(new Callback<List<HueParameterResponse>>() {
					@Override
					public void onResponse(Call<List<HueParameterResponse>> call, Response<List<HueParameterResponse>> response) {
						if (getActivity() != null) {
							// The label shows the name that was requested, not one read back from
							// the bridge.
							mLightNameTv.setText(request.getName());
							dialog.dismiss();
						}
					}

					@Override
					public void onFailure(Call<List<HueParameterResponse>> call, Throwable t) {
						if (getActivity() != null) {
							Timber.d(t.toString());
							dialog.dismiss();
						}
					}
				});
			} else {
				dialog.dismiss();
			}

		});

		mTvCancel.setOnClickListener(view -> dialog.dismiss());

		dialog.show();
	}

	/**
	 * The light type decides which of the color, temperature and recipe sections are shown; a
	 * dimmable light hides the whole picker.
	 */
	private void configureColorModes(Light light) {
		Light.LightType lightType = light.getType();
		// A type the model does not know is null and, like the default case, changes nothing.
		if (lightType == null) return;
		switch (lightType) {
			case COLOR_LIGHT:
				colorPickerView.setColorPickerVisible(true);
				colorPickerView.setCtPickerVisible(false);
				colorPickerView.setRecipeVisible(false);
				break;
			case COLOR_TEMPERATURE_LIGHT:
				colorPickerView.setColorPickerVisible(false);
				colorPickerView.setCtPickerVisible(true);
				colorPickerView.setRecipeVisible(true);
				break;
			case EXTENDED_COLOR_LIGHT:
				colorPickerView.setCtPickerVisible(true);
				colorPickerView.setColorPickerVisible(true);
				colorPickerView.setRecipeVisible(true);
				break;
			case DIMMABLE_LIGHT:
				colorPickerView.setVisibility(View.GONE);
				break;
			default:
				// unknown light type
		}
	}

	private void bindLight(Light light) {
		// Listeners come off first because setChecked and setProgress would otherwise fire
		// onCheckedChanged and push the refreshed state back to the bridge.
		detachListeners();
		mLightNameTv.setText(light.getName());
		if (!light.getState().getReachable()) {
			mLightOnOff.setEnabled(false);
			mLightOnOff.setChecked(false);
			colorPickerView.setViewByLightState(false);
			// Returning true consumes every touch, so the slider is frozen while the light is
			// unreachable.
			mBrightnessSeekbar.setOnTouchListener((view, motionEvent) -> true);
			mTvUnreachable.setVisibility(View.VISIBLE);
			// An unreachable light always gets a black background and therefore white text and
			// icons.
			applyBackgroundColor(Color.BLACK);
		} else {
			mLightOnOff.setEnabled(true);
			mLightOnOff.setChecked(light.getState().getOn());
			colorPickerView.setViewByLightState(light.getState().getOn());
			// The slider accepts touches only while the light is on. The lambda checks the light
			// passed to this call, and each later bind replaces it.
			mBrightnessSeekbar.setOnTouchListener((view, motionEvent) -> !light.getState().getOn());
			mTvUnreachable.setVisibility(View.GONE);
		}


		// Brightness is written only when the light reports it; otherwise the slider keeps its
		// position.
		if (light.getState().getBrightness() != null) {
			mBrightnessSeekbar.setProgress(light.getState().getBrightness());
		}
		attachListeners();
	}

	@Override
	public void onColorChanged(int color, int ct, int progress, boolean fromUser) {
		// Sends ct and brightness with xy cleared; the background shows the color of that
		// temperature.
		LightState state = new LightState();
		state.setCt(ct);
		state.setBrightness(progress);
		state.setXy(null);

		stateSubject.onNext(state);
		applyBackgroundColor(UiUtils.getColorTemperatureColor(getActivity(), ct));
	}

	@Override
	public void onCtPicked(int color, int ct, boolean fromUser) {
		LightState state = new LightState();
		state.setCt(ct);
		state.setXy(null);

		stateSubject.onNext(state);
		applyBackgroundColor(UiUtils.getColorTemperatureColor(getActivity(), ct));
	}

	@Override
	public void onColorPicked(int color, boolean fromPickerUI) {
		// Selects the picker's color tab, then sends an xy pair derived from the color and model
		// id, with ct cleared.
		colorPickerView.selectColorTab();
		LightState state = new LightState();
		state.setCt(null);
		state.setXy(UiUtils.toXyList(color, light.getModelid()));

		stateSubject.onNext(state);
		applyBackgroundColor(color);
	}

	public void showLight(Light light) {
		final int lightColor = getLightColor(light);

		mIvLightIcon.setImageResource(DrawableUtils.getModelDrawable(light.getModelid()));

		mLightNameTv.setText(light.getName());
		mTvModelId.setText(light.getModelid());
		mTvSwversion.setText(light.getSwversion());

		// Slider progress is sent unchanged as LightState brightness, so the slider range is 0 to
		// 254.
		mBrightnessSeekbar.setMax(254);

		configureColorModes(light);

		// An unreachable light gets a prompt instead of picker and background updates; bindLight,
		// reached through refreshLight, then paints the screen black.
		if (!light.getState().getReachable()) {
			ThemedInfoDialog themedInfoDialog = ThemedInfoDialog.newInstance("", getString(R.string.turn_light_on), getString(R.string.ok), null, false);
			themedInfoDialog.setPositiveButtonListener(view -> themedInfoDialog.dismiss());
			themedInfoDialog.show(getFragmentManager(), "");
		} else {
			updateColorPicker(light);
			applyBackgroundColor(lightColor);
		}
		refreshLight(light);
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

		// The on flag goes out with the slider's current brightness, so switching on restores the
		// level shown.
		LightState state = new LightState();
		state.setOn(isChecked);
		state.setBrightness(mBrightnessSeekbar.getProgress());

		stateSubject.onNext(state);
	}

	@OnClick(R.id.tv_delete_light)
	public void onClick() {
		// Confirmation dialog reusing the group-deletion layout; its delete button calls
		// deleteLight and then closes the dialog.
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_group_empty);

		TextView mTvDialogText = dialog.findViewById(R.id.tv_dialog_text);
		mTvDialogText.setText(R.string.delete_light_message);

		TextView mTvDeleteGroup = dialog.findViewById(R.id.tv_delete_group);
		mTvDeleteGroup.setText(getString(R.string.delete));

		TextView mTvCancel = dialog.findViewById(R.id.tv_cancel);

		mTvDeleteGroup.setOnClickListener(view -> {
			deleteLight();
			dialog.dismiss();
		});

		mTvCancel.setOnClickListener(view -> dialog.dismiss());
		dialog.show();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Stored so applyTextColor can tint the first item later.
		optionsMenu = menu;
		getActivity().getMenuInflater().inflate(R.menu.menu_light_name, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_light_setting, container, false);
		unbinder = ButterKnife.bind(this, view);
		setHasOptionsMenu(true);

		// The light must be present, because light.getIdentifier below is called on it.
		light = getActivity().getIntent().getParcelableExtra("light_key");
		colorPickerView.setOnColorSelected(this);
		colorPickerView.clearBackground();

		// Created once per view; onPause clears it and onResume adds new subscriptions to it.
		subscriptions = new CompositeDisposable();
		// poll the light and the groups every 7 seconds
		lightStream = HuePolling.pollLight(7000L, light.getIdentifier(), PreferencesManager.getInstance().getLastConnectedUsername());
		groupsStream = HuePolling.pollGroups(7000L);

		username = PreferencesManager.getInstance().getLastConnectedUsername();


		return view;
	}

	@Override
	public void onDestroyView() {
		unbinder.unbind();
		super.onDestroyView();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.light_name) {
			// Renaming is offered only for a reachable light; otherwise the item is disabled. The
			// tap counts as handled either way.
			if (light != null && light.getState().getReachable()) {
				item.setEnabled(true);
				showRenameDialog();
			} else {
				item.setEnabled(false);
			}
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
		if (subscriptions != null) {
			// clear disposes the polls but, unlike dispose, leaves the container usable for the
			// next onResume.
			subscriptions.clear();
		}
		super.onPause();
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Unlike getLightColor, this ignores the color mode and uses the xy pair whenever it is
		// present, falling back to yellow.
		if (light != null) {
			int lightColor = Color.YELLOW;

			if (light.getState().getXy() != null) {
				lightColor = PHUtilities.colorFromXY(new float[]{light.getState().getXy().get(0), light.getState().getXy().get(1)}, light.getModelid());
			}

			applyTextColor(lightColor);
		}
	}

	/**
	 * Brightness is sent only when the drag ends, in onStopTrackingTouch.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

	}

	@Override
	public void onResume() {
		super.onResume();
		if (subscriptions != null) {
			// Each polled light replaces the field, keeps the old identifier and rebinds the
			// views.
			subscriptions.add(
					lightStream.subscribe(polledLight -> {
								Timber.d("Updating light");
								final String identifier = this.light.getIdentifier();
								this.light = polledLight;
								this.light.setIdentifier(identifier);
								refreshLight(this.light);
							},
							throwable -> Timber.d(throwable, throwable.getMessage() + " Could not update light setting light")));
			subscriptions.add(
					groupsStream.subscribe(groups -> {
								Timber.d("Updating Group");
								// Observable.just lets loadGroupTags redraw the tags from this one
								// list, with no progress dialog.
								loadGroupTags(Observable.just(groups), null);
							},
							throwable -> Timber.d(throwable, throwable.getMessage() + " Could not update light setting")));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Only brightness is set; every other field stays unset in this partial state.
		LightState state = new LightState();
		state.setBrightness(seekBar.getProgress());

		stateSubject.onNext(state);
	}
}
