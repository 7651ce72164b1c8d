/*
 * Lets the user ask the connected bridge to search for new lights, optionally only for serial
 * numbers typed into input rows, and reports how many more reachable lights there are afterwards.
 * onCreate shows the form only when a bridge username is stored, then checks whether a scan is
 * already running. A search records the reachable-light count in initialCount and sends the add
 * request. After a delay it polls the new-lights status every ten seconds until lastscan is no
 * longer active. The result dialog closes the screen, while showSearchProgress, showSearchForm and
 * dismissSearchProgress switch between the form and a single progress dialog.
 */
package philips.hue.lights;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.philips.hue.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import philips.hue.DrawerActivity;
import philips.hue.api.HueClient;
import philips.hue.api2.SceneSync;
import philips.hue.data.PreferencesManager;
import philips.hue.dialogs.ThemedInfoDialog;
import philips.hue.model.Light;
import philips.hue.request.NewLightRequest;
import philips.hue.utils.UiUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class AddNewLightActivity extends DrawerActivity {
    /**
     * Reachable lights before the scan being watched, set by searchNewLights before its add
     * request or by checkNewLights on finding a scan already running; handleSearchState subtracts
     * it from the count after the scan.
     */
    private int initialCount;

    @BindView(R.id.tv_find_light)
    TextView mTvFindLight;
    @BindView(R.id.tv_serial_number)
    TextView mTvSerialNumber;
    @BindView(R.id.iv_plus)
    ImageView ivPlus;
    @BindView(R.id.et_add_serial_code)
    EditText mEtAddSerialNumber;
    @BindView(R.id.ll_add_more_serial_number)
    LinearLayout mLlAddMoreSerialNumber;
    @BindView(R.id.btn_search)
    Button mSearchButton;
    @BindView(R.id.ll_serial_container)
    View mSerialContainer;
    @BindView(R.id.imageView)
    ImageView imageView;
    /**
     * Null whenever no progress dialog is held; showSearchProgress creates one only while this is
     * null, so repeated polls reuse the same dialog.
     */
    ProgressDialog searchProgressDialog;

    @BindView(R.id.iv_cross)
    ImageView ivCross;

    @BindView(R.id.tv_no_bridge_connected)
    TextView mTvNoBridgeConnected;

    @BindView(R.id.ll_main_layout)
    LinearLayout mLlMainLayout;

    @OnClick({R.id.iv_plus, R.id.btn_search})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_plus:

                // At ten rows a dialog explains the limit and no row is added.
                if (mLlAddMoreSerialNumber.getChildCount() == 10) {
                    ThemedInfoDialog dialog = ThemedInfoDialog.newInstance("", getString(R.string.add_serial_limit_warning), getString(R.string.ok), null, false);
                    dialog.setPositiveButtonListener(view -> dialog.dismiss());
                    dialog.show(getSupportFragmentManager(), "");
                    break;
                }
                LayoutInflater inflater = LayoutInflater.from(this);
                // Each new row gets a visible remove button that takes out exactly that row; a
                // null parent with attachToRoot false leaves attaching to the addView below.
                final LinearLayout newSerialCode = (LinearLayout) inflater.inflate(R.layout.view_add_serial_number, null, false);
                ImageView iv_cross = newSerialCode.findViewById(R.id.iv_cross);
                iv_cross.setVisibility(View.VISIBLE);
                iv_cross.setOnClickListener(v1 -> mLlAddMoreSerialNumber.removeView(newSerialCode));
                EditText edittext = newSerialCode.findViewById(R.id.et_add_serial_code);
                // The focus request is posted, so it runs after addView has attached the row.
                edittext.post(() -> edittext.requestFocus());
                mLlAddMoreSerialNumber.addView(newSerialCode);
                break;

            case R.id.btn_search:
                searchNewLights();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_light);
        UiUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.dark_orange));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.title_activity_add_new_light));
            getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.add_new_light_bg));
        }
        ButterKnife.bind(this);

        // Without a stored username there is no bridge to query, so only the no-bridge message is
        // shown and no request is made.
        if (TextUtils.isEmpty(PreferencesManager.getInstance().getLastConnectedUsername())) {
            mLlMainLayout.setVisibility(View.GONE);
            mTvNoBridgeConnected.setVisibility(View.VISIBLE);
        } else {
            mLlMainLayout.setVisibility(View.VISIBLE);
            mTvNoBridgeConnected.setVisibility(View.GONE);
            setupHintText();
            // False means a running scan is only watched, and a finished scan just shows the form
            // with no count reported.
            checkNewLights(false);
        }
    }

    /**
     * The positive button finishes the activity. The dialog is handed to the dialog handler as
     * a message instead of being shown here.
     */
    private void showInfoDialog(String message) {
        ThemedInfoDialog dialog = ThemedInfoDialog.newInstance("", message, getString(R.string.ok), null, false);
        dialog.setPositiveButtonListener(v -> finish());

        Message msg = getDialogHandler().obtainMessage(100003, dialog);
        getDialogHandler().sendMessage(msg);
    }

    /**
     * Called with a bridge response once the scan is no longer active after a search; map must
     * contain lastscan, which is compared as a string.
     */
    private void handleSearchState(Map<String, Object> map) {
        if (map.get("lastscan").equals("active")) {
            showInfoDialog(getString(R.string.search_already_running));
        } else {
            // Need to check new lights again.
            getReachableLights().observeOn(AndroidSchedulers.mainThread()).subscribe(lights -> {
                int currentCount = lights.size();
                // For example, 5 reachable lights before the search and 7 now give 7 - 5 = 2;
                // lights that became unreachable meanwhile lower the figure.
                showInfoDialog(String.format(getString(R.string.new_lights_found), currentCount - initialCount));
            }, throwable -> {
                // As when the status check fails, the form comes back for another search.
                Timber.v(throwable);
                Snackbar.make(mEtAddSerialNumber, R.string.error_getting_new_lights, Snackbar.LENGTH_LONG).show();
                showSearchForm();
            });
        }
    }

    /**
     * afterSearch is true only for checks made after a search or during
     * polling. Only those checks report results.
     */
    private void checkNewLights(boolean afterSearch) {
        // Retrofit on Android delivers the callback on the main thread, so the views and dialogs
        // below are touched directly.
        HueClient.getInstance().getApi().getNewLights(PreferencesManager.getInstance().getLastConnectedUsername()).enqueue(new Callback<Map<String, Object>>() {
            @Override
            public void onResponse(Call<Map<String, Object>> call, Response<Map<String, Object>> response) {
                Map<String, Object> map = response.body();

                // return immediately if activity is finishing, or response is null or empty
                if (isFinishing() || map == null || map.size() <= 0)
                    return;


                if (map.get("lastscan").equals("active")) {
                    // The scan is still running: keep showing progress and poll again in 10 seconds

                    // A scan this screen did not start has no count from before it, so the lights
                    // reachable now stand for that count.
                    if (!afterSearch) {
                        // Only this first check records a count; the polls after it pass true and
                        // keep it, so the difference is measured from when this screen first saw
                        // the scan.
                        getReachableLights().subscribe(lights -> initialCount = lights.size(), Timber::v);
                    }
                    showSearchProgress();
                    Timber.d("Last search is still running");
                    // Each poll schedules the next one 10000 ms later with afterSearch true, so
                    // polling goes on until lastscan changes, the response is empty or fails, or
                    // the activity is finishing.
                    new Handler().postDelayed(() -> checkNewLights(true), 10000);
                } else {

                    // The scan is finished; results are reported only after a search was started here

                    if (afterSearch) {

                        SceneSync.refreshSceneLights();
                        handleSearchState(map);
                        // The result dialog was queued through the dialog handler, so closing the
                        // progress dialog afterwards does not hide it.
                        dismissSearchProgress();
                    } else {
                        // A scan that had already finished when this screen opened is not
                        // reported; the form is simply offered.
                        showSearchForm();
                    }
                }
            }

            @Override
            public void onFailure(Call<Map<String, Object>> call, Throwable t) {
                Timber.d(t, "Error while getting new lights");
                // A failed check ends polling and brings the form back, so the user can search
                // again.
                Snackbar.make(mEtAddSerialNumber, R.string.error_getting_new_lights, Snackbar.LENGTH_LONG).show();
                showSearchForm();
            }
        });
    }

    /**
     * Rows left empty are skipped, and with no serial numbers the request body leaves its device
     * ids unset.
     */
    private void searchNewLights() {
        List<String> serialNumbers = getSerialNumbers();
        String userid = PreferencesManager.getInstance().getLastConnectedUsername();
        NewLightRequest body = new NewLightRequest();

        if (serialNumbers.size() > 0)
            body.setDeviceId(serialNumbers);

        // The add request is sent only after the reachable count has arrived, so initialCount
        // reflects the state before the search. A failure in either request is only logged and
        // leaves the form as it was.
        getReachableLights().map(lights -> {
            initialCount = lights.size();
            return initialCount;
        }).flatMap(count -> HueClient.getInstance().getApi().addNewLights(userid, body)).observeOn(AndroidSchedulers.mainThread()).subscribe(deviceList -> {
            showSearchProgress();
            // The first status check waits 42000 ms; checkNewLights(true) then polls every 10000
            // ms.
            new Handler().postDelayed(() -> checkNewLights(true), 42000);
        }, Timber::v);
    }

    // Hides the search form and shows the searching progress dialog
    private void showSearchProgress() {
        // The isFinishing guard keeps view and dialog changes away from a closing activity, since
        // polls can arrive late.
        if (!isFinishing()) {
            mSerialContainer.setVisibility(View.GONE);
            mSearchButton.setVisibility(View.GONE);
            // The dialog is indeterminate, and because of the null check repeated calls do not
            // stack dialogs.
            if (searchProgressDialog == null)
                searchProgressDialog = ProgressDialog.show(this, null, getString(R.string.searching_lights), true);
        }
    }

    private void showSearchForm() {
        // Clears the progress state on every call, so it serves both failures and a first check
        // that finds no scan.
        if (!isFinishing()) {
            mSerialContainer.setVisibility(View.VISIBLE);
            mSearchButton.setVisibility(View.VISIBLE);
            dismissSearchProgress();
        }
    }

    private void dismissSearchProgress() {
        // Clearing the field lets the next showSearchProgress create a new progress dialog.
        if (searchProgressDialog != null && searchProgressDialog.isShowing()) {
            searchProgressDialog.dismiss();
            searchProgressDialog = null;
        }
    }

    /**
     * Fetches all lights, flattens them with Light::toList, keeps those whose state reports
     * reachable and emits them as one list; a bridge with no reachable lights yields an empty
     * list, not an error.
     */
    private Observable<List<Light>> getReachableLights() {
        return HueClient.getInstance().getApi()
                .getLights(PreferencesManager.getInstance().getLastConnectedUsername())
                .map(Light::toList)
                .flatMap(Observable::fromIterable)
                .filter(light -> light.getState().getReachable())
                .toList().toObservable();
    }

    /**
     * Every child row must contain an et_add_serial_code field. Text is taken as typed with no
     * trimming or length check, so a row holding only spaces is still sent.
     */
    private List<String> getSerialNumbers() {
        List<String> serialNumbers = new ArrayList<>();
        int childCount = mLlAddMoreSerialNumber.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = mLlAddMoreSerialNumber.getChildAt(i);
            EditText etSerialNumber = childAt.findViewById(R.id.et_add_serial_code);
            if (!TextUtils.isEmpty(etSerialNumber.getText().toString()))
                serialNumbers.add(etSerialNumber.getText().toString());
        }
        return serialNumbers;
    }

    /**
     * Colors fixed character ranges of two string resources, so the offsets only fit the current
     * wording of those strings.
     */
    private void setupHintText() {
        int color = ContextCompat.getColor(this, R.color.dark_orange);

        String foundString = getString(R.string.to_find_new_lights);
        SpannableString findLightsHint = new SpannableString(foundString);
        // The first span runs from 13 to 5 characters before the end. For a 40-character string it
        // covers 27 to 35, and the second span covers 8 to 18, so the string needs at least 18
        // characters.
        findLightsHint.setSpan(new ForegroundColorSpan(color), foundString.length() - 13, foundString.length() - 5, 0);
        findLightsHint.setSpan(new ForegroundColorSpan(color), 8, 18, 0);
        mTvFindLight.setText(findLightsHint);

        String serialNumber = getString(R.string.enter_the_six_character_serial_number_below_and_search);
        SpannableString serial = new SpannableString(serialNumber);
        // Characters 23 to 37 are colored, so this string must be at least 37 characters long.
        serial.setSpan(new ForegroundColorSpan(color), 23, 37, 0);
        mTvSerialNumber.setText(serial);
    }
}
