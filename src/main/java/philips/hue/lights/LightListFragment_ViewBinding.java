/*
 * Binds LightListFragment's two view fields by id from the inflated layout, failing when either
 * view is missing or has another type. unbind nulls them again and clears the target, so a second
 * unbind throws IllegalStateException.
 */
package philips.hue.lights;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.philips.hue.R;

public class LightListFragment_ViewBinding implements Unbinder {
  private LightListFragment target;

  public LightListFragment_ViewBinding(LightListFragment target, View source) {
    this.target = target;

    target.lightListRv = Utils.findRequiredViewAsType(source, R.id.rv_light_list, "field 'lightListRv'", RecyclerView.class);
    target.mSwipeToRefresh = Utils.findRequiredViewAsType(source, R.id.swiperefresh, "field 'mSwipeToRefresh'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    LightListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lightListRv = null;
    target.mSwipeToRefresh = null;
  }
}
