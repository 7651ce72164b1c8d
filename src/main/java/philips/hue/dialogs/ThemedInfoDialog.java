/*
 * Shows a message with an optional title and one or two buttons. newInstance packs every text and
 * the negative button's visibility into the fragment arguments, and onCreateView reads them back
 * into the inflated layout. The click handlers run the listener held in a plain field, if any, and
 * then dismiss. The Unbinder made in onCreateView is released in onDestroyView, so the two must
 * stay paired.
 */
package philips.hue.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.philips.hue.R;

/**
 * Info dialog with a message, a positive button and an optional negative button. A button without
 * a listener just closes the dialog; with one, the listener runs and the dialog closes after it.
 * Listeners are not kept when the dialog is recreated.
 */
public class ThemedInfoDialog extends DialogFragment {

    /**
     * Argument keys. newInstance writes each one and onCreateView reads it, so both must use the
     * same constant.
     */
    private static final String KEY_TITLE = "title";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_POSITIVE = "positive";
    private static final String KEY_NEGATIVE = "negative";
    private static final String KEY_SHOW_NEGATIVE = "show_negative";

    TextView mMessage;
    Button mOkButton;
    Button mCancelButton;

    private Unbinder unbinder;
    /**
     * Null means the button only dismisses.
     */
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;

    /**
     * An empty title is not shown; a null button text keeps the layout's text. The negative
     * button is shown only when showNegative is true.
     */
    public static ThemedInfoDialog newInstance(String title, String message, String positiveText,
            String negativeText, boolean showNegative) {
        final ThemedInfoDialog dialog = new ThemedInfoDialog();
        final Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putString(KEY_MESSAGE, message);
        args.putString(KEY_POSITIVE, positiveText);
        args.putString(KEY_NEGATIVE, negativeText);
        args.putBoolean(KEY_SHOW_NEGATIVE, showNegative);
        dialog.setArguments(args);
        return dialog;
    }

    public void setPositiveButtonListener(View.OnClickListener listener) {
        this.positiveListener = listener;
    }

    public void setNegativeButtonListener(View.OnClickListener listener) {
        this.negativeListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to an empty bundle so that a dialog built without newInstance still inflates:
        // every getString then yields null and the negative button stays hidden.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        String title = args.getString(KEY_TITLE);

        // The title is a view of the layout, since the dialog themes show no window title.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated with attachToRoot false because the DialogFragment itself places the returned
        // view in its dialog.
        View view = inflater.inflate(R.layout.dialog_themed_info, container, false);
        // Binding happens before any field is touched below, and the Unbinder is kept for
        // onDestroyView.
        unbinder = ButterKnife.bind(this, view);

        TextView titleView = view.findViewById(R.id.tv_title);
        titleView.setText(title);
        // Example: a null or "" title hides the view with GONE, which takes no space, so the
        // message sits at the top.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);

        mMessage.setText(args.getString(KEY_MESSAGE));
        String positiveText = args.getString(KEY_POSITIVE);
        // Null keeps the layout's default label. An empty string is not null, so it blanks the
        // button.
        if (positiveText != null) {
            mOkButton.setText(positiveText);
        }
        String negativeText = args.getString(KEY_NEGATIVE);
        if (negativeText != null) {
            mCancelButton.setText(negativeText);
        }
        // A missing key reads false, so the negative button stays hidden unless asked for.
        mCancelButton.setVisibility(args.getBoolean(KEY_SHOW_NEGATIVE) ? View.VISIBLE : View.GONE);
        return view;
    }

    /**
     * The listener runs first and dismiss comes after, so the listener runs while the dialog is
     * still showing.
     */
    void onClickOk(View view) {
        if (positiveListener != null) {
            positiveListener.onClick(view);
        }
        dismiss();
    }

    void onClickCancel(View view) {
        if (negativeListener != null) {
            negativeListener.onClick(view);
        }
        dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after super, and releases what was bound in onCreateView.
        unbinder.unbind();
    }
}
