/*
 * Shows the screen for adding a schedule. It tints the status bar and action bar with the
 * activated green colour, sets the schedules title and adds the shared action menu.
 */
package philips.hue.schedules;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Menu;

import com.philips.hue.R;

import philips.hue.BaseToolbarActivity;
import philips.hue.utils.UiUtils;

public class AddScheduleActivity extends BaseToolbarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_schedule);
        UiUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.green_activated));
        // The action bar can be absent depending on the theme, so the title and colour are set
        // only when it exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.schedules));
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.green_activated)));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_actions, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }
}
