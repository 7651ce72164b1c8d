/*
 * Opens the groups screen in the drawer layout and starts the bridge connection checker when a
 * username is stored. It runs power-reset verification until the preferences mark it verified.
 * Back navigation is gated by fragments that implement Validator.
 */
package philips.hue.lights.groups;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.philips.hue.R;

import java.util.List;

import philips.hue.DrawerActivity;
import philips.hue.powerreset.PowerResetManager;
import philips.hue.bridge.BridgeConnectionChecker;
import philips.hue.data.PreferencesManager;
import philips.hue.utils.Validator;

public class GroupListActivity extends DrawerActivity {

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_light_groups);

    final String username = PreferencesManager.getInstance().getUsername();
    if (!TextUtils.isEmpty(username)) {
      BridgeConnectionChecker.getInstance().setUsername(username);
      BridgeConnectionChecker.getInstance().start();
    }

    if (!PreferencesManager.getInstance().isPowerResetVerified()) {
      PowerResetManager powerResetManager = new PowerResetManager();
      powerResetManager.verifySettings();
    }
  }

  /**
   * Back proceeds unless some Validator fragment reports valid: the loop stops at the first one
   * whose isValid is true. With no Validator fragments, back always proceeds.
   */
  @Override public void onBackPressed() {
    List<Fragment> fragments = getSupportFragmentManager().getFragments();
    boolean canGoBack = true;
    for (Fragment fragment : fragments) {
      if (fragment != null &&
          fragment instanceof Validator) {
        canGoBack = !((Validator) fragment).isValid();
        if (!canGoBack) {
          break;
        }
      }
    }
    if (canGoBack) {
      super.onBackPressed();
    }
  }
}
