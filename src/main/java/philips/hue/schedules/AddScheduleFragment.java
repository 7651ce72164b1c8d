/*
 * Builds or edits a timed light schedule for a group of lights and sends it to the bridge. The
 * activity intent drives the mode: a Schedule parcelable under "key_schedule_id" fills the form
 * and later turns the save into an update, and without it a new schedule is created. Time, day,
 * brightness and color callbacks write into shared fields, and buildSchedule turns those fields
 * plus the form into a Schedule with a group action command before saveSchedule sends it. Views
 * are bound in onCreateView, then onActivityCreated fills the form and calls setupDurationSpinner,
 * which starts the asynchronous group load that fills the group spinner.
 */
package philips.hue.schedules;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.philips.hue.R;
import com.philips.lighting.hue.sdk.utilities.PHUtilities;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.logging.Logger;
import philips.hue.api.HueClient;
import philips.hue.api.ApiCallback;
import philips.hue.api2.ScheduleManager;
import philips.hue.BaseFragment;
import philips.hue.colorpicker.ColorPickerView;
import philips.hue.data.PreferencesManager;
import philips.hue.dialogs.ThemedInfoDialog;
import philips.hue.model.ApiCommand;
import philips.hue.model.Group;
import philips.hue.model.LightAction;
import philips.hue.model.LightState;
import philips.hue.model.Schedule;
import philips.hue.response.HueParameterResponse;
import philips.hue.utils.GroupUtils;
import philips.hue.utils.TimeUtils;
import philips.hue.utils.UiUtils;
import philips.hue.ValueChangeListener;

/**
 * Acts as the brightness seekbar listener, the time picker callback and the color picker's
 * ValueChangeListener, so user input reaches the fields below directly rather than being read back
 * from the views at save time.
 */
public class AddScheduleFragment extends BaseFragment implements SeekBar.OnSeekBarChangeListener, TimePickerDialog.OnTimeSetListener, ValueChangeListener {
    @BindView(R.id.switch_light)
    SwitchCompat switchLight;
    @BindView(R.id.brightness_seekbar)
    AppCompatSeekBar mBrightnessSeekbar;
    @BindView(R.id.ll_brightness_control)
    View mBrightnessControlView;
    @BindView(R.id.color_picker)
    ColorPickerView mColorPicker;
    @BindView(R.id.tv_time)
    TextView mTimeTv;
    @BindView(R.id.tv_amorpm)
    TextView mTvTimeAm;
    @BindView(R.id.tb_sunday)
    ToggleButton mSunday;
    @BindView(R.id.tb_monday)
    ToggleButton mMonday;
    @BindView(R.id.tb_tuesday)
    ToggleButton mTuesday;
    @BindView(R.id.tb_wed)
    ToggleButton mWednesday;
    @BindView(R.id.tb_thurs)
    ToggleButton mThursday;
    @BindView(R.id.tb_fri)
    ToggleButton mFriday;
    @BindView(R.id.tb_sat)
    ToggleButton mSaturday;
    @BindView(R.id.spinner_duration)
    AppCompatSpinner mDurationSpinner;
    @BindView(R.id.cb_repeat)
    AppCompatCheckBox mCbRepeat;
    @BindView(R.id.ll_days)
    LinearLayout mLlDays;
    @BindView(R.id.et_schedule_name)
    EditText mScheduleNameEt;
    @BindView(R.id.et_schedule_description)
    EditText mEtScheduleDescription;
    @BindView(R.id.spinner_schedule_group)
    AppCompatSpinner mScheduleGroupSpinner;

    /**
     * Non-null only when editing. It is read from the intent in onActivityCreated, and
     * buildSchedule changes this same object in place, so its id and any fields the form does not
     * touch are kept.
     */
    private Schedule schedule;
    private Unbinder unbinder;
    /**
     * Time that gets saved. setTimeFromDate moves it to the next day if it is already past, and
     * buildSchedule may move it forward again for one-off schedules.
     */
    private Date selectedTime;
    /**
     * Last brightness from the seekbar, or from a loaded schedule. While null, buildSchedule uses
     * the group's average brightness.
     */
    private Integer brightness;
    /**
     * Color temperature and xy are kept mutually exclusive: each color callback sets one and
     * clears the other, and buildSchedule sends only the one that is set.
     */
    private Integer colorTemperature;
    private List<Float> xy;
    /**
     * Unshifted time used only to seed the time picker. Unlike selectedTime, it is not moved to
     * the next day.
     */
    private Date triggerTime;
    /**
     * Checked day toggles. Each one carries a RecurringDays tag set in onClick(ToggleButton)
     * before it is added here, and buildSchedule ORs those tags into the day mask.
     */
    private List<View> selectedDayButtons = new ArrayList<>();

    /**
     * Called only when a check state changes, so a button is normally added once. A repeat would
     * be harmless because the day mask is built with OR.
     */
    private void toggleDayButton(ToggleButton triggeredButton) {
        if (triggeredButton.isChecked()) {
            selectedDayButtons.add(triggeredButton);
        } else {
            selectedDayButtons.remove(triggeredButton);
        }
    }

    /**
     * Validates the time and day choice, assembles the light state and command, and hands off to
     * saveSchedule. On a validation failure it returns after showing a snackbar, but the schedule
     * object may already have been changed.
     */
    private void buildSchedule(String name, Group group) {
        Schedule scheduleOnSave;
        if (schedule != null) {
            scheduleOnSave = schedule;
            scheduleOnSave.setName(name);
        } else {
            scheduleOnSave = new Schedule(name);
        }

        scheduleOnSave.setDescription(mEtScheduleDescription.getText().toString());

        LightState lightState;
        // Reuses the loaded light state so fields the form never sets keep their saved values.
        if (schedule != null) {
            if (schedule.getLightState() != null) {
                lightState = schedule.getLightState();
            } else {
                lightState = new LightState();
            }
        } else {
            lightState = new LightState();
        }

        // Position 0 is the "select transition time" placeholder
        if (mDurationSpinner.getSelectedItemPosition() != 0) {
            // Spinner item n holds the text n-1, so position 6 parses to 5 minutes, which becomes
            // 5 * 60 * 10 = 3000 deciseconds.
            int duration = Integer.parseInt(mDurationSpinner.getSelectedItem().toString());
            if (duration >= 0) {
                // minutes to deciseconds
                lightState.setTransitiontime(duration * 60 * 10);
            }
        } else {
            // Choosing the placeholder clears any transition time carried over from a loaded
            // state.
            lightState.setTransitiontime(null);
        }

        // Clears any colormode carried over from the loaded state.
        lightState.setColormode(null);
        lightState.setOn(switchLight.isChecked());
        // Color and brightness are written only when the light is to be on. When it is off, values
        // already in a reused light state stay as they were.
        if (switchLight.isChecked()) {
            if (xy != null) {
                lightState.setXy(xy);
                lightState.setCt(null);
            }

            // If both color values were set, this branch runs second, so color temperature would
            // win.
            if (colorTemperature != null) {
                lightState.setCt(colorTemperature);
                lightState.setXy(null);
            }

            // Without a seekbar value, falls back to the group's current average brightness.
            if (brightness != null)
                lightState.setBrightness(brightness);
            else
                lightState.setBrightness(group.getAverageBrightness());
        }

        // The command addresses the chosen group's action with the connected username, so the
        // schedule applies the light state to the whole group.
        scheduleOnSave.setCommand(ApiCommand.getGroupActionCommand(group.getIdentifier(), lightState, PreferencesManager.getInstance().getLastConnectedUsername()));

        // Bit mask of repeat days: each checked button's tag value is ORed in. It stays 0 if
        // repeat is unchecked, even when day buttons remain checked.
        int recurringDays = 0;
        if (mCbRepeat.isChecked()) {
            for (View dayButton : selectedDayButtons) {
                Schedule.RecurringDays recurringDay = (Schedule.RecurringDays) dayButton.getTag();
                recurringDays |= recurringDay.getValue();
            }
        }

        if (selectedTime != null) {
            // A one-off time already in the past is moved to its next occurrence through
            // TimeUtils, so it is not saved for a moment that has gone.
            if (recurringDays == 0 && selectedTime.before(Calendar.getInstance().getTime())) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(selectedTime);

                selectedTime = TimeUtils.nextOccurrence(calendar);
            }

            scheduleOnSave.setTriggerTime(selectedTime);

            // Repeat checked with no day selected is rejected, and nothing is saved.
            if (mCbRepeat.isChecked()) {
                if (recurringDays == 0) {
                    Snackbar.make(mCbRepeat, getString(R.string.please_select_day), Snackbar.LENGTH_SHORT).show();
                    return;
                }

                scheduleOnSave.setRecurringDays(recurringDays);
            }

            // Every save enables the schedule, including an edit of a previously disabled one.
            scheduleOnSave.setStatus(Schedule.ScheduleStatus.ENABLED);
            saveSchedule(scheduleOnSave, group);
        } else {
            // Shown when no time was ever set. onActivityCreated always sets one, so this mainly
            // guards later changes.
            Snackbar.make(mEtScheduleDescription, R.string.no_time_set_for_schedule, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Stores the time for saving and shows it in 12-hour form. Example: picking 07:00 when it is
     * 09:00 stores tomorrow at 07:00, while the label shows "07:00" and the AM marker from the
     * original date.
     */
    private void setTimeFromDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        if (System.currentTimeMillis() > calendar.getTimeInMillis()) {
            Logger.info("Adding a day to user time");
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        selectedTime = calendar.getTime();
        Logger.info("Setting Time");

        SimpleDateFormat sdfTime = new SimpleDateFormat("hh:mm", Locale.getDefault());
        SimpleDateFormat sdfAmPm = new SimpleDateFormat("a", Locale.getDefault());

        String time = sdfTime.format(date);
        String amPm = sdfAmPm.format(date);

        mTimeTv.setText(time);
        mTvTimeAm.setText(amPm);
    }

    /**
     * Fills the form from a loaded schedule. updateRecurringDayButtons reads the schedule field
     * rather than this parameter, so the field must be set first, as onActivityCreated does.
     */
    private void populateFromSchedule(Schedule schedule) {
        triggerTime = schedule.getTriggerTime();
        LightState lightState = schedule.getLightState();

        mScheduleNameEt.setText(schedule.getName());
        mEtScheduleDescription.setText(schedule.getDescription());
        // Checking day buttons here fires their OnCheckedChanged handler, which tags them and adds
        // them to selectedDayButtons, so the saved days count on resave.
        updateRecurringDayButtons();

        setTimeFromDate(schedule.getTriggerTime());

        if (lightState != null) {
            if (lightState.getOn() != null) {
                switchLight.setChecked(lightState.getOn());
            }

            if (lightState.getTransitiontime() != null) {
                int transitionTime = lightState.getTransitiontime();
                // Reverses the minutes-to-deciseconds step: 3000 / 600 = 5, so position 6 ("5") is
                // selected. Integer division drops partial minutes. The adapter is not set yet at
                // this point, so setupDurationSpinner applies the same selection again.
                int durationIndex = transitionTime / 600;
                mDurationSpinner.setSelection(durationIndex + 1);
            }

            if (lightState.getBrightness() != null) {
                // setProgress also fires onProgressChanged. Assigning brightness directly keeps it
                // set even if the seekbar does not report the change.
                mBrightnessSeekbar.setProgress(lightState.getBrightness());
                brightness = lightState.getBrightness();
            }

            // Color temperature takes priority over xy when a loaded state has both.
            if (lightState.getCt() != null) {
                mColorPicker.setCt(lightState.getCt());
            } else if (lightState.getXy() != null) {
                float x = lightState.getXy().get(0);
                float y = lightState.getXy().get(1);
                float[] xy = new float[]{x, y};
                mColorPicker.setColor(xy);
            }
        } else {
            Logger.error("Lightstate is null on schedule %s", schedule.getName());
        }
    }

    /**
     * Fills the group spinner and reacts to the choice. Both overrides show the group's name
     * instead of the adapter's default text, and the closed view uses white text.
     */
    private void populateGroupSpinner(List<Group> groups) {

        ArrayAdapter<Group> spinnerAdapter = new ArrayAdapter<Group>(getActivity(), android.R.layout.simple_spinner_dropdown_item, groups) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = view.findViewById(android.R.id.text1);
                textView.setText(getItem(position).getName());
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = view.findViewById(android.R.id.text1);
                textView.setTextColor(Color.WHITE);
                textView.setText(getItem(position).getName());
                return view;
            }
        };

        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mScheduleGroupSpinner.setAdapter(spinnerAdapter);
        mScheduleGroupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The placeholder added in loadGroups has identifier "-1" and sits at position 0.
                Group selectedGroup = (Group) parent.getAdapter().getItem(position);

                // "-1" marks the placeholder entry
                if (selectedGroup.getIdentifier().equals("-1"))
                    return;

                LightAction action = selectedGroup.getAction();
                // Only a new schedule is prefilled from the group's current action. When editing,
                // the loaded schedule's values are kept. setProgress also updates brightness
                // through onProgressChanged.
                if (action != null && schedule == null) {
                    mBrightnessSeekbar.setProgress(selectedGroup.getAverageBrightness());
                    if (action.getXy() != null) {
                        float x = action.getXy().get(0);
                        float y = action.getXy().get(1);
                        float[] xy = new float[]{x, y};
                        mColorPicker.setColor(xy);
                    }

                    if (switchLight.isChecked()) {
                        mColorPicker.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Preselects the group whose identifier matches the intent extra, ignoring case. With an
        // empty extra or no match, the spinner stays on the placeholder.
        if (getActivity().getIntent() != null) {
            String groupId = getActivity().getIntent().getStringExtra("key_group_identifier");
            for (Group group : groups) {
                if (!TextUtils.isEmpty(groupId) && group.getIdentifier().equalsIgnoreCase(groupId)) {
                    mScheduleGroupSpinner.setSelection(spinnerAdapter.getPosition(group));
                }
            }
        } else {
            mScheduleGroupSpinner.setSelection(0);
        }
    }

    /**
     * Loads groups, fetches all lights and attaches them to each group, then puts a "-1"
     * placeholder first before switching to the main thread. Results are dropped if the fragment
     * has lost its activity, and the loading dialog is dismissed when the stream completes or
     * fails.
     */
    private void loadGroups() {
        String whitelistId = PreferencesManager.getInstance().getLastConnectedUsername();
        showLoadingDialog(getString(R.string.fetching_groups));

        GroupUtils
                .loadGroups()
                .flatMap(groups ->
                        HueClient
                                .getInstance()
                                .getApi()
                                .getLights(whitelistId)
                                .map(lights -> {
                                    for (Group group : groups) {
                                        group.refreshLightObjects(lights);
                                    }

                                    return groups;
                                })
                )
                .map(groups -> {
                    Group defaultGroup = new Group();
                    defaultGroup.setIdentifier("-1");
                    defaultGroup.setName(getString(R.string.select_s_group));
                    // The placeholder must be at index 0 because onDoneClicked rejects position 0
                    // and the group listener skips "-1".
                    groups.add(0, defaultGroup);
                    return groups;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .filter(groups -> getActivity() != null)
                .doOnTerminate(AddScheduleFragment.this::dismissLoadingDialog)
                .subscribe(groups -> populateGroupSpinner(groups), Logger::error);
    }

    /**
     * A temperature change with brightness. The seekbar is moved to the picker's percentage, which
     * updates brightness through onProgressChanged.
     */
    @Override
    public void onColorChanged(int color, int ct, int percentageBrightness, boolean fromUser) {
        colorTemperature = ct;
        xy = null;
        mBrightnessSeekbar.setProgress(percentageBrightness);
    }

    @Override
    public void onCtPicked(int color, int ct, boolean fromUser) {
        colorTemperature = ct;
        xy = null;
    }

    /**
     * Converts the picked RGB color to an xy pair with the SDK's PHUtilities.calculateXY for the
     * given model string, and drops any color temperature.
     */
    @Override
    public void onColorPicked(int color, boolean applyValue) {
        float[] xyFloat = PHUtilities.calculateXY(color, "LCT001");
        xy = new ArrayList<>();
        xy.add(xyFloat[0]);
        xy.add(xyFloat[1]);
        colorTemperature = null;
    }

    /**
     * Builds today's date at the chosen hour, minute and second. setTimeFromDate may push the
     * saved time to tomorrow, while triggerTime keeps the unshifted value for reopening the
     * picker.
     */
    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        Logger.info("OnTimeSet %d, %d, %d", hourOfDay, minute, second);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        Logger.info("OnTimeSet: %s", calendar.getTime().toString());
        setTimeFromDate(calendar.getTime());
        triggerTime = calendar.getTime();
    }

    /**
     * Create or update is chosen by the same intent extra that set the schedule field. Both paths
     * dismiss the loading dialog and finish the activity only on success, and they skip UI work
     * once the fragment has no activity.
     */
    public void saveSchedule(Schedule schedule, Group savedGroup) {
        String apiKey = PreferencesManager.getInstance().getLastConnectedUsername();
        showLoadingDialog(getString(R.string.saving));

        if (getActivity().getIntent().getParcelableExtra("key_schedule_id") == null) {
            ScheduleManager.createSchedule(apiKey, schedule, savedGroup, new ApiCallback() {
                @Override
                public void onError(Throwable throwable) {
                    Logger.error(throwable, "Error creating schedule");

                    if (getActivity() != null) {
                        dismissLoadingDialog();
                        Toast.makeText(getActivity(), R.string.error_creating_schedule, Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onSuccess(List<HueParameterResponse> responses) {
                    if (getActivity() == null) return;

                    dismissLoadingDialog();
                    // Only the first response entry is checked for an error.
                    if (responses == null || responses.get(0).getError() != null) {
                        Logger.error("Error creating schedule %s", responses);
                        Toast.makeText(getActivity(), R.string.error_creating_schedule, Toast.LENGTH_LONG).show();
                    } else {
                        Logger.info("Schedule Created with name : %s", schedule.getName());
                        Toast.makeText(getActivity(), R.string.schedule_create_success, Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }
                }
            });
        } else {
            // Carries the loaded schedule's id so the update addresses the existing bridge
            // schedule.
            schedule.setId(this.schedule.getId());
            ScheduleManager
                    .saveSchedule(apiKey, schedule, savedGroup)
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter(hueParameterResponses -> getActivity() != null)
                    .subscribe(hueParameterResponses -> {
                        dismissLoadingDialog();

                        // A null response list dismisses the dialog without any toast.
                        if (hueParameterResponses != null) {
                            if (hueParameterResponses.get(0).getError() == null) {
                                Logger.info("Schedule Updated with name : %s", schedule.getName());
                                Toast.makeText(getActivity(), R.string.schedule_update_success, Toast.LENGTH_SHORT).show();
                                getActivity().finish();
                            } else {
                                Logger.error("Error Updating schedule %s", hueParameterResponses);
                                // Error type 704 gets the schedule-expired message, and any other
                                // error type gets the generic update failure.
                                if(hueParameterResponses.get(0).getError().getAsJsonObject().get("type").getAsInt() == 704) {
                                    Toast.makeText(getActivity(), R.string.schedule_expired, Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(getActivity(), R.string.error_updating_schedule, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }, throwable -> {
                        Logger.error(throwable, "Error updating schedule");
                        if (getActivity() != null) {
                            dismissLoadingDialog();
                            Toast.makeText(getActivity(), R.string.error_updating_schedule, Toast.LENGTH_LONG).show();
                        }
                    });
        }
    }

    /**
     * Tints both spinners white, fills the duration spinner, reapplies a loaded transition time
     * and starts the group load. It needs the views bound, so it runs from onActivityCreated.
     */
    public void setupDurationSpinner() {
        mDurationSpinner.getBackground().setColorFilter(
                ContextCompat.getColor(getActivity(), R.color.mdtp_white),
                PorterDuff.Mode.SRC_ATOP);
        mScheduleGroupSpinner.getBackground().setColorFilter(
                ContextCompat.getColor(getActivity(), R.color.mdtp_white),
                PorterDuff.Mode.SRC_ATOP);

        List<String> list = new ArrayList<>();
        list.add(getString(R.string.select_transition_time));

        // Position 0 is the placeholder and positions 1 to 61 hold 0 to 60 minutes, which the
        // index arithmetic in buildSchedule and populateFromSchedule relies on.
        for (int i = 0; i <= 60; i++) {
            list.add(i + "");
        }

        ArrayAdapter dataAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item, list) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = view.findViewById(android.R.id.text1);
                // Minute entries get a "minutes" suffix and the placeholder is shown as it is.
                // getView does the same with white text.
                if (position != 0) {
                    textView.setText(getItem(position) + " " + getString(R.string.minutes));
                } else {
                    textView.setText(getItem(position)+"");
                }
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = view.findViewById(android.R.id.text1);
                textView.setTextColor(Color.WHITE);
                if (position != 0) {
                    textView.setText(getItem(position) + " " + getString(R.string.minutes));
                } else {
                    textView.setText(getItem(position)+"");
                }
                return view;
            }
        };


        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mDurationSpinner.setAdapter(dataAdapter);

        if (schedule != null && schedule.getLightState() != null && schedule.getLightState().getTransitiontime() != null) {
            int transitionTime = schedule.getLightState().getTransitiontime();
            int durationIndex = transitionTime / 600;
            mDurationSpinner.setSelection(durationIndex + 1);
        }

        loadGroups();
    }

    /**
     * Validates in order: a real group must be chosen, then the name, then the group's lights. A
     * group with no lights asks for confirmation before building.
     */
    public void onDoneClicked() {
        if (mScheduleGroupSpinner.getSelectedItemPosition() == 0) {
            Snackbar.make(mScheduleGroupSpinner, R.string.select_group, Snackbar.LENGTH_SHORT).show();
        } else {
            String scheduleName;
            // An empty name defaults to "My Schedule", and a name longer than 30 characters is
            // rejected.
            if (TextUtils.isEmpty(mScheduleNameEt.getText().toString())) {
                scheduleName = "My Schedule";
            } else if (mScheduleNameEt.getText().length() > 30) {
                Snackbar.make(mDurationSpinner, R.string.schedule_name_limit, Snackbar.LENGTH_LONG).show();
                return;
            } else {
                scheduleName = mScheduleNameEt.getText().toString();
            }

            Group group = (Group) mScheduleGroupSpinner.getSelectedItem();
            // A null or empty light list triggers the empty-room warning dialog.
            if (group.getLights() != null && !group.getLights().isEmpty()) {
                buildSchedule(scheduleName, group);
            } else {
                String title = getString(R.string.empty_room);
                String message = String.format(getString(R.string.no_effect_schedule_warning), group.getName());
                String positiveString = getString(R.string.proceed);
                String negativeString = getString(R.string.cancel);

                // The lambda needs an effectively final copy of the name.
                final String finalScheduleName = scheduleName;
                ThemedInfoDialog dialog = ThemedInfoDialog.newInstance(title, message, positiveString, negativeString, true);
                dialog.setPositiveButtonListener(v -> {
                    buildSchedule(finalScheduleName, group);
                });
                dialog.setNegativeButtonListener(v -> dialog.dismiss());
                dialog.show(getChildFragmentManager(), "");
            }
        }
    }

    /**
     * Reflects the loaded schedule's day mask on the toggles by testing each day's bit. It only
     * checks buttons and never unchecks them, and it needs the schedule field to be non-null.
     */
    public void updateRecurringDayButtons() {
        int reoccuringDays = schedule.getRecurringDays();

        int sunday = Schedule.RecurringDays.RECURRING_SUNDAY.getValue() & reoccuringDays;
        if (sunday > 0) {
            mSunday.setChecked(true);
        }

        int monday = Schedule.RecurringDays.RECURRING_MONDAY.getValue() & reoccuringDays;
        if (monday > 0) {
            mMonday.setChecked(true);
        }

        int tuesday = Schedule.RecurringDays.RECURRING_TUESDAY.getValue() & reoccuringDays;
        if (tuesday > 0) {
            mTuesday.setChecked(true);
        }

        int wednesday = Schedule.RecurringDays.RECURRING_WEDNESDAY.getValue() & reoccuringDays;
        if (wednesday > 0) {
            mWednesday.setChecked(true);
        }

        int thursday = Schedule.RecurringDays.RECURRING_THURSDAY.getValue() & reoccuringDays;
        if (thursday > 0) {
            mThursday.setChecked(true);
        }

        int friday = Schedule.RecurringDays.RECURRING_FRIDAY.getValue() & reoccuringDays;
        if (friday > 0) {
            mFriday.setChecked(true);
        }

        int saturday = Schedule.RecurringDays.RECURRING_SATURDAY.getValue() & reoccuringDays;
        if (saturday > 0) {
            mSaturday.setChecked(true);
        }

        // Any set bit turns repeat on, and its listener then shows the day row.
        if (reoccuringDays == 0) {
            mCbRepeat.setChecked(false);
        } else {
            mCbRepeat.setChecked(true);
        }
    }

    /**
     * Reads the optional schedule before anything else so that populateFromSchedule and
     * setupDurationSpinner see it. A new schedule starts at the current time.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        schedule = getActivity().getIntent().getParcelableExtra("key_schedule_id");
        if (schedule != null) {
            populateFromSchedule(schedule);
        } else {
            setTimeFromDate(new Date());
        }

        setupDurationSpinner();
    }

    /**
     * Opens the picker at the last chosen or loaded time, or at the current time, in 12-hour mode.
     */
    @OnClick(R.id.ll_time)
    public void onClick() {
        Calendar now = Calendar.getInstance();
        if (triggerTime != null) {
            now.setTime(triggerTime);
        }

        TimePickerDialog tpd = TimePickerDialog.newInstance(this, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), false);
        tpd.setThemeDark(false);
        tpd.setAccentColor(ContextCompat.getColor(getActivity(), R.color.mdtp_accent_color));
        tpd.show(getActivity().getFragmentManager(), "timepickerdialog");
    }

    /**
     * Tags each toggle with its day before toggleDayButton records it, because buildSchedule reads
     * these tags to build the mask.
     */
    @OnCheckedChanged({R.id.tb_fri, R.id.tb_monday, R.id.tb_sat, R.id.tb_sunday, R.id.tb_thurs, R.id.tb_tuesday, R.id.tb_wed})
    public void onClick(ToggleButton toggledView) {
        switch (toggledView.getId()) {
            case R.id.tb_fri:
                toggledView.setTag(Schedule.RecurringDays.RECURRING_FRIDAY);
                break;
            case R.id.tb_monday:
                toggledView.setTag(Schedule.RecurringDays.RECURRING_MONDAY);
                break;
            case R.id.tb_sat:
                toggledView.setTag(Schedule.RecurringDays.RECURRING_SATURDAY);
                break;
            case R.id.tb_sunday:
                toggledView.setTag(Schedule.RecurringDays.RECURRING_SUNDAY);
                break;
            case R.id.tb_thurs:
                toggledView.setTag(Schedule.RecurringDays.RECURRING_THURSDAY);
                break;
            case R.id.tb_tuesday:
                toggledView.setTag(Schedule.RecurringDays.RECURRING_TUESDAY);
                break;
            case R.id.tb_wed:
                toggledView.setTag(Schedule.RecurringDays.RECURRING_WEDNESDAY);
                break;
        }

        toggleDayButton(toggledView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Calls TimeUtils.syncTimeToBridge once when the fragment is created, before any view
        // exists.
        TimeUtils.syncTimeToBridge();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_schedule, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Hides the day row when repeat is unchecked and clears a loaded schedule's recurring
        // days. Unsaved day selections are ignored anyway, since buildSchedule reads the day
        // buttons only when repeat is checked.
        mCbRepeat.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isChecked()) {
                mLlDays.setVisibility(View.VISIBLE);
            } else {
                mLlDays.setVisibility(View.GONE);

                if (schedule != null && schedule.getTriggerTime() != null) {
                    schedule.setRecurringDays(0);
                }
            }
        });


        // Brightness and color controls are shown only while the light is set to turn on, matching
        // buildSchedule, which writes them only in that case.
        switchLight.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!isChecked) {
                mBrightnessControlView.setVisibility(View.GONE);
                mColorPicker.setVisibility(View.GONE);
            } else {
                mBrightnessControlView.setVisibility(View.VISIBLE);
                mColorPicker.setVisibility(View.VISIBLE);
            }
        });

        mBrightnessSeekbar.setOnSeekBarChangeListener(this);
        mColorPicker.setOnColorSelected(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Releases the ButterKnife bindings made in onCreateView.
        unbinder.unbind();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // The done item hides the keyboard before running validation and saving.
        if (item.getItemId() == R.id.done) {
            UiUtils.hideKeyboard(getActivity(), getView());
            onDoneClicked();
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Tracks every progress change, including programmatic ones, so prefilled values count as
     * chosen brightness.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        brightness = progress;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        brightness = seekBar.getProgress();
    }
}
