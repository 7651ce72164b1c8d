/*
 * Dialog that lists the bridge's lights as selectable rows and, on save, passes the chosen light
 * ids plus a group name to a registered listener. With a "group" Parcelable in its arguments it
 * opens in edit mode: the group's lights are preselected and the name field is disabled. Without
 * arguments it starts empty with a name hint. onCreateView must run first, because it binds the
 * views, builds the adapter and reads the username that both light loaders send to the bridge.
 * Each loader enqueues an asynchronous call, and its callbacks return early if the fragment has
 * left its activity.
 */
package philips.hue.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.philips.hue.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import philips.hue.api.HueClient;
import philips.hue.data.AddNewLightListAdapter;
import philips.hue.data.PreferencesManager;
import philips.hue.model.Group;
import philips.hue.model.Light;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import timber.log.Timber;

public class AddNewLightDialog extends DialogFragment {

    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;
    @BindView(R.id.btn_save)
    Button mOkButton;
    @BindView(R.id.btn_no)
    Button mCancelButton;

    @BindView(R.id.rv_light_list)
    RecyclerView mLightListRv;

    @BindView(R.id.et_group_name)
    public EditText mGroupName;

    public AddNewLightListAdapter adapter;
    private Unbinder unbinder;
    private OnLightSaveListener listener;
    private String username;
    /**
     * Existing groups, used only to reject a duplicate name on save; when this is null that check
     * is skipped.
     */
    private List<Group> groups;

    /**
     * Loads all lights for the stored username and shows them in the list.
     */
    private void loadLights() {
        mProgressBar.setVisibility(View.VISIBLE);
        // Filled inside the callback, which runs after this method has returned.
        final List<Light> lightsList = new ArrayList<>();
        Call<Map<String, Light>> call = HueClient.getInstance().getApi().getLightsCall(username);
        call.enqueue(new Callback<Map<String, Light>>() {
            @Override
            public void onResponse(Call<Map<String, Light>> call, Response<Map<String, Light>> response) {
                if (getActivity() == null) return;
                mProgressBar.setVisibility(View.GONE);
                mLightListRv.setVisibility(View.VISIBLE);
                if (response.body() != null) {
                    // Each light's identifier comes from its map key: a body of {"1": A, "2": B}
                    // gives A the id "1" and B the id "2".
                    for (Map.Entry<String, Light> entry : response.body().entrySet()) {
                        entry.getValue().setIdentifier(entry.getKey());
                        lightsList.add(entry.getValue());
                    }
                    adapter.setLights(lightsList);
                }
            }

            @Override
            public void onFailure(Call<Map<String, Light>> call, Throwable t) {
                if (getActivity() == null) return;
                Timber.d(t, "Error while getting lights");
                mProgressBar.setVisibility(View.GONE);
                // On failure the spinner is hidden and the list is shown but stays empty, and the
                // error is only logged.
                mLightListRv.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Must be called before the user taps save for the duplicate-name check to apply.
     */
    public void setGroups(final List<Group> groups) {
        this.groups = groups;
    }

    public void showGroupLights(final Group group) {
        mProgressBar.setVisibility(View.VISIBLE);
        final List<Light> lightsList = new ArrayList<>();
        Call<Map<String, Light>> call = HueClient.getInstance().getApi().getLightsCall(username);
        call.enqueue(new Callback<Map<String, Light>>() {
            @Override
            public void onResponse(Call<Map<String, Light>> call, Response<Map<String, Light>> response) {
                if (getActivity() == null) return;
                mProgressBar.setVisibility(View.GONE);
                mLightListRv.setVisibility(View.VISIBLE);
                if (response.body() != null) {
                    for (Map.Entry<String, Light> entry : response.body().entrySet()) {
                        entry.getValue().setIdentifier(entry.getKey());
                        lightsList.add(entry.getValue());
                    }
                    // The group's lights are marked selected before the list is handed to the
                    // adapter, so they appear checked.
                    adapter.addAllSelected(group.getLights());
                    adapter.setLights(lightsList);
                }
            }

            @Override
            public void onFailure(Call<Map<String, Light>> call, Throwable t) {
                Timber.d(t, "Error while getting lights");
                if (getActivity() == null) return;
                mProgressBar.setVisibility(View.GONE);
                mLightListRv.setVisibility(View.VISIBLE);
            }
        });
    }

    public void setOnSaveListener(OnLightSaveListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so username, adapter and views are ready for either loader.
        if (getArguments() != null) {
            Group group = getArguments().getParcelable("group");
            showGroupLights(group);
            mGroupName.setEnabled(false);
        } else {
            loadLights();
            mGroupName.setHint(R.string.group_name);
        }
    }

    @OnClick(R.id.btn_no)
    public void onClickCancel() {
        dismiss();
    }

    @OnClick(R.id.btn_save)
    void onClickOk(View view) {
        // With no listener nothing is validated or saved, and the dialog just closes.
        if (listener != null) {
            // Reject a name that an existing group already uses
            if (groups != null) {
                for (Group group : groups) {
                    // The comparison ignores case and surrounding spaces, so " Kitchen" matches an
                    // existing "kitchen". The error stays on the field and the dialog remains
                    // open.
                    if (group.getName().equalsIgnoreCase(mGroupName.getText().toString().trim())) {
                        mGroupName.setError(getString(R.string.name_already_taken));
                        return;
                    }
                }
            }
            listener.onSave(adapter.getSelectedIds(), mGroupName.getText().toString().trim());
        }
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_new_group, container, false);

        // Views must be bound before the RecyclerView setup below uses mLightListRv.
        unbinder = ButterKnife.bind(this, view);
        getDialog().setCanceledOnTouchOutside(true);

        // The title feature has to be requested before the dialog's content is set, which happens
        // after onCreateView returns.
        if (getDialog().getWindow() != null)
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // username is set here, so both loaders must run after onCreateView, as they do from
        // onActivityCreated.
        username = PreferencesManager.getInstance().getLastConnectedUsername();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mLightListRv.setLayoutManager(layoutManager);
        adapter = new AddNewLightListAdapter(getActivity());
        mLightListRv.setAdapter(adapter);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding here leaves the view fields null between this call and the next onCreateView.
        unbinder.unbind();
    }

    public interface OnLightSaveListener {
        void onSave(List<String> lightIds, String groupName);
    }
}
