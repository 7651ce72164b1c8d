/*
 * Shows a list of schedules in a RecyclerView and lets the user enable or disable each one from
 * its row. The adapter keeps its own copy of the list. setSchedules replaces that copy in full,
 * and updateSchedule swaps in a single schedule matched by id. Each row shows the name, a
 * formatted time and the labels of its recurring days. Flipping a row's switch changes that
 * Schedule object in place and hands it to the ScheduleCallback, and the callback can later pass a
 * corrected copy back through updateSchedule.
 */
package philips.hue.schedules;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daimajia.swipe.SwipeLayout;
import com.philips.hue.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import philips.hue.model.Schedule;
import philips.hue.utils.TimeUtils;

/**
 * The adapter is declared without a holder type, so onBindViewHolder receives the base ViewHolder
 * and has to cast it.
 */
public class OtherAppSchedulesAdapter extends RecyclerView.Adapter {

  private final LayoutInflater inflater;
  private final Context context;
  /**
   * The list starts empty and is only changed in place, so getItemCount works before any data
   * arrives.
   */
  private List<Schedule> schedules;
  private ScheduleCallback listener;

  public OtherAppSchedulesAdapter(Context context, ScheduleCallback listener) {
    inflater = LayoutInflater.from(context);
    this.context = context;
    this.listener = listener;
    schedules = new ArrayList<>();
  }

  @Override public ScheduleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    final View view = inflater.inflate(R.layout.item_schedule, parent, false);
    return new ScheduleViewHolder(view);
  }

  /**
   * The elements are copied into the adapter's own list, so later changes to the caller's list do
   * not reach it; because the list is cleared first, a null argument leaves it empty when addAll
   * throws.
   */
  public void setSchedules(List<Schedule> data) {
    if (schedules != null) {
      schedules.clear();
      schedules.addAll(data);
      notifyDataSetChanged();
    }
  }

  /**
   * Every entry whose id equals the changed one is replaced at its own index, and any duplicates
   * are replaced too. For ids [a, b, c] and a changed b, index 1 is replaced and only row 1 is
   * redrawn; when no id matches, nothing changes.
   */
  public void updateSchedule(Schedule changedSchedule) {
    if (schedules != null) {
      for (int i = 0; i < schedules.size(); i++) {
        if (schedules.get(i).getId().equals(changedSchedule.getId())) {
          // Removing and then inserting at i keeps the size the same, so the loop index stays
          // valid.
          schedules.remove(i);
          schedules.add(i, changedSchedule);
          notifyItemChanged(i);
        }
      }
    }
  }

  /**
   * The holder always comes from onCreateViewHolder, so the cast holds.
   */
  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    ((ScheduleViewHolder) holder).bindSchedule(schedules.get(position));
  }

  @Override public int getItemCount() {
    return schedules.size();
  }

  /**
   * The class is an inner class rather than a static one, so rows can reach the adapter's context
   * and listener.
   */
  class ScheduleViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.tv_schedule_time) TextView tvScheduleTime;
    @BindView(R.id.tv_schedule_type) TextView tvScheduleType;
    @BindView(R.id.ll_schedule_name) LinearLayout llScheduleName;
    @BindView(R.id.switch_schedule_toggle) SwitchCompat switchScheduleToggle;
    @BindView(R.id.ll_schedule_days) LinearLayout llScheduleDays;
    @BindView(R.id.main_layout) LinearLayout mainLayout;
    @BindView(R.id.lyt_container) SwipeLayout lytContainer;

    ScheduleViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }

    /**
     * Renders a label for each recurring day of the schedule.
     *
     * @param schedule Schedule object that has a bitmask value for recurring days of the week
     * @param llDays Linear layout to add the day labels to
     */
    private void renderDays(Schedule schedule, LinearLayout llDays) {
      // A recycled row still holds the previous schedule's labels, so they are removed before new
      // ones are added.
      llDays.removeAllViews();
      int recurringDays = schedule.getRecurringDays();
      LinearLayout.LayoutParams textViewParams =
          new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.MATCH_PARENT);
      // The margins go on the days container itself: margin_2x on the left and margin_x at the
      // bottom.
      textViewParams.setMargins(
          context.getResources().getDimensionPixelOffset(R.dimen.margin_2x), 0, 0,
          context.getResources().getDimensionPixelOffset(R.dimen.margin_x));
      llDays.setLayoutParams(textViewParams);

      // Days are tested from Sunday to Saturday, so the labels keep week order; a mask with only
      // the Monday and Friday bits set gives "M" then "F". Sunday and Saturday both show "S", and
      // Tuesday and Thursday both show "T".
      List<String> days = new ArrayList<>();
      if ((recurringDays & Schedule.RecurringDays.RECURRING_SUNDAY.getValue()) > 0) {
        days.add("S");
      }
      if ((recurringDays & Schedule.RecurringDays.RECURRING_MONDAY.getValue()) > 0) {
        days.add("M");
      }
      if ((recurringDays & Schedule.RecurringDays.RECURRING_TUESDAY.getValue()) > 0) {
        days.add("T");
      }
      if ((recurringDays & Schedule.RecurringDays.RECURRING_WEDNESDAY.getValue()) > 0) {
        days.add("W");
      }
      if ((recurringDays & Schedule.RecurringDays.RECURRING_THURSDAY.getValue()) > 0) {
        days.add("T");
      }
      if ((recurringDays & Schedule.RecurringDays.RECURRING_FRIDAY.getValue()) > 0) {
        days.add("F");
      }
      if ((recurringDays & Schedule.RecurringDays.RECURRING_SATURDAY.getValue()) > 0) {
        days.add("S");
      }

      for (String day : days) {
        View dayLayout = View.inflate(context, R.layout.layout_day_schedule, null);
        TextView tvDay = dayLayout.findViewById(R.id.tv_name);
        tvDay.setText(day);
        llDays.addView(dayLayout);
      }

      // With no recurring days, an unlabeled day layout is added and the row is made INVISIBLE
      // rather than GONE, so it still takes the height of one label.
      if (recurringDays == 0) {
        View hiddenView = View.inflate(context, R.layout.layout_day_schedule, null);
        llDays.addView(hiddenView);
        llDays.setVisibility(View.INVISIBLE);
      } else {
        llDays.setVisibility(View.VISIBLE);
      }
    }

    void bindSchedule(Schedule schedule) {
      // Swiping is turned off for every row this adapter binds.
      lytContainer.setSwipeEnabled(false);

      tvScheduleType.setText(schedule.getDescription());
      tvScheduleType.setText(schedule.getName());
      // The placeholder text stays unless a time is found below.
      String time = context.getString(R.string.no_time_found);

      // A timer schedule shows getTimer() only when it also has a local time. Any other schedule
      // formats its trigger time in 12-hour form in the default locale, so 19:05 becomes "07:05
      // PM".
      if (schedule.isTimerSchedule()) {
        if (schedule.getLocaltime() != null) {
          time = schedule.getTimer();
        }
      } else {
        SimpleDateFormat outputFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        if (schedule.getTriggerTime() != null) {
          time = outputFormat.format(schedule.getTriggerTime());
        }
      }

      // The ± prefix is added after the time is chosen, so it also goes in front of the
      // placeholder, for example "±07:05 PM".
      if (schedule.isTimeRandom()) {
        time = "\u00B1" + time;
      }

      tvScheduleTime.setText(time);

      renderDays(schedule, llScheduleDays);

      // The old listener is removed first; otherwise setChecked on a recycled row would fire the
      // previous schedule's handler and send an update nobody asked for. For any status other than
      // ENABLED or DISABLED, the switch keeps whatever state it had.
      switchScheduleToggle.setOnCheckedChangeListener(null);
      if (schedule.getStatus() == Schedule.ScheduleStatus.ENABLED) {
        switchScheduleToggle.setChecked(true);
      } else if (schedule.getStatus() == Schedule.ScheduleStatus.DISABLED) {
        switchScheduleToggle.setChecked(false);
      }
      // The listener changes the same Schedule object the adapter list holds, so the row's data
      // already reflects the change before anything is sent.
      switchScheduleToggle.setOnCheckedChangeListener((compoundButton, isChecked) -> {
        if (isChecked) {
          schedule.setStatus(Schedule.ScheduleStatus.ENABLED);
        } else {
          schedule.setStatus(Schedule.ScheduleStatus.DISABLED);
        }

        // For a non-timer schedule, a trigger time already in the past is replaced with the value
        // TimeUtils.nextOccurrence returns for it before the schedule is passed on.
        if (!schedule.isTimerSchedule()) {
          Date triggerTime = schedule.getTriggerTime();
          Date now = Calendar.getInstance().getTime();
          if (triggerTime != null && triggerTime.before(now)) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(triggerTime);
            schedule.setTriggerTime(TimeUtils.nextOccurrence(calendar));
          }
        }

        // With no listener, the change stays only in the local object.
        if (listener != null) {
          listener.onScheduleReceived(schedule);
        }
      });
    }
  }
}
