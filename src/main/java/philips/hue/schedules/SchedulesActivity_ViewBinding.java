/*
 * Binds the activity's required frame layout from the root view and clears it again on unbind.
 * unbind may run only once.
 */
package philips.hue.schedules;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.philips.hue.R;

public class SchedulesActivity_ViewBinding implements Unbinder {
  private SchedulesActivity target;

  public SchedulesActivity_ViewBinding(SchedulesActivity target, View source) {
    this.target = target;

    target.flFrameLayout = Utils.findRequiredViewAsType(source, R.id.fl_frameLayout, "field 'flFrameLayout'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    SchedulesActivity target = this.target;
    // Nulling target before the field makes a second unbind throw here instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.flFrameLayout = null;
  }
}
