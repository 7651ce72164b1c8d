/*
 * Base fragment that turns on its options menu and keeps a ThemedDialogHandler in step with its
 * lifecycle. The handler is created in onCreate, given the host activity and resumed on resume,
 * paused on pause, and has its activity cleared on destroy. The fragment also shows and hides one
 * loading dialog at a time.
 */
package philips.hue;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import philips.hue.dialogs.LoadingDialog;
import philips.hue.utils.messaging.ThemedDialogHandler;

public abstract class BaseFragment extends Fragment {

    public ThemedDialogHandler dialogHandler;
    /**
     * Only the most recent loading dialog is kept; each show replaces this reference, so
     * dismissLoadingDialog reaches only the newest one.
     */
    private LoadingDialog loadingDialog;

    protected void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.getDialog() != null && loadingDialog.getDialog().isShowing()) {
            loadingDialog.getDialog().dismiss();
        }
    }

    /**
     * The fragment must be attached, because getActivity() supplies the fragment manager.
     */
    protected void showLoadingDialog(String text) {
        loadingDialog = LoadingDialog.newInstance(text);
        loadingDialog.show(getActivity().getSupportFragmentManager(), null);
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogHandler = new ThemedDialogHandler();
    }

    @Override public void onDestroy() {
        super.onDestroy();
        dialogHandler.setActivity(null);
    }

    @Override public void onPause() {
        super.onPause();
        dialogHandler.pause();
    }

    @Override public void onResume() {
        super.onResume();
        dialogHandler.setActivity(getActivity());
        dialogHandler.resume();
    }
}
