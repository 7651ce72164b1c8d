/*
 * Full-screen dialog that hosts a ColorPickerView and relays its colour and ct events to a
 * ColorChangeCallback, tagging each with the Key_Unique_Id argument. Tab visibility comes from the
 * arguments in onCreate. The initial colour, ct and callback come from setters, which must run
 * before onActivityCreated for the colour and ct to reach the view. Cancelling the dialog reports
 * RESULT_OK to the target fragment.
 */
package philips.hue.colorpicker;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.philips.hue.R;

import philips.hue.ValueChangeListener;

public class ColorPickerFragment extends DialogFragment implements ValueChangeListener {
    @BindView(R.id.color_picker_view)
    ColorPickerView colorPickerView;

    private boolean showColorTab = true;
    private boolean showCtTab = true;
    private boolean showRecipeTab = true;
    /**
     * 0 means no ct, and onActivityCreated then skips it.
     */
    private int ct;
    /**
     * Null or empty means no initial colour.
     */
    private float[] color;
    private Unbinder unbinder;
    /**
     * Null when there are no arguments or no Key_Unique_Id; it is passed to the callback as is.
     */
    private String uniqueId;
    private ColorChangeCallback callback;

    public void setCt(int ct) {
        this.ct = ct;
    }

    /**
     * Runs from onActivityCreated, after onCreate has already read the tab flags from the same
     * Bundle.
     */
    private void readArguments() {
        Bundle args = getArguments();

        if (args != null) {
            uniqueId = args.getString("Key_Unique_Id");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        readArguments();

        // The fragment itself receives the view's events and forwards them to the callback.
        colorPickerView.setOnColorSelected(this);

        colorPickerView.setCtPickerVisible(showCtTab);
        colorPickerView.setColorPickerVisible(showColorTab);
        colorPickerView.setRecipeVisible(showRecipeTab);

        if (color != null && color.length != 0) {
            colorPickerView.setColor(color);
        }

        if (ct != 0) {
            colorPickerView.setCt(ct);
        }
    }

    @Override
    public void onColorChanged(int rgb, int ct, int intensity, boolean applyValue) {
        // A dialog made anew by the system (e.g. after rotation) has no callback.
        if (callback != null) {
            callback.onColorAndCtChanged(rgb, ct, intensity, uniqueId, applyValue);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, R.style.AppTheme_NoActionBar);

        Bundle extras = getArguments();
        if (extras != null) {
            // Each tab stays shown when its key is absent or there are no arguments.
            showColorTab = extras.getBoolean("Show_Color_Tab", true);
            showCtTab = extras.getBoolean("Show_CT_Tab", true);
            showRecipeTab = extras.getBoolean("Show_Recipe_Tab", true);
        }

        setHasOptionsMenu(true);
    }

    @Override
    public void onCtPicked(int color, int ct, boolean applyValue) {
        if (callback != null) {
            callback.onCtPicked(color, ct, uniqueId, applyValue);
        }
    }

    @Override
    public void onColorPicked(int color, boolean applyValue) {
        if (callback != null) {
            callback.onColorPicked(color, uniqueId, applyValue);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup parent,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_color_palette, parent, false);

        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the binding to a view that the fragment outlives.
        unbinder.unbind();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs in onStart, once the dialog exists, to stretch its window over the whole screen.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        applyStatusBarColor();
    }

    /**
     * Sets the dialog window's status bar color to black.
     */
    private void applyStatusBarColor() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || getDialog().getWindow() == null)
            return;

        getDialog().getWindow().setStatusBarColor(Color.BLACK);
    }

    /**
     * The picker is closed with back, which cancels the dialog; the target fragment then gets its
     * request code with RESULT_OK.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
    }

    public void setCallback(ColorChangeCallback callback) {
        this.callback = callback;
    }

    public void setColor(float[] color) {
        this.color = color;
    }

    /**
     * identifier is the fragment's uniqueId; done carries the applyValue flag from the picker.
     */
    public interface ColorChangeCallback {
        void onCtPicked(int color, int ct, String identifier, boolean done);

        void onColorAndCtChanged(int rgb, int ct, int intensity, String identifier, boolean done);

        void onColorPicked(int color, String identifier, boolean done);
    }
}
