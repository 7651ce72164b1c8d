/*
 * Base screen that shows bridge connection states to the user and hosts each subclass layout
 * inside its own container. While started, the activity is registered with the
 * BridgeConnectionChecker singleton, which calls onBridgeStateChanged; that method moves to the UI
 * thread and updates a status label, a progress dialog and two non-cancelable retry dialogs. Each
 * retry dialog dismisses the other before it appears. Retry asks the checker to search again and
 * shows the progress dialog, while the other button stops the checker and returns to HomeActivity.
 * The ThemedDialogHandler receives this activity on resume, is paused on pause and has its
 * activity cleared on destroy.
 */
package philips.hue;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.logging.Logger;

import com.philips.hue.R;

import philips.hue.bridge.BridgeConnectionChecker;
import philips.hue.bridge.BridgeConnectionChecker.BridgeState;
import philips.hue.bridge.BridgeStateListener;
import philips.hue.dialogs.ThemedInfoDialog;
import philips.hue.onboarding.HomeActivity;
import philips.hue.utils.messaging.ThemedDialogHandler;

public class BaseActivity extends AppCompatActivity implements BridgeStateListener {

    /**
     * Public so other code can queue themed dialogs through it; created in onCreate, given this
     * activity in onResume and cleared in onDestroy.
     */
    public ThemedDialogHandler dialogHandler;
    /**
     * Shows the label of the latest bridge state; hidden for CONNECTED and made visible for
     * DISCONNECTED, NO_WIFI and CONNECTING.
     */
    TextView connectionStatusView;
    /**
     * Holds the latest progress dialog; a new one is created only when this one is not showing, so
     * repeated CONNECTING reports do not stack dialogs.
     */
    ProgressDialog progressDialog;
    /**
     * Container in activity_base that the overridden setContentView inflates subclass layouts
     * into.
     */
    private FrameLayout baseContainer;
    private ThemedInfoDialog noBridgeDialog;
    private ThemedInfoDialog noWifiDialog;

    /**
     * Does nothing when the dialog was never created, has no Dialog attached yet, or is already
     * hidden.
     */
    private void dismissNoBridgeDialog() {
        if (noBridgeDialog != null) {
            Logger.debug("Trying to Dismissing No Bridge Dialog %s", noBridgeDialog.toString());
        }
        if (noBridgeDialog != null && noBridgeDialog.getDialog() != null
                && noBridgeDialog.getDialog().isShowing()) {
            noBridgeDialog.dismiss();
        }
    }

    private void dismissNoWifiDialog() {
        if (noWifiDialog != null) {
            Logger.debug("Trying to Dismissing No Wifi Dialog %s", noWifiDialog.toString());
        }
        if (noWifiDialog != null && noWifiDialog.getDialog() != null && noWifiDialog.getDialog().isShowing()) {
            noWifiDialog.dismiss();
        }
    }

    /**
     * Clears the progress and no-Wi-Fi dialogs first, then builds a new no-bridge dialog only if
     * none is showing. It is non-cancelable, so the user must choose either retry or find bridge.
     */
    private void showNoBridgeDialog() {
        dismissProgressDialog();
        dismissNoWifiDialog();
        if (noBridgeDialog == null || noBridgeDialog.getDialog() == null || !noBridgeDialog.getDialog().isShowing()) {
            noBridgeDialog = ThemedInfoDialog.newInstance(getString(R.string.no_bridge_found), getString(R.string.no_bridge_found_message), getString(R.string.retry), getString(R.string.find_bridge), true);
            noBridgeDialog.setCancelable(false);
            noBridgeDialog.setPositiveButtonListener(view -> retryConnection());
            noBridgeDialog.setNegativeButtonListener(view -> goToHome());
            // Shown at once, so a second report in the same turn finds it showing.
            noBridgeDialog.showNow(getSupportFragmentManager(), "");
            Logger.info("Showing No Bridge Dialog %s", noBridgeDialog.toString());
        }
    }

    /**
     * Stops the checker before leaving, then opens HomeActivity with CLEAR_TASK and NEW_TASK so
     * the existing back stack, this activity included, is dropped.
     */
    private void goToHome() {
        BridgeConnectionChecker.getInstance().stop();

        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Starts a new bridge search and shows the progress dialog; a later CONNECTED, DISCONNECTED or
     * NO_WIFI report dismisses it again.
     */
    private void retryConnection() {
        BridgeConnectionChecker.getInstance().searchBridge();
        showProgressDialog();
    }

    /**
     * Same pattern as showNoBridgeDialog for the NO_WIFI state: dismisses progress and the
     * no-bridge dialog, then adds a retry dialog only when none is showing.
     */
    private void showNoWifiDialog() {
        dismissProgressDialog();
        dismissNoBridgeDialog();
        if (noWifiDialog == null || noWifiDialog.getDialog() == null || !noWifiDialog.getDialog().isShowing()) {
            noWifiDialog = ThemedInfoDialog.newInstance(getString(R.string.no_connection), getString(R.string.no_wifi_message), getString(R.string.retry), getString(R.string.find_bridge), true);
            noWifiDialog.setCancelable(false);
            noWifiDialog.setPositiveButtonListener(view -> retryConnection());
            noWifiDialog.setNegativeButtonListener(view -> goToHome());
            noWifiDialog.show(getSupportFragmentManager(), "");
            Logger.info("Showing No Wifi Dialog %s", noWifiDialog.toString());
        }
    }

    private void showProgressDialog() {
        if (progressDialog == null || !progressDialog.isShowing()) {
            // Indeterminate and not cancelable, so the dialog stays up until dismissProgressDialog
            // runs.
            progressDialog = ProgressDialog.show(this, "", getString(R.string.connecting), true, false);
            Logger.info("Showing progress dialog %s", progressDialog.toString());
        }
    }

    @Override public void onBridgeStateChanged(final BridgeState state) {
        // The checker may report from any thread, so all view and dialog work is posted here. For
        // example, NO_WIFI makes the label visible, dismisses progress and shows the no-Wi-Fi
        // dialog, which in turn dismisses the no-bridge dialog.
        runOnUiThread(() -> {
            connectionStatusView.setText(state.getLabel());
            Logger.debug("Status: %s", state.getLabel());

            if (state == BridgeState.CONNECTED) {
                connectionStatusView.setVisibility(View.GONE);
                dismissProgressDialog();
                dismissNoBridgeDialog();
                dismissNoWifiDialog();
            } else if (state == BridgeState.DISCONNECTED) {
                connectionStatusView.setVisibility(View.VISIBLE);
                dismissProgressDialog();
                showNoBridgeDialog();
            } else if (state == BridgeState.NO_WIFI) {
                connectionStatusView.setVisibility(View.VISIBLE);
                dismissProgressDialog();
                showNoWifiDialog();
            } else if (state == BridgeState.CONNECTING) {
                connectionStatusView.setVisibility(View.VISIBLE);
                showProgressDialog();
            } else if (state == BridgeState.NO_BRIDGE_FOUND) {
                // The label's visibility stays as the previous state left it.
                showNoBridgeDialog();
            }
        });
    }

    public ThemedDialogHandler getDialogHandler() {
        return dialogHandler;
    }

    /**
     * A repeated call finds the dialog no longer showing, so it only logs.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null) {
            Logger.info("Will try to dismiss progress dialog %s", progressDialog.toString());
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            Logger.debug("Dismissing Progress Dialog");
            progressDialog.dismiss();
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Goes through super to AppCompatActivity, because this class's own override would inflate
        // into baseContainer, which is still null at this point.
        super.setContentView(R.layout.activity_base);
        baseContainer = findViewById(R.id.base_container);
        dialogHandler = new ThemedDialogHandler();
        connectionStatusView = findViewById(R.id.tv_connection_status);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Clears the activity so the handler keeps no reference to this destroyed
        // activity.
        dialogHandler.setActivity(null);
        // Also dismisses the progress dialog so it does not stay attached to the destroyed window.
        dismissProgressDialog();
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The toolbar Up button acts like Back; every other item gets the default handling.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override protected void onPause() {
        super.onPause();
        dialogHandler.pause();
    }

    @Override protected void onResume() {
        super.onResume();
        dialogHandler.setActivity(this);
        dialogHandler.resume();
    }

    @Override protected void onStart() {
        super.onStart();
        // Registration is paired with removal in onStop, so only started activities receive state
        // changes.
        BridgeConnectionChecker.getInstance().addListener(this);
    }

    @Override protected void onStop() {
        super.onStop();
        BridgeConnectionChecker.getInstance().removeListener(this);
    }

    /**
     * Subclass layouts are added into baseContainer instead of replacing activity_base; onCreate
     * must have run first so that baseContainer is set.
     */
    @Override public void setContentView(int layoutResID) {
        getLayoutInflater().inflate(layoutResID, baseContainer, true);
    }
}
