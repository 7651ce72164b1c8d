/*
 * Gives activities a shared toolbar shell. onCreate sets the toolbar layout as the real content
 * view and installs its toolbar as the action bar with an up arrow. The overridden setContentView
 * then puts each subclass layout inside that shell.
 */
package philips.hue;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.FrameLayout;

import com.philips.hue.R;

/**
 * All activities that have a toolbar should extend this activity
 */
public class BaseToolbarActivity extends BaseActivity {
  protected Toolbar toolbar;
  private FrameLayout container;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Calls the parent's version because the override below would inflate into a container that is
    // still null at this point.
    super.setContentView(R.layout.activity_base_toolbar);
    toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    container = findViewById(R.id.container);
  }

  /**
   * Inflates into the shell's container instead of replacing the content, so subclasses must call
   * this after super.onCreate.
   */
  @Override public void setContentView(int layoutResID) {
    getLayoutInflater().inflate(layoutResID, container, true);
  }
}
