package philips.hue.schedules;

import android.os.Bundle;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.philips.hue.R;

import philips.hue.DrawerActivity;

public class SchedulesActivity extends DrawerActivity {

  @BindView(R.id.fl_frameLayout) FrameLayout flFrameLayout;
  private SchedulesListFragment schedulesListFragment;
  private OtherAppSchedulesFragment otherAppsFragment;

  /**
   * Does nothing when getSupportActionBar() returns null.
   */
  public void setTitleResource(int resourceId) {
    if (getSupportActionBar() != null) {
      getSupportActionBar().setTitle(resourceId);
    }
  }

  public void showOtherAppSchedules() {
    getSupportFragmentManager().beginTransaction()
        .replace(R.id.fl_frameLayout, otherAppsFragment)
        .addToBackStack("schedules_others")
        .commit();
  }

  @Override public void onBackPressed() {
    if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
      finish();
    } else {
      super.onBackPressed();
    }
  }

  /**
   * Both fragments are created anew on every onCreate; the list fragment is placed in
   * fl_frameLayout under the name "schedules" on a first start only, as the fragment manager puts
   * back its own after a rotation.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_schedules);
    ButterKnife.bind(this);

    schedulesListFragment = new SchedulesListFragment();
    otherAppsFragment = new OtherAppSchedulesFragment();

    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction()
          .add(R.id.fl_frameLayout, schedulesListFragment)
          .addToBackStack("schedules")
          .commit();
    }
  }
}
