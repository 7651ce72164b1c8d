/*
 * Shows the push-link prompt while BridgeConnector waits for the bridge button, and leaves for the
 * group list once the bridge connects. onCreate registers the activity as a connector listener,
 * styles the prompt texts and starts three frame animations; onDestroy unregisters it.
 * Authentication failures with code 1 or 1158, and network-loss events, replace the prompt with an
 * unable-to-connect panel. From that panel the refresh image returns to HomeActivity for a new
 * search. The other callbacks are only logged.
 */
package philips.hue.onboarding;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.Space;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;
import com.philips.hue.R;
import com.philips.lighting.hue.sdk.PHAccessPoint;

import philips.hue.BaseActivity;
import philips.hue.event.NetworkChangedEvent;
import philips.hue.lights.groups.GroupListActivity;
import philips.hue.utils.UiUtils;

import timber.log.Timber;

public class PHPushlinkActivity extends BaseActivity implements BridgeConnector.OnboardingListener {
    @BindView(R.id.iv_pushlink)
    ImageView mIvPushlink;

    @BindView(R.id.ll_bridge_not_connected)
    LinearLayout mLlBridgeNotConnected;

    @BindView(R.id.iv_progress)
    ImageView mIvProgress;

    @BindView(R.id.iv_timer)
    ImageView mIvTimer;

    @BindView(R.id.rl_animation)
    RelativeLayout mRlAnimation;

    @BindView(R.id.space2)
    Space space2;

    @BindView(R.id.iv_refresh_bridge)
    ImageView ivRefreshBridge;

    @BindView(R.id.space)
    Space space;

    @BindView(R.id.tv_press_the_button)
    TextView mTvPressTheButton;

    @BindView(R.id.tv_no_bridge_found)
    TextView mTvNoBridgeFound;

    @BindView(R.id.tv_connect_to_bridge)
    TextView mTvConnectToBridge;

    @Override
    public void onAuthenticationFailed(final int code, final String message) {
        // Only codes 1 and 1158 switch the screen, and other failure codes are ignored. The view
        // change is posted to the UI thread because it touches views.
        if (code == 1 || code == 1158) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showUnableToConnect();
                }
            });
        }
    }

    @Override
    public void onAuthenticationRequired(PHAccessPoint accessPoint) {
        Timber.e("Auth Required !!! This shouldn't happen here");
    }

    @Override
    public void onError(String message, final int code) {
        Timber.e("Error in PushLinkActivity, %s, %d", message, code);
    }

    @Override
    public void onBridgeConnected(final String ip, String username) {
        Timber.d("OnBridgeConnected");
        // The group list opens on a cleared task, with CLEAR_TASK added on API 11 and above, so
        // back does not return to the onboarding screens.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getApplicationContext(), GroupListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
                startActivity(intent);
                PHPushlinkActivity.this.finish();
            }
        });
    }

    @Override
    public void onAccessPointsFound() {
        Timber.e("Access points found here ?.. that can't be good !");
    }

    /**
     * Hides the animation and prompt texts, shows the not-connected panel, and colors the last six
     * characters of unable_to_connect white.
     */
    private void showUnableToConnect() {
        mRlAnimation.setVisibility(View.GONE);
        mTvConnectToBridge.setVisibility(View.GONE);
        mTvPressTheButton.setVisibility(View.GONE);
        mLlBridgeNotConnected.setVisibility(View.VISIBLE);
        int color = ContextCompat.getColor(this, android.R.color.white);
        String unableToConnect = getString(R.string.unable_to_connect);
        SpannableString spannableString = new SpannableString(unableToConnect);
        spannableString.setSpan(new ForegroundColorSpan(color), unableToConnect.length() - 6, unableToConnect.length(), 0);
        mTvNoBridgeFound.setText(spannableString);

    }

    /**
     * Enlarges only the last six characters of each prompt. The press-the-button string uses the
     * text_5x2 size and the connect-to-bridge string uses text_2x, both read as pixel sizes.
     */
    private void stylePromptTexts() {
        int textSize5x2 = getResources().getDimensionPixelSize(R.dimen.text_5x2);
        int textSize2x = getResources().getDimensionPixelSize(R.dimen.text_2x);
        String pressButton = getString(R.string.please_press_the_button);
        SpannableString pressButtonString = new SpannableString(pressButton);
        pressButtonString.setSpan(new AbsoluteSizeSpan(textSize5x2), pressButton.length() - 6, pressButton.length(), 0);
        mTvPressTheButton.setText(pressButtonString);

        String connectToBridge = getString(R.string.to_connect_to_the_bridge);
        SpannableString connectToBridgeString = new SpannableString(connectToBridge);
        connectToBridgeString.setSpan(new AbsoluteSizeSpan(textSize2x), connectToBridge.length() - 6, connectToBridge.length(), 0);
        mTvConnectToBridge.setText(connectToBridgeString);
    }

    /**
     * Starts HomeActivity again, which begins a fresh search if Wi-Fi is connected, and finishes
     * this screen.
     */
    @OnClick(R.id.iv_refresh_bridge)
    public void onClick() {
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("OnCreate");
        setContentView(R.layout.activity_pushlink);
        ButterKnife.bind(this);
        // The listener is registered before the animations start, so connect and failure callbacks
        // reach this instance.
        BridgeConnector.getInstance().addListener(this);
        UiUtils.setStatusBarColor(this, ContextCompat.getColor(this, android.R.color.black));
        stylePromptTexts();
        // Each of the three image drawables must be an AnimationDrawable, or the cast fails.
        // runOnUiThread runs the block at once here, since onCreate already runs on the UI thread.
        final AnimationDrawable pushlinkAnimation = (AnimationDrawable) mIvPushlink.getDrawable();
        final AnimationDrawable progressAnimation = (AnimationDrawable) mIvProgress.getDrawable();
        final AnimationDrawable timerAnimation = (AnimationDrawable) mIvTimer.getDrawable();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pushlinkAnimation.start();
                progressAnimation.start();
                timerAnimation.start();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Timber.d("OnDestroy");
        // Unregistering stops connector callbacks from reaching a destroyed activity.
        BridgeConnector.getInstance().removeListener(this);
    }

    /**
     * Receives NetworkChangedEvent. Only a lost connection changes the screen; a regained one
     * leaves it as it is.
     */
    @Subscribe
    public void onNetworkChanged(NetworkChangedEvent event) {
        if (!event.isConnected()) {
            showUnableToConnect();
        }
    }
}
