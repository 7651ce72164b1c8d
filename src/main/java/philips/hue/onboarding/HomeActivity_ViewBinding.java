/*
 * Connects HomeActivity's view fields and click handlers to a view tree and later releases them.
 * The constructor resolves each required view by id and type. It routes taps on the refresh and
 * cancel images to HomeActivity.onClick through debouncing listeners. unbind nulls those fields
 * and removes the listeners, and it may run only once.
 */
package philips.hue.onboarding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.philips.hue.R;

public class HomeActivity_ViewBinding implements Unbinder {
  private HomeActivity target;

  private View ivRefreshView;

  private View ivCancelView;

  public HomeActivity_ViewBinding(final HomeActivity target, View source) {
    this.target = target;

    // Each lookup is required, so a layout that lacks one of these ids, or holds a different view
    // type there, fails here instead of leaving a null field.
    target.mLlHeader = Utils.findRequiredViewAsType(source, R.id.ll_header, "field 'mLlHeader'", LinearLayout.class);
    target.mBridgeList = Utils.findRequiredViewAsType(source, R.id.bridge_list, "field 'mBridgeList'", ListView.class);
    target.mIvSearching = Utils.findRequiredViewAsType(source, R.id.iv_searching, "field 'mIvSearching'", ImageView.class);
    target.mTvSearchingText = Utils.findRequiredViewAsType(source, R.id.tv_searching_text, "field 'mTvSearchingText'", TextView.class);
    target.mLlSearchContainer = Utils.findRequiredViewAsType(source, R.id.ll_search_container, "field 'mLlSearchContainer'", LinearLayout.class);
    target.mTvNoBridge = Utils.findRequiredViewAsType(source, R.id.tv_no_bridge, "field 'mTvNoBridge'", TextView.class);
    target.mLlBridgeNotFound = Utils.findRequiredViewAsType(source, R.id.ll_bridge_not_found, "field 'mLlBridgeNotFound'", LinearLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.iv_refresh, "method 'onClick'");
    ivRefreshView = view;
    // The debouncing listener drops repeat taps in quick succession. Both images feed one handler,
    // which switches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_cancel, "method 'onClick'");
    ivCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    HomeActivity target = this.target;
    // A second call throws, since the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLlHeader = null;
    target.mBridgeList = null;
    target.mIvSearching = null;
    target.mTvSearchingText = null;
    target.mLlSearchContainer = null;
    target.mTvNoBridge = null;
    target.mLlBridgeNotFound = null;

    // The listeners are removed so the views no longer hold a reference to the activity.
    ivRefreshView.setOnClickListener(null);
    ivRefreshView = null;
    ivCancelView.setOnClickListener(null);
    ivCancelView = null;
  }
}
