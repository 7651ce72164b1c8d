/*
 * Binds the empty-list text, the schedule list and the refresh layout into an
 * OtherAppSchedulesFragment, and sets them back to null on unbind. A missing or wrongly typed view
 * fails construction.
 */
package philips.hue.schedules;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.philips.hue.R;

public class OtherAppSchedulesFragment_ViewBinding implements Unbinder {
  private OtherAppSchedulesFragment target;

  /**
   * source is the root view inflated in onCreateView.
   */
  public OtherAppSchedulesFragment_ViewBinding(OtherAppSchedulesFragment target, View source) {
    this.target = target;

    target.tvNoSchedule = Utils
        .findRequiredViewAsType(source, R.id.tv_no_schedule, "field 'tvNoSchedule'",
            TextView.class);
    target.rvSchedules = Utils
        .findRequiredViewAsType(source, R.id.rv_schedules, "field 'rvSchedules'",
            RecyclerView.class);
    target.swiperefresh = Utils
        .findRequiredViewAsType(source, R.id.swiperefresh, "field 'swiperefresh'",
            SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    OtherAppSchedulesFragment target = this.target;
    // After the first unbind the target is null, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvNoSchedule = null;
    target.rvSchedules = null;
    target.swiperefresh = null;
  }
}
