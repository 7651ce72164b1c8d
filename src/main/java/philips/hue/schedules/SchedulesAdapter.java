/*
 * Feeds a RecyclerView with schedule rows held in one mutable list, sorted by name once when the
 * adapter is built and then changed by insert, add, update and remove calls that each fire a
 * matching notify. Each ViewHolder shows name, trigger time, repeat-day letters and an enable
 * switch, and sends edits outward: the delete text calls the DeleteListener with the row position,
 * a switch change updates status and trigger time and hands the schedule to the ScheduleCallback,
 * and tapping the name opens AddScheduleActivity. A map from schedule id to swiped-open state,
 * shared by the swipe listener and bind, lets recycled rows come back open or closed as the user
 * left them.
 */
package philips.hue.schedules;

import android.content.Context;
import android.content.Intent;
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
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import philips.hue.model.Schedule;
import philips.hue.utils.TimeUtils;

class SchedulesAdapter extends RecyclerView.Adapter {
  /**
   * This is the very list passed to the constructor, sorted in place and then mutated directly;
   * getSchedules returns it, so callers see every change.
   */
  private List<Schedule> schedules;
  private DeleteListener deleteListener;
  /**
   * Maps a schedule id to whether its row was last swiped open. The swipe listener writes entries,
   * and removal or reinsertion of that schedule drops them.
   */
  private Map<String, Boolean> openStates;
  private Context context;
  /**
   * Receives a schedule after its switch is toggled; when null, toggles change only the local
   * schedule object.
   */
  ScheduleCallback listener;

  public interface DeleteListener {
    void onDelete(int pos);
  }

  SchedulesAdapter(List<Schedule> schedules, Context context) {
    this.schedules = schedules;
    // Sorts the caller's list itself, case-insensitively by name, and a null name would throw
    // here. Later addSchedule calls append without sorting again.
    Collections.sort(this.schedules, (schedule1, schedule2) -> schedule1.getName().compareToIgnoreCase(schedule2.getName()));
    openStates = new HashMap<>();
    this.context = context;
  }

  /**
   * Rebuilds the repeat-day row with one letter view per bit set in the recurring-days mask, in
   * Sunday-to-Saturday order. For example, a mask with the Monday and Friday bits gives M then F.
   * Sunday and Saturday both show S, and Tuesday and Thursday both show T.
   */
  private void renderDays(Schedule schedule, LinearLayout scheduleRepeatsLayout, ViewGroup parent) {
    // Cleared first because a recycled row still holds the letters of the schedule it showed
    // before.
    scheduleRepeatsLayout.removeAllViews();
    int recurringDays = schedule.getRecurringDays();

    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.MATCH_PARENT);
    layoutParams.setMargins(context.getResources().getDimensionPixelOffset(R.dimen
            .margin_2x), 0, 0,
        context.getResources().getDimensionPixelOffset(R.dimen.margin_x));
    scheduleRepeatsLayout.setLayoutParams(layoutParams);

    List<String> list = new ArrayList<>();
    if ((Schedule.RecurringDays.RECURRING_SUNDAY.getValue() & recurringDays) > 0) {
      list.add("S");
    }
    if ((Schedule.RecurringDays.RECURRING_MONDAY.getValue() & recurringDays) > 0) {
      list.add("M");
    }
    if ((Schedule.RecurringDays.RECURRING_TUESDAY.getValue() & recurringDays) > 0) {
      list.add("T");
    }
    if ((Schedule.RecurringDays.RECURRING_WEDNESDAY.getValue() & recurringDays) > 0) {
      list.add("W");
    }
    if ((Schedule.RecurringDays.RECURRING_THURSDAY.getValue() & recurringDays) > 0) {
      list.add("T");
    }
    if ((Schedule.RecurringDays.RECURRING_FRIDAY.getValue() & recurringDays) > 0) {
      list.add("F");
    }
    if ((Schedule.RecurringDays.RECURRING_SATURDAY.getValue() & recurringDays) > 0) {
      list.add("S");
    }
    for (String title : list) {
      // bind passes a null parent, so inflate returns the new unattached day view, which is then
      // added to the row below.
      View daySchedule = View.inflate(context, R.layout.layout_day_schedule, parent);
      TextView titleTv = daySchedule.findViewById(R.id.tv_name);
      titleTv.setText(title);
      scheduleRepeatsLayout.addView(daySchedule);
    }
    if (recurringDays == 0) {
      // Placeholder keeps the row height when the schedule does not repeat
      View daySchedule = View.inflate(context, R.layout.layout_day_schedule, parent);
      scheduleRepeatsLayout.addView(daySchedule);
      scheduleRepeatsLayout.setVisibility(View.INVISIBLE);
    } else {
      scheduleRepeatsLayout.setVisibility(View.VISIBLE);
    }
  }

  public List<Schedule> getSchedules() {
    return schedules;
  }

  /**
   * Returns null instead of throwing when the list is null or position is at or past its end; a
   * negative position is not checked.
   */
  Schedule getSchedule(int position) {
    if (schedules != null && schedules.size() > position) {
      return schedules.get(position);
    }
    return null;
  }

  public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_schedule, parent, false);
    return new ViewHolder(itemView);
  }

  /**
   * Reinserts a schedule at a position, which the fragment uses to undo a failed delete. Dropping
   * its stale open state makes the reinserted row bind closed.
   */
  public void insertSchedule(int position, Schedule data) {
    schedules.add(position, data);
    if (openStates.containsKey(data.getId())) {
      openStates.remove(data.getId());
    }
    notifyItemInserted(position);
  }

  /**
   * Appends without re-sorting and redraws all rows, so newly polled schedules appear at the end
   * of the list.
   */
  public void addSchedule(Schedule data) {
    schedules.add(data);
    notifyDataSetChanged();
  }

  public void bindViewHolder(ViewHolder holder, int position) {
    holder.bind(schedules.get(position));
  }

  public void setDeleteListener(DeleteListener deleteListener) {
    this.deleteListener = deleteListener;
  }

  public void setListener(ScheduleCallback listener) {
    this.listener = listener;
  }

  /**
   * Clears the removed schedule's open state before removing it, then notifies only this position
   * so just that row is taken out.
   */
  public void removeAt(int position) {
    if (openStates.containsKey(schedules.get(position).getId())) {
      openStates.remove(schedules.get(position).getId());
    }
    schedules.remove(position);
    notifyItemRemoved(position);
  }

  /**
   * Replaces entries by id at the same index, keeping list order, and refreshes that row. A
   * schedule whose id is not in the list changes nothing, and the loop keeps scanning after a
   * match.
   */
  public void updateSchedule(Schedule schedule) {
    if (schedules != null) {
      for (int i = 0; i < schedules.size(); i++) {
        if (schedules.get(i).getId().equals(schedule.getId())) {
          schedules.remove(i);
          schedules.add(i, schedule);
          notifyItemChanged(i);
        }
      }
    }
  }

  /**
   * Removes only the first entry with the same id, going through removeAt so its open state is
   * cleared too; with no match the list is unchanged.
   */
  public void removeSchedule(Schedule schedule) {
    for (int i = 0; i < schedules.size(); i++) {
      if (schedule.getId().equals(schedules.get(i).getId())) {
        removeAt(i);
        break;
      }
    }
  }

  @Override
  public int getItemCount() {
    return schedules.size();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindViewHolder((ViewHolder) holder, position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return inflateViewHolder(parent, viewType);
  }

  /**
   * Holds one schedule row's views. The schedule field is set in bind and read by the swipe
   * listener, so open-state writes go to the schedule last bound to this row.
   */
  class ViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.tv_schedule_time) TextView tvScheduleTime;
    @BindView(R.id.tv_schedule_type) TextView tvScheduleType;
    @BindView(R.id.main_layout) LinearLayout mainLayout;
    @BindView(R.id.switch_schedule_toggle) SwitchCompat switchToggleSchedule;
    @BindView(R.id.ll_schedule_days) LinearLayout scheduleDaysLL;
    @BindView(R.id.ll_schedule_name) LinearLayout scheduleNameLL;
    @BindView(R.id.lyt_container) SwipeLayout swipeLayout;
    @BindView(R.id.txt_delete) TextView txtDelete;
    @BindView(R.id.txt_undo) TextView txtUndo;

    private Schedule schedule;

    ViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
      // Remember which rows are swiped open so rebinding restores their state
      swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
        @Override
        public void onStartOpen(SwipeLayout layout) {
        }

        @Override
        public void onHandRelease(SwipeLayout layout, float leftOffset, float topOffset) {
        }

        @Override
        public void onUpdate(SwipeLayout layout, int surfaceLeft, int surfaceTop) {
        }

        @Override
        public void onOpen(SwipeLayout layout) {
          openStates.put(schedule.getId(), true);
        }

        @Override
        public void onStartClose(SwipeLayout layout) {
        }

        @Override
        public void onClose(SwipeLayout layout) {
          openStates.put(schedule.getId(), false);
        }
      });
    }

    void bind(Schedule schedule) {
      this.schedule = schedule;
      // Reads the holder's adapter position at click time rather than the bound position, so the
      // index is current even after earlier rows were inserted or removed.
      txtDelete.setOnClickListener(v -> deleteListener.onDelete(getAdapterPosition()));
      txtUndo.setOnClickListener(v -> swipeLayout.close());
      tvScheduleType.setText(schedule.getDescription());
      // This second setText replaces the description set just above, so the type text ends up
      // showing the schedule name.
      tvScheduleType.setText(schedule.getName());
      // A 12-hour clock with an AM/PM marker in the device locale, for example 07:30 PM.
      SimpleDateFormat format = new SimpleDateFormat("hh:mm a", Locale.getDefault());
      if (schedule.getTriggerTime() != null) {
        tvScheduleTime.setText(format.format(schedule.getTriggerTime()));
      } else {
        tvScheduleTime.setText(R.string.no_time_found);
      }
      scheduleNameLL.setOnClickListener(v -> {
        Intent intent = new Intent(context, AddScheduleActivity.class);
        // Passes the whole schedule under the id key, and its group id separately, to the edit
        // screen.
        intent.putExtra("key_schedule_id", schedule);
        intent.putExtra("key_group_identifier", schedule.getGroupIdentifier());
        context.startActivity(intent);
      });
      renderDays(schedule, scheduleDaysLL, null);
      // The old listener is removed before setting the checked state so that binding does not fire
      // it and resend the schedule. A status other than ENABLED or DISABLED leaves the switch as
      // the recycled row had it.
      switchToggleSchedule.setOnCheckedChangeListener(null);
      if (schedule.getStatus() == Schedule.ScheduleStatus.ENABLED) {
        switchToggleSchedule.setChecked(true);
      } else if (schedule.getStatus() == Schedule.ScheduleStatus.DISABLED) {
        switchToggleSchedule.setChecked(false);
      }
      switchToggleSchedule.setOnCheckedChangeListener((buttonView, isChecked) -> {
        if (isChecked) {
          schedule.setStatus(Schedule.ScheduleStatus.ENABLED);
        } else {
          schedule.setStatus(Schedule.ScheduleStatus.DISABLED);
        }

        // A trigger time already in the past is moved forward with TimeUtils.nextOccurrence before
        // the schedule is handed on, so the sent schedule carries that later time.
        Date triggerTime = schedule.getTriggerTime();
        if (triggerTime != null && triggerTime.before(Calendar.getInstance().getTime())) {
          Calendar oldTrigger = Calendar.getInstance();
          oldTrigger.setTime(triggerTime);
          triggerTime = TimeUtils.nextOccurrence(oldTrigger);
          schedule.setTriggerTime(triggerTime);
        }
        if (listener != null) {
          listener.onScheduleReceived(schedule);
        }
      });
      // The open or close is posted so it runs after the row is laid out; the false argument
      // switches state without animation. A schedule with no map entry counts as closed.
      if (openStates.containsKey(schedule.getId()) && openStates.get(schedule.getId())) {
        swipeLayout.post(() -> swipeLayout.open(false));
      } else {
        swipeLayout.post(() -> swipeLayout.close(false));
      }
    }
  }
}
