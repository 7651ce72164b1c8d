/*
 * Settings screen activity: it runs DrawerActivity's setup in onCreate and then shows the
 * activity_settings layout.
 */
package philips.hue.settings;

import android.os.Bundle;

import com.philips.hue.R;

import philips.hue.DrawerActivity;

public class SettingsActivity extends DrawerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
    }
}
