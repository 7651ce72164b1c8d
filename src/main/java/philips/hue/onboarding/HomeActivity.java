/*
 * Lets the user find a Hue bridge on the local network, pick one and connect to it, then moves on
 * to the group list or to the push-link screen. onCreate binds the views, registers the activity
 * as a BridgeConnector listener and starts a search when Wi-Fi is up. From then on the connector's
 * callbacks drive the screen: onAccessPointsFound queries each found bridge over HTTP and fills
 * the list, onError and onAuthenticationRequired switch screens, and onBridgeConnected opens the
 * group list. The bridgesFound flag is shared state: once it is set, the delayed and repeated
 * not-found paths leave the list visible. The screen moves between three panels (searching, bridge
 * list, not found) by setting their visibility.
 */
package philips.hue.onboarding;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.philips.hue.R;
import com.philips.lighting.hue.sdk.PHAccessPoint;
import com.philips.lighting.hue.sdk.PHHueSDK;

import philips.hue.BaseActivity;
import philips.hue.api.HueClient;
import philips.hue.data.BridgeListAdapter;
import philips.hue.data.PreferencesManager;
import philips.hue.dialogs.ThemedInfoDialog;
import philips.hue.lights.groups.GroupListActivity;
import philips.hue.model.BridgeConfiguration;
import philips.hue.utils.UiUtils;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class HomeActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        BridgeConnector.OnboardingListener {
    private PreferencesManager bridgeDataStore;
    private BridgeListAdapter bridgeAdapter;
    private Unbinder unbinder;
    /**
     * Set to true once a lookup returns at least one bridge, and never reset. While it is true,
     * showNoBridgeMessage, showBridgeNotFound and the code 1157 branch of onError all do nothing.
     */
    private boolean bridgesFound;

    @BindView(R.id.ll_header)
    LinearLayout mLlHeader;

    @BindView(R.id.bridge_list)
    ListView mBridgeList;

    @BindView(R.id.iv_searching)
    ImageView mIvSearching;

    @BindView(R.id.tv_searching_text)
    TextView mTvSearchingText;

    @BindView(R.id.ll_search_container)
    LinearLayout mLlSearchContainer;

    @BindView(R.id.tv_no_bridge)
    TextView mTvNoBridge;

    @BindView(R.id.ll_bridge_not_found)
    LinearLayout mLlBridgeNotFound;

    /**
     * Builds the count, a space and the bridge_found string, then colors it orange from index 1
     * (the character after a one-digit count) up to five characters before the end. For count 3
     * and a combined length of 20, the span covers indices 1 to 14 and the last five characters
     * keep the view's color.
     */
    private SpannableString buildBridgeCountText(int count) {
        int color = ContextCompat.getColor(this, R.color.orange);
        String bridgeFoundText = count + " " + getString(R.string.bridge_found);
        SpannableString spannableString = new SpannableString(bridgeFoundText);
        spannableString.setSpan(new ForegroundColorSpan(color), 1, bridgeFoundText.length() - 5, 0);

        return spannableString;
    }

    /**
     * Colors the no_bridge_found text white from index 2 up to five characters before the end. The
     * null check matters because unbind sets mTvNoBridge to null, and onError can call this from a
     * delayed task that runs after onDestroy.
     */
    private void showNoBridgeMessage() {
        if (!bridgesFound) {
            int color = ContextCompat.getColor(this, android.R.color.white);
            String noBridgeFound = getString(R.string.no_bridge_found);
            SpannableString spannableString = new SpannableString(noBridgeFound);
            spannableString.setSpan(new ForegroundColorSpan(color), 2, noBridgeFound.length() - 5, 0);
            if (mTvNoBridge != null)
                mTvNoBridge.setText(spannableString);
        }
    }

    private void showSearchingMessage() {
        int color = ContextCompat.getColor(this, R.color.orange);
        String searchingText = getString(R.string.searching_for_bridge);
        SpannableString spannableString = new SpannableString(searchingText);
        // Only the last six characters of the searching text are colored orange.
        spannableString.setSpan(new ForegroundColorSpan(color), searchingText.length() - 6, searchingText.length(), 0);
        mTvSearchingText.setText(spannableString);
    }

    @Override
    public void onAuthenticationFailed(final int code, final String message) {
        Timber.e("On PushLink Error code: %d, message: %s", code, message);
    }

    @Override
    public void onAuthenticationRequired(final PHAccessPoint accessPoint) {
        Timber.d("On Auth Required");
        // Push-link authentication is started before PHPushlinkActivity opens, and this activity
        // finishes so it is not left in the back stack behind the push-link screen.
        BridgeConnector.getInstance().startPushlinkAuthentication(accessPoint);
        startActivity(new Intent(this, PHPushlinkActivity.class));
        finish();
    }

    @Override
    public void onError(final String msg, final int code) {
        Timber.e("On Error: %s", msg);
        // For code 1157 the not-found view appears only after a 5000 ms delay. Both helpers
        // recheck bridgesFound when the task runs, so bridges listed during the delay stay on
        // screen. Code 27 goes straight to the group list, code 46 restarts the search, and any
        // other code is only logged.
        if (code == 1157 && !bridgesFound) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                showNoBridgeMessage();
                showBridgeNotFound();
            }, 5000);
        } else if (code == 27) {
            openGroupList();
        } else if (code == 46) {
            Timber.d("Starting Bridge Search");
            startSearch();
        }
    }

    @Override
    public void onBridgeConnected(String ip, String username) {
        Timber.d("On Bridge Connected: %s %s", ip, username);
        openGroupList();
    }

    @Override
    public void onAccessPointsFound() {
        Timber.d("On AccessPointFound");
        // Each non-null access point from the SDK is queried for its configuration. The shared
        // HueClient base URL is pointed at its IP, the request times out after 3 seconds, and the
        // result is stamped with that IP so the list and onItemClick can reach the bridge later.
        Observable.fromIterable(PHHueSDK.getInstance().getAccessPointsFound())
                .filter(accessPoint -> accessPoint != null)
                .flatMap(accessPoint -> {
                    HueClient.getInstance().setBaseUrl(accessPoint.getIpAddress());
                    return HueClient.getInstance().getApi().getBridgeConfiguration()
                            .timeout(3, TimeUnit.SECONDS)
                            .map(bridgeConfiguration -> {
                                bridgeConfiguration.setIpAddress(accessPoint.getIpAddress());
                                return bridgeConfiguration;
                            });
                })
                .onErrorResumeNext(Observable.empty())
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bridgeList -> {
                    // An empty list means no bridge answered, so the not-found panel is shown and
                    // bridgesFound stays false.
                    if (bridgeList.size() == 0) {
                        showBridgeNotFound();
                        return;
                    }
                    // The flag is set before the lifecycle check, so it holds even when the
                    // activity is closing and the views are left alone.
                    bridgesFound = true;
                    if (isFinishing() || isDestroyed())
                        return;
                    mTvSearchingText.setText(buildBridgeCountText(bridgeList.size()));
                    bridgeAdapter.setBridges(bridgeList);
                    // The count text stays in the searching panel for 800 ms. Then the list panel
                    // replaces it and the status bar turns orange, unless the activity has started
                    // finishing in the meantime.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        if (!isFinishing()) {
                            showBridgeList();
                            setStatusBarTint(true);
                        }
                    }, 800);
                }, throwable -> {
                    // Errors that reach this point are only logged, and the screen stays in its
                    // current state.
                    Timber.d(throwable, "Error building bridge list.");
                });
    }

    /**
     * Orange marks the bridge-list state, and every other state uses a black status bar.
     */
    public void setStatusBarTint(boolean show) {
        if (show) {
            UiUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.orange));
        } else {
            UiUtils.setStatusBarColor(this, ContextCompat.getColor(this, android.R.color.black));
        }
    }

    /**
     * Opens the group list with CLEAR_TOP and NEW_TASK flags and finishes this activity, so it is
     * not left under the group list.
     */
    public void openGroupList() {
        Intent intent = new Intent(getApplicationContext(), GroupListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    public void showBridgeNotFound() {
        // The null check skips the update once unbind has cleared the views. That can happen when
        // a delayed task, or an empty lookup result, arrives after onDestroy.
        if (!bridgesFound
                && mLlBridgeNotFound != null) {
            Timber.d("rootview" + this);
            setStatusBarTint(false);
            mLlBridgeNotFound.setVisibility(View.VISIBLE);
            mLlHeader.setVisibility(View.GONE);
            mBridgeList.setVisibility(View.GONE);
            mLlSearchContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike showBridgeNotFound, this method has no null check, so it must run while the views are
     * still bound.
     */
    public void showBridgeList() {
        mLlBridgeNotFound.setVisibility(View.GONE);
        mLlHeader.setVisibility(View.VISIBLE);
        mBridgeList.setVisibility(View.VISIBLE);
        mLlSearchContainer.setVisibility(View.GONE);
    }

    /**
     * Resets the screen to the searching panel and asks BridgeConnector to search. The work is
     * posted to the UI thread because it touches views and is also called from onError. The
     * searching image's drawable must be an AnimationDrawable, or the cast fails.
     */
    public void startSearch() {
        runOnUiThread(() -> {
            setStatusBarTint(false);
            mLlBridgeNotFound.setVisibility(View.GONE);
            mLlHeader.setVisibility(View.GONE);
            mBridgeList.setVisibility(View.GONE);
            mLlSearchContainer.setVisibility(View.VISIBLE);
            showSearchingMessage();
            BridgeConnector.getInstance().searchBridges();
            AnimationDrawable animation = (AnimationDrawable) mIvSearching.getDrawable();
            animation.start();
        });
    }

    @OnClick({R.id.iv_refresh, R.id.iv_cancel})
    public void onClick(View view) {
        // Refresh searches again only when Wi-Fi is connected; otherwise a short snackbar appears.
        // Cancel clears the saved last username and IP, then opens the group list.
        switch (view.getId()) {
            case R.id.iv_refresh:
                if (UiUtils.isWifiConnected(this)) {
                    startSearch();
                } else
                    Snackbar.make(mBridgeList, R.string.no_internet, Snackbar.LENGTH_SHORT).show();
                break;
            case R.id.iv_cancel:
                PreferencesManager.getInstance().saveLastConnectedUsername(null);
                PreferencesManager.getInstance().saveLastConnectedIp(null);
                openGroupList();
                break;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bridge_list);
        // Views are bound first because showNoBridgeMessage and the search code read the bound
        // fields.
        unbinder = ButterKnife.bind(this);
        showNoBridgeMessage();
        // Registering as a listener before the search starts lets the connector's callbacks reach
        // this activity.
        BridgeConnector.getInstance().addListener(this);
        // The adapter starts empty and is filled by onAccessPointsFound.
        bridgeAdapter = new BridgeListAdapter(getApplicationContext(), new ArrayList<BridgeConfiguration>());
        ListView listView = findViewById(R.id.bridge_list);
        listView.setOnItemClickListener(this);
        listView.setAdapter(bridgeAdapter);

        bridgeDataStore = PreferencesManager.getInstance();

        // Without Wi-Fi no search is started, and the not-found panel is shown at once.
        if (UiUtils.isWifiConnected(this)) {
            startSearch();
        } else {
            showBridgeNotFound();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinding sets every bound view field to null, which is why the delayed paths check for
        // null. Removing the listener stops further connector callbacks to this instance.
        unbinder.unbind();
        BridgeConnector.getInstance().removeListener(this);
    }

    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
        BridgeConfiguration bridge = (BridgeConfiguration) bridgeAdapter.getItem(position);

        // Any current bridge is disconnected first. The tapped row is then highlighted and every
        // other visible row is set back to a transparent background.
        BridgeConnector.getInstance().disconnectBridge();
        for (int j = 0; j < mBridgeList.getChildCount(); j++) {
            if (mBridgeList.getChildAt(j) == view) {
                mBridgeList.getChildAt(j).setBackgroundResource(R.drawable.selection_bg);
            } else {
                mBridgeList.getChildAt(j).setBackgroundColor(Color.TRANSPARENT);
            }
        }

        // A progress dialog covers the 2-second configuration check, and doOnTerminate dismisses
        // it on both success and error.
        ProgressDialog pDialog = ProgressDialog.show(this, null, getString(R.string.checking_connection));
        HueClient.getInstance().setBaseUrl(bridge.getIpAddress());
        HueClient.getInstance().getApi().getBridgeConfiguration()
                .timeout(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(() -> {
                    if (pDialog != null)
                        pDialog.dismiss();
                })
                .subscribe(bridgeConfiguration -> {
                    String apiVersion = bridgeConfiguration.getApiVersion();
                    // A negative result from compareVersions against "1.14" is treated as firmware
                    // that is too old. Such a bridge gets an info dialog instead of a connection
                    // attempt.
                    int diff = UiUtils.compareVersions(apiVersion, "1.14");
                    if (diff < 0) {
                        Timber.e("Bridge firmware is too old with API version %s", apiVersion);
                        ThemedInfoDialog.newInstance(getString(R.string.old_firmware), getString(R.string.old_firmware_message),
                                getString(R.string.ok), getString(R.string.find_bridge), false)
                                .show(getSupportFragmentManager(), "");
                    } else {
                        // The access point is built from the chosen list entry, with the username
                        // stored for that bridge's MAC address, and handed to BridgeConnector to
                        // connect.
                        final PHAccessPoint accessPoint = new PHAccessPoint();
                        accessPoint.setIpAddress(bridge.getIpAddress());
                        accessPoint.setMacAddress(bridge.getMac());
                        accessPoint.setBridgeId(bridge.getBridgeId());
                        accessPoint.setUsername(PreferencesManager.getInstance().getUsernameForMac(bridge.getMac()));
                        BridgeConnector.getInstance().connectAccessPoint(accessPoint);
                    }
                }, throwable -> {
                    // On failure, the highlight on the tapped row is cleared again.
                    ThemedInfoDialog.newInstance("", getString(R.string.bridge_not_connected),
                            getString(R.string.ok), null, false)
                            .show(getSupportFragmentManager(), "");
                    view.setBackgroundColor(Color.TRANSPARENT);
                });
    }
}
