package philips.hue.lights;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;

import com.philips.hue.R;

import philips.hue.BaseActivity;
import philips.hue.BaseApplication;
import philips.hue.event.GroupStateEvent;

public class LightSettingActivity extends BaseActivity {
    protected Toolbar toolbar;


    @Override
    public void onBackPressed() {
        // On leaving, a GroupStateEvent is handed to the watcher; LightListFragment.refresh takes
        // that event type and reloads its list.
        super.onBackPressed();
        BaseApplication.getInstance().getWatcher().c(new GroupStateEvent());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_light_setting);
        //initialize toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        a(toolbar);
        if (f() != null) {
            f().a(true);
            f().a(new ColorDrawable(ContextCompat.getColor(this, android.R.color.transparent)));
        }
    }
}
