/*
 * Settings screen for the bridge's power-reset feature: it enables, disables or deletes the
 * power-reset rules, switches between retaining the last state and a startup color, and edits that
 * startup color's on/off, brightness and color. Bridge requests are RxJava streams whose results
 * are written to PreferencesManager, and the UI is then redrawn from those preferences through
 * updateSwitches, updateEnabledState, updateRadioState and updateStartupColorUi. Switch listeners
 * are detached around each programmatic setChecked, so redrawing never sends rule updates.
 * onResume starts the flow, and a single ProgressDialog is shared by all requests.
 */
package philips.hue.settings;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.app.ProgressDialog;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.philips.hue.R;
import com.philips.lighting.hue.sdk.utilities.PHUtilities;

import java.util.List;

import philips.hue.BaseFragment;
import philips.hue.api.HueClient;
import philips.hue.api2.PowerResetRuleUpdater;
import philips.hue.api2.PowerResetRules.PowerResetMode;
import philips.hue.api2.SceneSync;
import philips.hue.powerreset.PowerResetManager;
import philips.hue.powerreset.PowerResetRuleManager;
import philips.hue.powerreset.PowerResetScenes;
import philips.hue.colorpicker.ColorPickerFragment;
import philips.hue.data.PreferencesManager;
import philips.hue.dialogs.ThemedInfoDialog;
import philips.hue.model.LightState;
import philips.hue.model.Rule.RuleStatus;
import philips.hue.utils.UiUtils;

import timber.log.Timber;

/**
 * Implements ColorChangeCallback so that the color picker opened by pickColor reports picks back
 * here. The bound views are null after onDestroyView, so async callbacks check getActivity before
 * touching them.
 */
@SuppressWarnings("unused")
public class SettingsFragment extends BaseFragment
        implements ColorPickerFragment.ColorChangeCallback {

    /**
     * The one dialog shared by every request; null when none is shown, and reset to null by
     * hideProgress after it is dismissed.
     */
    private ProgressDialog progressDialog;

    private Unbinder unbinder;

    /**
     * Greyed out by updateDeleteButton once the power-reset rules have been deleted.
     */
    @BindView(R.id.btn_delete_power_reset)
    View deletePowerResetButton;

    @BindView(R.id.ll_light_settings)
    LinearLayout llLightSettings;

    @BindView(R.id.sep_retain_color)
    View retainContainerSeparator;

    @BindView(R.id.sep_startup_color)
    View startupContainerSeparator;

    @BindView(R.id.switch_last_state)
    SwitchCompat switchLastState;

    @BindView(R.id.switch_startup_color)
    SwitchCompat switchStartupColor;

    @BindView(R.id.switch_power_cycle_reset)
    SwitchCompat switchPowerCycleReset;

    @BindView(R.id.tv_retain_last_state)
    TextView retainLastStateTv;

    @BindView(R.id.ib_color_picker)
    AppCompatImageButton ibColorPicker;

    @BindView(R.id.switch_on_off)
    SwitchCompat switchOnOff;

    @BindView(R.id.tv_reset_info)
    TextView tvInfo;

    @BindView(R.id.tv_startup_color)
    TextView startupColorTv;

    @BindView(R.id.brightness_seekbar)
    AppCompatSeekBar brightnessSeekbar;

    @BindView(R.id.startup_color_picker_container)
    FrameLayout startupColorPickerContainer;

    @BindView(R.id.ll_retain_state)
    View retainStateContainer;

    @BindView(R.id.ll_startup_color)
    View startUpColorContainer;

    /**
     * Overlapping requests reuse one dialog: a later call only swaps its message, and the first
     * hideProgress dismisses it for all of them. If a dialog object exists but is no longer
     * showing, the call returns without showing anything.
     */
    private void showProgress(int resourceId) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(getContext(), "", getString(resourceId), true);
        } else {
            if (!progressDialog.isShowing()) {
                return;
            }

            progressDialog.setMessage(getString(resourceId));
        }
    }

    @OnClick(R.id.btn_delete_power_reset)
    public void deletePowerReset() {
        // With no stored username there is no bridge connection to delete from, so only a snackbar
        // is shown.
        if (TextUtils.isEmpty(PreferencesManager.getInstance().getLastConnectedUsername())) {
            Snackbar.make(tvInfo, R.string.please_connect_to_bridge_first, Snackbar.LENGTH_LONG)
                    .show();
            return;
        }
        ThemedInfoDialog dialog = ThemedInfoDialog.newInstance(
                getString(R.string.delete_power_reset_title),
                getString(R.string.delete_pr_description),
                getString(R.string.ok),
                getString(R.string.cancel),
                true
        );

        // Only the OK button starts the delete; cancelling the dialog leaves the rules and
        // preferences untouched.
        dialog.setPositiveButtonListener(view -> {
                    showProgress(R.string.please_wait);
                    // Deletion runs on the io scheduler and its results are observed on the main
                    // thread, where the preference writes and UI reset below happen.
                    new PowerResetManager()
                            .deleteSettings()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .filter(responses -> getActivity() != null)
                            .doOnComplete(() -> {
                                Timber.i("Delete Sequence Complete");
                                // These flags are what onResume and setupPowerResetSwitch read
                                // later: isDeletePowerReset makes onResume show the reset UI and
                                // makes re-enabling rebuild the rules.
                                PreferencesManager.getInstance().setDeletePowerReset(true);
                                PreferencesManager.getInstance().setPowerResetFeatureEnabled(false);
                                PreferencesManager.getInstance().setPowerResetEnabledState(null);
                                // The filter above stops items only; completion still comes here.
                                if (getActivity() != null) resetPowerResetUi();
                            })
                            .doOnTerminate(() -> hideProgress())
                            .subscribe(responses -> {

                            }, exception -> {
                                Timber.d(exception, "Error Deleting Power Reset Resources");
                                Snackbar.make(tvInfo, R.string.error_deleting_power_reset,
                                        Snackbar.LENGTH_LONG)
                                        .show();
                            });
                }
        );
        dialog.show(getFragmentManager(), "delete power reset");
    }

    /**
     * Sequence to completely reset the state of the UI.
     */
    private void resetPowerResetUi() {
        // Listeners come off before unchecking; otherwise unchecking a mode switch would fire
        // lastStateListener or startupColorListener, and unchecking the power switch would send a
        // DISABLED rule update to the bridge.
        switchLastState.setOnCheckedChangeListener(null);
        switchStartupColor.setOnCheckedChangeListener(null);
        switchPowerCycleReset.setOnCheckedChangeListener(null);
        switchOnOff.setOnCheckedChangeListener(null);
        switchLastState.setChecked(false);
        switchStartupColor.setChecked(false);
        switchOnOff.setChecked(false);
        switchPowerCycleReset.setChecked(false);

        // A simpler on/off listener than the one updateStartupColorUi installs: it only stores the
        // choice and pushes the preset, without greying the color controls.
        switchOnOff.setOnCheckedChangeListener((buttonView, isChecked) -> {
            PreferencesManager.getInstance().setPresetOn(isChecked);
            saveLightState();
        });

        switchLastState.setOnCheckedChangeListener(lastStateListener);
        switchStartupColor.setOnCheckedChangeListener(startupColorListener);
        // The power switch is left enabled and listening, so the user can turn the feature back
        // on; after a delete that goes through the rebuild path in setupPowerResetSwitch.
        setupPowerResetSwitch();

        switchLastState.setEnabled(false);
        switchStartupColor.setEnabled(false);
        switchOnOff.setEnabled(false);
        brightnessSeekbar.setEnabled(false);
        ibColorPicker.setEnabled(false);

        // Also greys the delete button, because isDeletePowerReset is set by this point.
        disableUi();
    }

    /**
     * Checking the switch rebuilds the rules after a delete, and otherwise only re-enables the
     * existing rules; unchecking disables them. After a delete, the flag is cleared and the
     * feature marked enabled before verifySettings runs, and its listener then reloads rules and
     * scene through runOnUiThread, since the reload touches views.
     */
    private void setupPowerResetSwitch() {
        switchPowerCycleReset.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                //Check if the user had previously deleted power reset rules.
                if (PreferencesManager.getInstance().isDeletePowerReset()) {
                    PreferencesManager.getInstance().setDeletePowerReset(false);
                    PreferencesManager.getInstance().setPowerResetFeatureEnabled(true);
                    PowerResetManager powerResetManager = new PowerResetManager();
                    powerResetManager.setListener(() -> {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> refreshPowerReset());
                        }
                    });
                    powerResetManager.verifySettings();
                } else {
                    setPowerResetStatus(RuleStatus.ENABLED);
                }
            } else {
                setPowerResetStatus(RuleStatus.DISABLED);
            }
        });
    }

    /**
     * Success means a non-null response list whose first entry has no error; only then is status
     * stored as the enabled state. Either way the controls are redrawn, and doOnTerminate reloads
     * from the bridge. No hideProgress is called here; when a username is stored, that reload ends
     * in checkPowerResetRules' doFinally, which dismisses the shared dialog.
     */
    private void setPowerResetStatus(RuleStatus status) {
        showProgress(R.string.updating_power_reset_settings);
        PowerResetRuleManager.restoreRules(status)
                .observeOn(AndroidSchedulers.mainThread())
                .filter(responses -> getActivity() != null)
                .doOnTerminate(() -> { if (getActivity() != null) refreshPowerReset(); })
                .subscribe(responses -> {
                    // Only the first response is inspected, so an error in a later entry still
                    // counts as success.
                    if (responses != null && responses.get(0).getError() == null) {
                        PreferencesManager.getInstance().setPowerResetEnabledState(status);
                        Timber.i("Power Reset Disable Success.");
                    } else {
                        Snackbar.make(
                                tvInfo,
                                R.string.error_updating_power_reset,
                                Snackbar.LENGTH_LONG
                        ).show();
                    }
                    updateEnabledState();
                }, throwable -> {
                    // The throwable's own message is shown as the snackbar text.
                    Snackbar.make(tvInfo, throwable.getMessage(), Snackbar.LENGTH_LONG)
                            .show();
                    Timber.d(throwable, "Error disabling power reset.");
                    updateEnabledState();
                });
    }

    /**
     * Reloads the power reset rules and the startup scene from the bridge.
     */
    private void refreshPowerReset() {
        // Two independent requests: the rules decide the switch states, and the startup scene
        // supplies the preset shown in the color controls.
        checkPowerResetRules();
        loadStartupScene();
    }

    /**
     * Update the state of the UI. If the current mode of power reset is {@link
     * PowerResetMode#RETAIN_LAST_STATE} or {@link PowerResetMode#STARTUP_COLOR_RESET} we should
     * have the corresponding checkbox enabled.
     *
     * Update the custom color sliders if needed.
     */
    private void updateEnabledState() {
        //Update the state of the checkboxes according to whether the feature is enabled.
        if (PreferencesManager.getInstance().isPowerResetFeatureEnabled()) {
            switchLastState.setEnabled(true);
            switchStartupColor.setEnabled(true);
            switchOnOff.setEnabled(true);
            brightnessSeekbar.setEnabled(true);
            ibColorPicker.setEnabled(true);
            enableUi();
        } else {
            switchLastState.setEnabled(false);
            switchStartupColor.setEnabled(false);
            switchOnOff.setEnabled(false);
            brightnessSeekbar.setEnabled(false);
            ibColorPicker.setEnabled(false);
            disableUi();
        }

        // Always called, so the mode switches and the info text follow the stored mode even while
        // the controls are disabled.
        updateRadioState();
    }

    private void checkPowerResetRules() {

        // Without a stored username no request is made and the switches keep their current state.
        final String token = PreferencesManager.getInstance().getLastConnectedUsername();
        if (TextUtils.isEmpty(token)) {
            return;
        }

        showProgress(R.string.updating_power_reset_settings);
        // Only ENABLED rules pass, and both the mode detection and the rule count below work on
        // those alone.
        PowerResetRuleManager.findPowerResetRules(token)
                .filter(rule -> rule.getStatus() == RuleStatus.ENABLED)
                .map(rule -> {
                    // The mode comes from the scene id in the first action's body: a match with
                    // the stored last-state scene id means RETAIN_LAST_STATE, and any other
                    // non-empty id means STARTUP_COLOR_RESET. An empty id, or no enabled rule by
                    // this name, leaves the stored mode unchanged.
                    if (rule.getName().equals("PowerResetRule")) {
                        String sceneId = rule.getActions()
                                .get(0)
                                .getBody()
                                .getAsJsonObject()
                                .get("scene")
                                .getAsString();

                        if (!TextUtils.isEmpty(sceneId)) {
                            PreferencesManager preferences = PreferencesManager.getInstance();
                            if (sceneId.equals(preferences.getPowerResetLastStateSceneId())) {
                                preferences.savePowerResetFeatureType(
                                        PowerResetMode.RETAIN_LAST_STATE);
                            } else {
                                preferences
                                        .savePowerResetFeatureType(
                                                PowerResetMode.STARTUP_COLOR_RESET);
                            }
                        }
                    }
                    return rule;
                })
                .toList()
                .map(rules -> {
                    // The feature counts as enabled only when exactly two rules are enabled; one
                    // enabled rule, or three, stores false. This write happens before observeOn,
                    // on whatever thread findPowerResetRules emits on.
                    PreferencesManager
                            .getInstance()
                            .setPowerResetFeatureEnabled(rules.size() == 2);
                    return rules;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .filter(rules -> getActivity() != null)
                .doFinally(() -> {
                    hideProgress();
                    // The switches are redrawn from the preferences written above, while shown.
                    if (getActivity() != null) updateSwitches();
                })
                .subscribe(rules -> {
                    // SUCCESS.
                }, throwable -> {
                    // On error the preferences keep their earlier values, and doFinally still
                    // redraws the switches from them.
                    Timber.d(
                            throwable,
                            "Error getting power reset status");
                    Snackbar.make(
                            tvInfo,
                            R.string.error_getting_power_reset_info,
                            Snackbar.LENGTH_LONG
                    ).show();
                });
    }

    /**
     * Sequence: read the flag, set the power switch with its listener off, redraw the controls,
     * reattach the listener, then recolor the delete button.
     */
    private void updateSwitches() {
        boolean enabled =
                PreferencesManager.getInstance().isPowerResetFeatureEnabled();
        // Detached first, so redrawing the switch sends no rule updates to the bridge.
        switchPowerCycleReset.setOnCheckedChangeListener(null);
        switchPowerCycleReset.setChecked(enabled);
        // This runs with the power switch's listener still detached, so any setChecked calls made
        // while redrawing cannot reach the bridge.
        updateEnabledState();
        setupPowerResetSwitch();
        updateDeleteButton();
    }

    /**
     * Updated startup color mode UI  if required.
     */
    private void updateStartupColorUi() {

        //Safety check.
        if (PreferencesManager.getInstance().getPowerResetFeatureType()
                != PowerResetMode.STARTUP_COLOR_RESET) {
            return;
        }

        llLightSettings.setVisibility(View.VISIBLE);
        final LightState lightState = PreferencesManager.getInstance().getPreset();

        //Listeners are detached while the stored state is applied, so they don't fire.
        brightnessSeekbar.setOnSeekBarChangeListener(null);
        // A preset with no brightness leaves the seekbar at its current position and enabled
        // state.
        if (lightState.getBrightness() != null) {
            brightnessSeekbar.setEnabled(true);
            brightnessSeekbar.setProgress(lightState.getBrightness());
        }
        brightnessSeekbar.setOnSeekBarChangeListener(seekBarListener);

        // With the light set to off, brightness and color cannot be edited, and the picker is
        // greyed; turning it on restores them.
        if (lightState.getOn() != null) {
            switchOnOff.setOnCheckedChangeListener(null);
            switchOnOff.setChecked(lightState.getOn());
            if (!lightState.getOn()) {
                brightnessSeekbar.setEnabled(false);
                ibColorPicker.setEnabled(false);
                startupColorPickerContainer.setBackgroundColor(
                        ContextCompat.getColor(getContext(), R.color.disabled_gray));
                ibColorPicker.setImageResource(R.drawable.color_palette);
                ibColorPicker.getDrawable().mutate().setColorFilter(UiUtils.grayscaleFilter());
            } else {
                brightnessSeekbar.setEnabled(true);
                ibColorPicker.setEnabled(true);
                startupColorPickerContainer
                        .setBackgroundColor(
                                ContextCompat.getColor(getContext(),
                                        android.R.color.transparent));
                ibColorPicker.setImageResource(R.drawable.color_palette);
            }
        }

        // Installed whether or not getOn was null, so the switch always persists changes after
        // this point. Each toggle stores the choice, pushes the preset to the scenes and mirrors
        // the enabled or greyed look used above.
        switchOnOff.setOnCheckedChangeListener((buttonView, isChecked) -> {
            PreferencesManager.getInstance().setPresetOn(isChecked);
            saveLightState();
            if (!isChecked) {
                brightnessSeekbar.setEnabled(false);
                ibColorPicker.setEnabled(false);
                startupColorPickerContainer.setBackgroundColor(
                        ContextCompat.getColor(getContext(), R.color.disabled_gray));
                ibColorPicker.setImageResource(R.drawable.color_palette);
                ibColorPicker.getDrawable().mutate().setColorFilter(UiUtils.grayscaleFilter());
            } else {
                brightnessSeekbar.setEnabled(true);
                ibColorPicker.setEnabled(true);
                startupColorPickerContainer
                        .setBackgroundColor(
                                ContextCompat.getColor(getContext(),
                                        android.R.color.transparent));
                ibColorPicker.setImageResource(R.drawable.color_palette);
            }
        });

        // Colors the brightness slider only when the preset has xy; a preset with only ct leaves
        // the slider tint as it was.
        tintSliders(lightState);

        //If the power reset feature is disabled, disable the controls.
        if (!PreferencesManager.getInstance().isPowerResetFeatureEnabled()) {
            brightnessSeekbar.setEnabled(false);
            ibColorPicker.setEnabled(false);

            disableUi();
        }
    }

    /**
     * Checking asks the bridge to switch to RETAIN_LAST_STATE, and the other switch is unchecked
     * only after the response, in updateRadioState. Unchecking also unchecks the power switch,
     * which fires its listener and disables the rules on the bridge, and then stores NONE.
     */
    CompoundButton.OnCheckedChangeListener lastStateListener =
            (buttonView, isChecked) -> {

                if (isChecked) {
                    toggleRetainLastState();
                } else {
                    switchPowerCycleReset.setChecked(false);
                    PreferencesManager.getInstance().savePowerResetFeatureType(PowerResetMode.NONE);
                }
            };

    /**
     * Mirror of lastStateListener for STARTUP_COLOR_RESET.
     */
    CompoundButton.OnCheckedChangeListener startupColorListener =
            (buttonView, isChecked) -> {

                if (isChecked) {
                    toggleStartupColorReset();
                } else {
                    switchPowerCycleReset.setChecked(false);
                    PreferencesManager.getInstance().savePowerResetFeatureType(PowerResetMode.NONE);
                }
            };

    /**
     * Handler that will toggle the type of feature mode for power reset.
     */
    private void toggleStartupColorReset() {
        // Without a username, the tap has already checked the switch but no request is made, so
        // the switch stays checked until the next redraw.
        final String token = PreferencesManager.getInstance().getLastConnectedUsername();
        if (!TextUtils.isEmpty(token)) { //fail safe
            PowerResetRuleUpdater
                    .updatePowerResetRule(PowerResetMode.STARTUP_COLOR_RESET, token)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(responses -> {
                        // On success the current preset is pushed to the scenes right away, so the
                        // startup scene matches the sliders shown.
                        if (responses != null && responses.get(0).getError() == null) {
                            PreferencesManager.getInstance()
                                    .savePowerResetFeatureType(
                                            PowerResetMode.STARTUP_COLOR_RESET);
                            saveLightState();
                        } else {
                            Timber.e("Error trying to toggle power reset type %s",
                                    responses);
                            Snackbar.make(
                                    tvInfo,
                                    R.string.error_updating_power_reset,
                                    Snackbar.LENGTH_LONG
                            ).show();
                        }
                        // updateEnabledState also reaches updateStartupColorUi through
                        // updateRadioState when the mode is STARTUP_COLOR_RESET; the direct call
                        // below repeats it.
                        updateEnabledState();
                        updateStartupColorUi();
                    }, throwable -> {
                        Timber.d(throwable, "Error trying to toggle power reset type %s");
                        // On error the UI is not redrawn, so the tapped switch stays checked even
                        // though the mode did not change.
                        Snackbar.make(tvInfo, throwable.getMessage(), Snackbar.LENGTH_LONG)
                                .show();
                    });

        }
    }

    /**
     * Handler that will toggle between retain last state feature for power reset.
     */
    private void toggleRetainLastState() {
        // Same flow as toggleStartupColorReset, but with no light state to push; updateRadioState
        // then hides the light-settings panel.
        final String token = PreferencesManager.getInstance().getLastConnectedUsername();
        if (!TextUtils.isEmpty(token)) { //fail safe
            PowerResetRuleUpdater
                    .updatePowerResetRule(PowerResetMode.RETAIN_LAST_STATE, token)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(responses -> {
                        if (responses != null && responses.get(0).getError() == null) {
                            PreferencesManager.getInstance()
                                    .savePowerResetFeatureType(
                                            PowerResetMode.RETAIN_LAST_STATE);
                            updateEnabledState();
                        } else {
                            Timber.e("Error trying to toggle power reset type %s",
                                    responses);
                            Snackbar.make(
                                    tvInfo,
                                    R.string.error_updating_power_reset,
                                    Snackbar.LENGTH_LONG
                            ).show();
                        }
                        updateEnabledState();
                    }, throwable -> {
                        Timber.d(throwable, "Error trying to toggle power reset type %s");
                        Snackbar.make(tvInfo, throwable.getMessage(), Snackbar.LENGTH_LONG)
                                .show();
                    });

        }
    }

    /**
     * This method ensures radio state on UI matches the latest updated states.
     */
    private void updateRadioState() {
        // The stored mode is the only input: the two mode switches are set so that at most one is
        // checked, and the light panel and info text follow. For example, STARTUP_COLOR_RESET
        // checks the startup switch, unchecks the last-state switch, shows the color controls and
        // uses the preset description.
        PowerResetMode type =
                PreferencesManager.getInstance().getPowerResetFeatureType();

        //Detach listeners from both switches before applying state changes.
        switchLastState.setOnCheckedChangeListener(null);
        switchStartupColor.setOnCheckedChangeListener(null);

        switch (type) {
            case STARTUP_COLOR_RESET:
                switchLastState.setChecked(false);
                switchStartupColor.setChecked(true);
                updateStartupColorUi();
                tvInfo.setText(R.string.preset_power_reset_description);
                break;

            case RETAIN_LAST_STATE:
                switchLastState.setChecked(true);
                switchStartupColor.setChecked(false);

                llLightSettings.setVisibility(View.GONE);
                tvInfo.setText(R.string.full_power_reset_description);
                break;

            case NONE:
                switchLastState.setChecked(false);
                switchStartupColor.setChecked(false);
                llLightSettings.setVisibility(View.GONE);
                tvInfo.setText(R.string.disabled);
        }

        // A disabled feature shows the disabled text even when a mode is stored, which overrides
        // the description set above.
        if (!PreferencesManager.getInstance().isPowerResetFeatureEnabled()) {
            tvInfo.setText(R.string.disabled);
        }

        //Reattach the listeners.
        switchLastState.setOnCheckedChangeListener(lastStateListener);
        switchStartupColor.setOnCheckedChangeListener(startupColorListener);
    }

    /**
     * Verifies if we have the stored startup scene, and if so, attempts to retrieve configuration
     * from the bridge.
     */
    private void loadStartupScene() {
        // Both a username and a stored startup scene id are needed; otherwise the preset already
        // stored is left as it is.
        String token = PreferencesManager.getInstance().getLastConnectedUsername();
        String startupColorId = PreferencesManager.getInstance().getPowerResetStartupColorSceneId();
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(startupColorId)) {
            return;
        }
        //Get the light state associated with this scene.
        HueClient.getInstance()
                .getApi()
                .getScene(token, startupColorId)
                .filter(scene -> scene.getLightStates() != null && !scene.getLightStates().isEmpty())
                .map(scene -> scene.getLightStates()
                        .entrySet()
                        .iterator()
                        .next()
                        .getValue())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(lightState -> getActivity() != null)
                .subscribe(lightState -> {
                    // The fetched state replaces the stored preset before the redraw, so the
                    // controls show what the bridge has.
                    PreferencesManager.getInstance().savePreset(lightState);
                    updateStartupColorUi();
                }, throwable -> {
                    // Errors are only logged; the user sees no message.
                    Timber.e("Error getting light state from startup scene", throwable);
                });
    }


    /**
     * Only the end of a drag is acted on, so one drag sends a single scene update with the final
     * value.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            PreferencesManager.getInstance().savePresetBrightness(seekBar.getProgress());
            saveLightState();

        }
    };

    /**
     * Pushes the stored preset, with colormode set to null, to the scenes through SceneSync on the
     * io scheduler. The dialog is dismissed on completion or error, and a successful result
     * retints the slider from the same state that was sent.
     */
    private void saveLightState() {
        showProgress(R.string.updating_startup_color_settings);
        LightState lightState = PreferencesManager
                .getInstance()
                .getPreset();
        lightState.setColormode(null);
        SceneSync.applyLightStateToScenes(lightState)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(() -> hideProgress())
                .subscribe(responses -> {
                    // As elsewhere, only the first response's error field decides success.
                    if (responses != null && responses.get(0).getError() == null) {
                        Timber.d("Scene updated with custom light state");
                        tintSliders(lightState);
                    } else {
                        Timber.e("Error updating scene with custom light state %s",
                                responses);
                        Snackbar.make(
                                tvInfo,
                                R.string.error_updating_power_reset,
                                Snackbar.LENGTH_LONG
                        ).show();
                    }
                }, throwable -> {
                    // Errors are only logged; no snackbar is shown for them.
                    Timber.d(throwable, "Error updating scene");
                });
    }

    /**
     * Here we will update the slider color to match the hue of the current saved state (Custom
     * Power Restore).
     */
    private void tintSliders(LightState lightState) {
        // Converts the preset's CIE xy point to a color through PHUtilities with a fixed model
        // string, then tints both the track and the thumb with it. mutate gives each drawable its
        // own state, so the filter does not spread to other views that share the same drawable
        // resource.
        float[] xy = new float[2];
        int color;

        if (lightState.getXy() != null) {
            xy[0] = lightState.getXy().get(0);
            xy[1] = lightState.getXy().get(1);
            color
                    = PHUtilities.colorFromXY(xy, "LCT001");

            brightnessSeekbar.getProgressDrawable().mutate().setColorFilter(color,
                    PorterDuff.Mode.SRC_ATOP);

            brightnessSeekbar.getThumb().mutate().setColorFilter(color,
                    PorterDuff.Mode.SRC_ATOP);
        }
    }

    private void hideProgress() {
        // Nulling the field only after a dismiss lets the next showProgress create a new dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        // The unbinder is kept so onDestroyView can clear the bound views and avoid holding onto
        // the old view hierarchy.
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, every bound field is null; the callbacks above check getActivity, not the
        // views themselves.
        unbinder.unbind();
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onResume() {
        super.onResume();

        // After a delete, the reset UI is shown and nothing is fetched. Otherwise, with a
        // username, the scene ids are saved and the reload is posted 200 ms later on this thread's
        // looper.
        if (PreferencesManager.getInstance().isDeletePowerReset()) {
            resetPowerResetUi();
        } else if (!TextUtils.isEmpty(PreferencesManager.getInstance().getLastConnectedUsername())) {
            new PowerResetScenes(null)
                    .saveSceneIds(PreferencesManager.getInstance().getLastConnectedUsername());
            new Handler().postDelayed(() -> {
                refreshPowerReset();
            }, 200);
        }
    }

    /**
     * Greys out the power reset controls.
     */
    private void disableUi() {
        // Greys both mode rows, their labels and the color picker, and applies a grayscale filter
        // to the palette icon.
        retainStateContainer.setBackgroundColor(
                ContextCompat.getColor(getContext(), R.color.disabled_gray));
        startUpColorContainer.setBackgroundColor(
                ContextCompat.getColor(getContext(), R.color.disabled_gray));
        startupColorTv.setTextColor(
                ContextCompat.getColor(getActivity(), R.color.grey_25));
        retainLastStateTv.setTextColor(
                ContextCompat.getColor(getActivity(), R.color.grey_25));
        startupColorPickerContainer.setBackgroundColor(
                ContextCompat.getColor(getContext(), R.color.disabled_gray));
        ibColorPicker.setImageResource(R.drawable.color_palette);
        ibColorPicker.getDrawable()
                .mutate()
                .setColorFilter(UiUtils.grayscaleFilter());

        updateDeleteButton();
    }

    private void updateDeleteButton() {
        // The delete button looks disabled once a delete has been recorded, yet it still accepts
        // clicks.
        if (PreferencesManager.getInstance().isDeletePowerReset()) {
            deletePowerResetButton.setBackgroundColor(
                    ContextCompat.getColor(getContext(), R.color.disabled_gray));
        } else {
            deletePowerResetButton.setBackgroundColor(
                    ContextCompat.getColor(getContext(), android.R.color.transparent));
        }
    }

    /**
     * Restores the normal look of the power reset controls.
     */
    private void enableUi() {
        // Reverses disableUi; reloading the palette image replaces the grayscale-filtered drawable
        // with a fresh one.
        retainStateContainer.setBackgroundColor(
                ContextCompat.getColor(getContext(), android.R.color.transparent));
        startUpColorContainer.setBackgroundColor(
                ContextCompat.getColor(getContext(), android.R.color.transparent));
        startupColorTv.setTextColor(
                ContextCompat.getColor(getActivity(), R.color.mdtp_white));
        retainLastStateTv.setTextColor(
                ContextCompat.getColor(getActivity(), R.color.mdtp_white));
        startupColorPickerContainer.setBackgroundColor(
                ContextCompat.getColor(getContext(), android.R.color.transparent));
        ibColorPicker.setImageResource(R.drawable.color_palette);

        updateDeleteButton();
    }


    @OnClick(R.id.ib_color_picker)
    void pickColor() {
        // When the preset has xy, that point is converted to a color and back to xy for the
        // picker's marker, and the color goes into the arguments. Otherwise the ct is passed if
        // present, and with neither the picker opens with no starting value.
        LightState lightState = PreferencesManager
                .getInstance()
                .getPreset();
        ColorPickerFragment colorPickerFragment = new ColorPickerFragment();
        colorPickerFragment.setCallback(this);
        colorPickerFragment.setTargetFragment(this, 11);
        Bundle bundle = new Bundle();
        bundle.putString("Key_Unique_Id", "SettingsFrgment");
        List<Float> xy = lightState.getXy();
        if (xy != null) {
            float[] xyFloat = new float[]{xy.get(0), xy.get(1)};
            int color
                    = PHUtilities.colorFromXY(xyFloat, "LCT001");
            float[] pointXY = PHUtilities.calculateXY(color, "LCT001");
            colorPickerFragment.setColor(pointXY);
            bundle.putInt("Key_Current_Color_Value", color);
        } else if (lightState.getCt() != null) {
            colorPickerFragment.setCt(lightState.getCt());
        }
        colorPickerFragment.setArguments(bundle);
        colorPickerFragment.show(getFragmentManager(), "");
    }

    @Override
    public void onCtPicked(int color, int ct, String uniqueId, boolean isStopTrackingTouch) {
        // Only the end of a drag is stored and sent, so dragging in the picker sends one update.
        if (isStopTrackingTouch) {
            PreferencesManager.getInstance().savePresetCt(ct);
            saveLightState();
        }
    }

    @Override
    public void onColorPicked(int color, String uniqueId, boolean isStopTrackingTouch) {
        if (isStopTrackingTouch) {
            // The picked color is converted to an xy list with an empty model string before
            // storing it.
            List<Float> xy = UiUtils.toXyList(color, "");
            PreferencesManager.getInstance().savePresetXy(xy);
            saveLightState();
        }
    }

    @Override
    public void onColorAndCtChanged(int color, int ct, int brightness, String uniqueId,
            boolean isStopTrackingTouch) {
        if (isStopTrackingTouch) {
            // Ct and brightness are stored together, and the seekbar is moved to the new
            // brightness with its listener detached, so only the one saveLightState below sends
            // the update.
            PreferencesManager.getInstance().savePresetCtAndBrightness(ct, brightness);
            brightnessSeekbar.setOnSeekBarChangeListener(null);
            brightnessSeekbar.setProgress(brightness);
            brightnessSeekbar.setOnSeekBarChangeListener(seekBarListener);
            saveLightState();
        }
    }


}
