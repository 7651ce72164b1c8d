/*
 * ButterKnife binding for SplashScreen that finds the logo ImageView in the given view and stores
 * it in mIvLogo; unbind clears the field, and a second unbind throws IllegalStateException.
 */
package philips.hue;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.philips.hue.R;

public class SplashScreen_ViewBinding implements Unbinder {
  private SplashScreen target;

  public SplashScreen_ViewBinding(SplashScreen target, View source) {
    this.target = target;

    // The field name is passed so a missing or wrongly typed iv_logo view is reported with it.
    target.mIvLogo = Utils.findRequiredViewAsType(source, R.id.iv_logo, "field 'mIvLogo'", ImageView.class);
  }

  @Override
  public void unbind() {
    SplashScreen target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvLogo = null;
  }
}
