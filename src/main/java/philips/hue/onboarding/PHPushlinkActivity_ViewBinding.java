/*
 * Connects PHPushlinkActivity's view fields and its single click handler to a view tree, and
 * releases them in unbind. Every view is looked up as required, by id and type. The refresh image
 * is both stored in ivRefreshBridge and given a debouncing listener that calls the no-argument
 * onClick. unbind nulls all eleven fields, removes that listener, and throws if it is called a
 * second time.
 */
package philips.hue.onboarding;

import android.support.v4.widget.Space;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.philips.hue.R;

public class PHPushlinkActivity_ViewBinding implements Unbinder {
  private PHPushlinkActivity target;

  /**
   * Holds the refresh view separately, so unbind can still detach its listener after the
   * activity's field is cleared.
   */
  private View ivRefreshBridgeView;

  public PHPushlinkActivity_ViewBinding(final PHPushlinkActivity target, View source) {
    this.target = target;

    target.mIvPushlink = Utils.findRequiredViewAsType(source, R.id.iv_pushlink, "field 'mIvPushlink'", ImageView.class);
    target.mLlBridgeNotConnected = Utils.findRequiredViewAsType(source, R.id.ll_bridge_not_connected, "field 'mLlBridgeNotConnected'", LinearLayout.class);
    target.mIvProgress = Utils.findRequiredViewAsType(source, R.id.iv_progress, "field 'mIvProgress'", ImageView.class);
    target.mIvTimer = Utils.findRequiredViewAsType(source, R.id.iv_timer, "field 'mIvTimer'", ImageView.class);
    target.mRlAnimation = Utils.findRequiredViewAsType(source, R.id.rl_animation, "field 'mRlAnimation'", RelativeLayout.class);
    target.space2 = Utils.findRequiredViewAsType(source, R.id.space2, "field 'space2'", Space.class);
    View view;
    // The view is found once and then cast, so one lookup serves both the field and the click
    // binding. A view of another type fails the cast.
    view = Utils.findRequiredView(source, R.id.iv_refresh_bridge, "field 'ivRefreshBridge' and method 'onClick'");
    target.ivRefreshBridge = Utils.castView(view, R.id.iv_refresh_bridge, "field 'ivRefreshBridge'", ImageView.class);
    ivRefreshBridgeView = view;
    // The debouncing listener drops rapid repeat taps before they reach onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
    target.space = Utils.findRequiredViewAsType(source, R.id.space, "field 'space'", Space.class);
    target.mTvPressTheButton = Utils.findRequiredViewAsType(source, R.id.tv_press_the_button, "field 'mTvPressTheButton'", TextView.class);
    target.mTvNoBridgeFound = Utils.findRequiredViewAsType(source, R.id.tv_no_bridge_found, "field 'mTvNoBridgeFound'", TextView.class);
    target.mTvConnectToBridge = Utils.findRequiredViewAsType(source, R.id.tv_connect_to_bridge, "field 'mTvConnectToBridge'", TextView.class);
  }

  @Override
  public void unbind() {
    PHPushlinkActivity target = this.target;
    // target doubles as the bound flag: once it is null, a further unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvPushlink = null;
    target.mLlBridgeNotConnected = null;
    target.mIvProgress = null;
    target.mIvTimer = null;
    target.mRlAnimation = null;
    target.space2 = null;
    target.ivRefreshBridge = null;
    target.space = null;
    target.mTvPressTheButton = null;
    target.mTvNoBridgeFound = null;
    target.mTvConnectToBridge = null;

    // Removing the listener lets the view drop its reference to the activity.
    ivRefreshBridgeView.setOnClickListener(null);
    ivRefreshBridgeView = null;
  }
}
