package philips.hue.dialogs;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.philips.hue.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import philips.hue.api.HueClient;
import philips.hue.data.AddGroupListAdapter;
import philips.hue.data.PreferencesManager;
import philips.hue.model.Group;

/**
 * Dialog for naming a new group and picking entries from a list fetched from the bridge. Views,
 * the adapter and username only exist after onCreateView, so every other method here depends on it
 * having run.
 */
public class AddNewGroupDialog extends DialogFragment {

    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;
    @BindView(R.id.btn_save)
    TextView mOkButton;
    @BindView(R.id.btn_no)
    TextView mCancelButton;

    @BindView(R.id.rv_light_list)
    RecyclerView mLightListRv;

    @BindView(R.id.et_group_name)
    public EditText mGroupName;

    public AddGroupListAdapter adapter;
    private Unbinder unbinder;
    private OnGroupSaveListener listener;
    private String username;
    private Disposable groupsSubscription;

    /**
     * Fetches groups for the stored username. Results that arrive after the fragment has left its
     * activity are dropped by the filter. The spinner is hidden on both success and error, and an
     * error shows a long snackbar anchored to the cancel button. A request still running when the
     * dialog is destroyed is disposed there, as its views are gone.
     */
    public void loadGroups() {
        groupsSubscription = HueClient.getInstance().getApi().getGroups(username)
                        .map(Group::toList)
                        .observeOn(AndroidSchedulers.mainThread())
                        .filter(groups -> getActivity() != null)
                        .doOnTerminate(() -> mProgressBar.setVisibility(View.GONE))
                        .subscribe(groups -> {
                            // A null result leaves the list hidden and the adapter untouched.
                            if (groups != null) {
                                mLightListRv.setVisibility(View.VISIBLE);
                                List<Group> roomGroups = new ArrayList<>(groups);
                                adapter.setGroups(roomGroups);
                            }
                        }, error -> Snackbar.make(mCancelButton, R.string.couldnot_load_groups, Snackbar.LENGTH_LONG).show());
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list stays hidden until a non-null result arrives in loadGroups.
        loadGroups();
        mProgressBar.setVisibility(View.VISIBLE);
        mLightListRv.setVisibility(View.GONE);
    }

    @OnClick(R.id.btn_no)
    public void onClickCancel() {
        dismiss();
    }

    @OnClick(R.id.btn_save)
    void onClickOk(View view) {
        if (listener != null) {
            // The name is passed on trimmed, together with the adapter's current selection.
            listener.onSave(adapter.getSelectedIds(), mGroupName.getText().toString().trim());
        }
        // The dialog closes whether or not a listener is set.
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

        // requestFeature has to run before the dialog's content is installed, which is why it
        // happens here and not later.
        if (getDialog().getWindow() != null)
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        unbinder = ButterKnife.bind(this, view);
        getDialog().setCanceledOnTouchOutside(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mLightListRv.setLayoutManager(layoutManager);
        adapter = new AddGroupListAdapter(getActivity());
        mLightListRv.setAdapter(adapter);
        // Pre-filled default name that the user can overwrite.
        mGroupName.setText(R.string.add_room);
        // username is read here, so loadGroups must not run before onCreateView.
        username = PreferencesManager.getInstance().getLastConnectedUsername();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (groupsSubscription != null) {
            groupsSubscription.dispose();
        }
        unbinder.unbind();
    }

    public interface OnGroupSaveListener {
        void onSave(List<String> lightIds, String groupName);
    }
}
