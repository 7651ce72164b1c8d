/*
 * Looks up each required child view of a schedule row by id and stores it in the matching
 * ViewHolder field. ButterKnife's Utils throws when an id is missing or the view has another type.
 * unbind clears every field and the stored target, so it must follow the constructor and may run
 * only once.
 */
package philips.hue.schedules;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.daimajia.swipe.SwipeLayout;
import com.philips.hue.R;

public class SchedulesAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SchedulesAdapter.ViewHolder target;

  public SchedulesAdapter$ViewHolder_ViewBinding(SchedulesAdapter.ViewHolder target, View source) {
    this.target = target;

    target.tvScheduleTime = Utils.findRequiredViewAsType(source, R.id.tv_schedule_time, "field 'tvScheduleTime'", TextView.class);
    target.tvScheduleType = Utils.findRequiredViewAsType(source, R.id.tv_schedule_type, "field 'tvScheduleType'", TextView.class);
    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.main_layout, "field 'mainLayout'", LinearLayout.class);
    target.switchToggleSchedule = Utils.findRequiredViewAsType(source, R.id.switch_schedule_toggle, "field 'switchToggleSchedule'", SwitchCompat.class);
    target.scheduleDaysLL = Utils.findRequiredViewAsType(source, R.id.ll_schedule_days, "field 'scheduleDaysLL'", LinearLayout.class);
    target.scheduleNameLL = Utils.findRequiredViewAsType(source, R.id.ll_schedule_name, "field 'scheduleNameLL'", LinearLayout.class);
    // The row's root swipe container uses the lyt_container id; the adapter's swipe listener and
    // its open and close calls all go through this field.
    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.lyt_container, "field 'swipeLayout'", SwipeLayout.class);
    target.txtDelete = Utils.findRequiredViewAsType(source, R.id.txt_delete, "field 'txtDelete'", TextView.class);
    target.txtUndo = Utils.findRequiredViewAsType(source, R.id.txt_undo, "field 'txtUndo'", TextView.class);
  }

  @Override
  public void unbind() {
    SchedulesAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeated unbind throw rather than silently null the fields
    // again.
    this.target = null;

    target.tvScheduleTime = null;
    target.tvScheduleType = null;
    target.mainLayout = null;
    target.switchToggleSchedule = null;
    target.scheduleDaysLL = null;
    target.scheduleNameLL = null;
    target.swipeLayout = null;
    target.txtDelete = null;
    target.txtUndo = null;
  }
}
