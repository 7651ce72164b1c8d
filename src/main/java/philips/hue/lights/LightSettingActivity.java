package philips.hue.lights;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;

import com.philips.hue.R;

import philips.hue.BaseActivity;
import philips.hue.BaseApplication;
import philips.hue.event.GroupStateEvent;
import philips.hue.model.Light;

public class LightSettingActivity extends BaseActivity {
    protected Toolbar toolbar;


    @Override
    public void onBackPressed() {
        // On leaving, a GroupStateEvent is posted on the bus; LightListFragment.refresh takes
        // that event type and reloads its list.
        super.onBackPressed();
        BaseApplication.getInstance().getBus().post(new GroupStateEvent());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_light_setting);
        //initialize toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, android.R.color.transparent)));
        }
    }

    /**
     * @return the light that the intent carries under "light_key"
     */
    public Light getLight() {
        return getIntent().getParcelableExtra("light_key");
    }
}
