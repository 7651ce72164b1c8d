/*
 * Connects GroupListFragment's three view fields to views found by id in the inflated layout, and
 * clears them on unbind. Utils.findRequiredViewAsType looks up each id and casts the view to the
 * field's type.
 */
package philips.hue.lights.groups;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.philips.hue.R;

public class GroupListFragment_ViewBinding implements Unbinder {
  private GroupListFragment target;

  public GroupListFragment_ViewBinding(GroupListFragment target, View source) {
    this.target = target;

    target.lightGroupsRv = Utils.findRequiredViewAsType(source, R.id.rv_light_groups, "field 'lightGroupsRv'", RecyclerView.class);
    target.noBridgeTv = Utils.findRequiredViewAsType(source, R.id.tv_no_bridge, "field 'noBridgeTv'", TextView.class);
    target.swipeToRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swiperefresh, "field 'swipeToRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    GroupListFragment target = this.target;
    // After the first unbind the target is null, so a second call throws instead of clearing
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lightGroupsRv = null;
    target.noBridgeTv = null;
    target.swipeToRefreshLayout = null;
  }
}
