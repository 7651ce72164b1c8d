/*
 * Non-cancelable, full-width progress dialog that shows a message passed through its arguments, or
 * a default saving text.
 */
package philips.hue.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.philips.hue.R;

public class LoadingDialog extends DialogFragment {

    @BindView(R.id.tv_saving)
    TextView tvSaving;

    /**
     * Stores the message under "message" in the arguments, which survive the fragment being
     * recreated.
     */
    public static LoadingDialog newInstance(final String message) {
        final LoadingDialog dialog = new LoadingDialog();
        final Bundle args = new Bundle();
        args.putString("message", message);
        dialog.setArguments(args);
        return dialog;
    }

    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.loading_dialog, container, true);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside taps cannot dismiss it, so the caller must dismiss it.
        setCancelable(false);
        unbinder = ButterKnife.bind(this, view);
        if (getArguments() != null) {
            final String msg = getArguments().getString("message");
            // A null or empty message falls back to R.string.saving. With no arguments at all, the
            // layout's own text stays.
            if (!TextUtils.isEmpty(msg)) {
                tvSaving.setText(msg);
            } else {
                tvSaving.setText(R.string.saving);
            }
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set in onStart because the dialog's window exists by then. This widens it to the screen
        // width while its height still wraps its content.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
