/*
 * Hosts the group control screen. onCreate inflates the layout, binds the toolbar, installs it as
 * the action bar with an empty title and an up arrow, and tints the status bar with the swipe
 * background color.
 */
package philips.hue.lights.groups;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.philips.hue.R;

import philips.hue.BaseActivity;
import philips.hue.BaseApplication;
import philips.hue.event.SceneEvent;
import philips.hue.utils.UiUtils;

public class GroupControlActivity extends BaseActivity {

  @BindView(R.id.toolbar) Toolbar mToolbar;

  /**
   * The SceneEvent goes to the bus after the default back handling, and finish() then closes
   * the activity.
   */
  @Override public void onBackPressed() {
    super.onBackPressed();
    BaseApplication.getInstance().getBus().post(new SceneEvent());
    finish();
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_group_control);
    // bind must follow setContentView, because the toolbar is looked up in the inflated layout.
    ButterKnife.bind(this);
    setSupportActionBar(mToolbar);
    mToolbar.setTitle("");
    assert getSupportActionBar() != null;
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    UiUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.swipe_bg));
  }
}
