/*
 * Start-up screen that decides where the app goes first. Without Wi-Fi it waits for the user to
 * confirm a dialog. After a 2000 ms delay it reads the last bridge address and username saved in
 * PreferencesManager. If none are saved it opens HomeActivity. Otherwise it registers with the
 * BridgeConnector singleton and tries to reconnect, and the connector's callbacks lead on to
 * GroupListActivity, PHPushlinkActivity or HomeActivity.
 */
package philips.hue;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import app.logging.Logger;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.philips.hue.R;
import com.philips.lighting.hue.sdk.PHAccessPoint;

import philips.hue.data.PreferencesManager;
import philips.hue.dialogs.ThemedInfoDialog;
import philips.hue.lights.groups.GroupListActivity;
import philips.hue.onboarding.BridgeConnector;
import philips.hue.onboarding.HomeActivity;
import philips.hue.onboarding.PHPushlinkActivity;
import philips.hue.utils.UiUtils;

public class SplashScreen extends AppCompatActivity implements BridgeConnector.OnboardingListener {

    /**
     * Filled by ButterKnife.bind in onCreate.
     */
    @BindView(R.id.iv_logo)
    ImageView mIvLogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
        ButterKnife.bind(this);

        // The status bar colour can only be set from Lollipop on, and the flag lets the window
        // draw the bar's background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }

        // The dialog's positive button continues with the same check, so the bridge lookup runs
        // either after confirmation or straight away.
        if (!UiUtils.isWifiConnected(this)) {
            ThemedInfoDialog dialog = ThemedInfoDialog.newInstance(getString(R.string.no_connection), getString(R.string.no_wifi_message_splash),
                    getString(R.string.ok), getString(R.string.find_bridge), false);
            dialog.setCancelable(false);
            dialog.setPositiveButtonListener(view -> checkBridgeConnection());
            dialog.show(getSupportFragmentManager(), "");
        } else {
            checkBridgeConnection();
        }
    }

    private void checkBridgeConnection() {
        // Runs on the looper of the creating thread, here the main thread, after 2000 ms. It does
        // nothing once the activity is finishing or destroyed, e.g. when the user left it meanwhile.
        new Handler().postDelayed(() -> {
            if (isFinishing() || isDestroyed())
                return;
            String ip = PreferencesManager.getInstance().getLastConnectedIp();
            String username = PreferencesManager.getInstance().getLastConnectedUsername();

            // TextUtils.isEmpty treats null and empty alike, so a launch with nothing stored goes
            // to HomeActivity.
            if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(username)) {
                startActivity(new Intent(this, HomeActivity.class));
                finish();
            } else {
                // The listener is added before connecting so that callbacks from this attempt
                // reach the activity.
                BridgeConnector.getInstance().addListener(this);
                BridgeConnector.getInstance().connectToBridge(ip, username);
            }
        }, 2000);
    }

    @Override
    public void onAccessPointsFound() {
        Logger.debug("OnAccessPointsFound");
    }

    @Override
    public void onAuthenticationRequired(PHAccessPoint accessPoint) {
        // Hands the access point to the connector's push-link flow and moves to
        // PHPushlinkActivity, unregistering so this finishing activity gets no further callbacks.
        BridgeConnector.getInstance().startPushlinkAuthentication(accessPoint);
        startActivity(new Intent(this, PHPushlinkActivity.class));
        BridgeConnector.getInstance().removeListener(this);
        finish();
    }

    @Override
    public void onAuthenticationFailed(int code, String message) {
        // Only logs; the activity is not finished here.
        Logger.error("PushLinkError");
    }

    @Override
    public void onBridgeConnected(String ipAddress, String username) {
        startActivity(new Intent(this, GroupListActivity.class));
        finish();
        BridgeConnector.getInstance().removeListener(this);
    }

    @Override
    public void onError(String message, int code) {
        // A failed reconnect to the stored address falls back to HomeActivity.
        Logger.error("Error while tried to connect to last known ip address of bridge. Redirecting to HomeActivity");
        startActivity(new Intent(this, HomeActivity.class));
        BridgeConnector.getInstance().removeListener(this);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener again in case the activity is destroyed while an attempt is still
        // pending, so the singleton keeps no reference to it.
        BridgeConnector.getInstance().removeListener(this);
    }
}
