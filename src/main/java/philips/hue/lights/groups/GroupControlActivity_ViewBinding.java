/*
 * Assigns GroupControlActivity's toolbar field from the given view tree, and clears it again on
 * unbind, which may be called only once.
 */
package philips.hue.lights.groups;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.philips.hue.R;

public class GroupControlActivity_ViewBinding implements Unbinder {
  private GroupControlActivity target;

  public GroupControlActivity_ViewBinding(GroupControlActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'",
        Toolbar.class);
  }

  @Override public void unbind() {
    GroupControlActivity target = this.target;
    // A second unbind throws, because target is already null by then.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
  }
}
