/*
 * Binds the seven views of one schedule list row into a ScheduleViewHolder and sets those fields
 * back to null on unbind. Every view is required and its type is checked when it is looked up.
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

public class OtherAppSchedulesAdapter$ScheduleViewHolder_ViewBinding implements Unbinder {
  private OtherAppSchedulesAdapter.ScheduleViewHolder target;

  /**
   * source is the row's root view, and all ids are searched beneath it.
   */
  public OtherAppSchedulesAdapter$ScheduleViewHolder_ViewBinding(
      OtherAppSchedulesAdapter.ScheduleViewHolder target, View source) {
    this.target = target;

    target.tvScheduleTime = Utils
        .findRequiredViewAsType(source, R.id.tv_schedule_time, "field 'tvScheduleTime'",
            TextView.class);
    target.tvScheduleType = Utils
        .findRequiredViewAsType(source, R.id.tv_schedule_type, "field 'tvScheduleType'",
            TextView.class);
    target.llScheduleName = Utils
        .findRequiredViewAsType(source, R.id.ll_schedule_name, "field 'llScheduleName'",
            LinearLayout.class);
    target.switchScheduleToggle = Utils
        .findRequiredViewAsType(source, R.id.switch_schedule_toggle, "field 'switchScheduleToggle'",
            SwitchCompat.class);
    target.llScheduleDays = Utils
        .findRequiredViewAsType(source, R.id.ll_schedule_days, "field 'llScheduleDays'",
            LinearLayout.class);
    target.mainLayout = Utils
        .findRequiredViewAsType(source, R.id.main_layout, "field 'mainLayout'", LinearLayout.class);
    // The row container is a SwipeLayout from the swipe library, so the lookup checks for that
    // type.
    target.lytContainer = Utils
        .findRequiredViewAsType(source, R.id.lyt_container, "field 'lytContainer'",
            SwipeLayout.class);
  }

  @Override
  public void unbind() {
    OtherAppSchedulesAdapter.ScheduleViewHolder target = this.target;
    // A second unbind fails here because the target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvScheduleTime = null;
    target.tvScheduleType = null;
    target.llScheduleName = null;
    target.switchScheduleToggle = null;
    target.llScheduleDays = null;
    target.mainLayout = null;
    target.lytContainer = null;
  }
}
