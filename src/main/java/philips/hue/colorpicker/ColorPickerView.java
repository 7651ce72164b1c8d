/*
 * Composite view that switches between a gradient colour picker, a colour-temperature picker and
 * an expandable recipe selector, and highlights the tab image of whichever one is active. Both
 * pickers report back through this view as their listener, and recipe taps arrive through
 * onRecipeSelected. Each event is forwarded to the single outside listener set by
 * setOnColorSelected, and the last colour temperature seen is kept in ct. That stored ct decides
 * which recipe is preselected when the selector opens, and it is pushed into the temperature
 * picker when its tab is chosen. Views are inflated and bound in init, before any public method
 * touches them.
 */
package philips.hue.colorpicker;

import android.content.Context;
import android.graphics.ColorFilter;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.philips.hue.R;

import philips.hue.ValueChangeListener;
import philips.hue.utils.UiUtils;
import philips.hue.widget.ExpandButtonView;

public class ColorPickerView extends RelativeLayout implements ValueChangeListener {

    @BindView(R.id.iv_color_select)
    ImageView ivColorSelect;

    @BindView(R.id.iv_ct_select)
    ImageView ivCtSelect;

    @BindView(R.id.gradient_color_picker)
    BaseColorPicker colorPicker;

    @BindView(R.id.ct_color_picker)
    BaseColorPicker ctPicker;

    @BindView(R.id.fl_parent)
    FrameLayout flParent;

    @BindView(R.id.expand_view)
    ExpandButtonView recipeSelector;
    @BindView(R.id.iv_recipe)
    ImageView ivRecipe;
    @BindView(R.id.rl_main)
    RelativeLayout rlMain;

    private Animation jumpUpAnimation;
    private Animation jumpDownAnimation;
    /**
     * Outside receiver of colour events; while it is null, events from the pickers and recipes are
     * dropped and do not update ct.
     */
    private ValueChangeListener colorSelectedListener;

    private Context context;
    /**
     * Last colour temperature set or reported, null until the first setCt or forwarded event;
     * recipes are matched by this value.
     */
    private Integer ct;

    public ColorPickerView(Context context) {
        // Every constructor funnels into the three-argument one, passing -1 as defStyleAttr when
        // none is given, so init runs once per instance.
        this(context, null, -1);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // With a root given, inflate attaches the layout to this view and returns this view
        // itself, so the bind call below gets the same object as target and source.
        View viewColorPicker = inflate(context, R.layout.view_color_picker, this);
        this.context = context;
        ButterKnife.bind(viewColorPicker, this);
        // loadAnimations reads the context field, so it must come after the assignment above;
        // setupListeners needs the bound views, so it must come after bind.
        loadAnimations();
        setupListeners();
    }

    /**
     * Handles a recipe tap: it stores the temperature, shows the image that selectRecipe returns
     * (always called with 254 as second argument), syncs the temperature picker, and forwards the
     * picker's current colour with applyValue true.
     */
    private void onRecipeSelected(int colorTemperature, int brightness) {
        ct = colorTemperature;
        ivRecipe.setImageResource(recipeSelector.selectRecipe(colorTemperature, 254));
        ctPicker.setCt(colorTemperature);
        onColorChanged(ctPicker.getCurrentCtColor(), colorTemperature, brightness, true);
    }

    /**
     * Opens or closes the recipe selector based on its current visibility. Closing plays the
     * jump-up animation, and only when it ends does it hide the selector, remove the picker
     * overlays and grey the recipe tab, so the selector stays visible while it animates. Opening
     * shows the selector at once, overlays both pickers and preselects a recipe from ct.
     */
    private void toggleRecipeSelector() {
        if (recipeSelector.getVisibility() == View.VISIBLE) {
            recipeSelector.startAnimation(jumpUpAnimation);
            recipeSelector.getAnimation().setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    recipeSelector.setVisibility(View.GONE);
                    setPickersOverlay(false);
                    ivRecipe.setBackground(ContextCompat.getDrawable(context, R.drawable.light_bg_grey));
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else {
            ivRecipe.setBackground(ContextCompat.getDrawable(context, R.drawable.white_bg));
            recipeSelector.startAnimation(jumpDownAnimation);
            recipeSelector.setVisibility(View.VISIBLE);
            setPickersOverlay(true);

            // Temperatures 156, 233 and 346 are preselected with 254, and 447 with 144; any other
            // value or null falls back to (447, 144), so for example ct 300 selects (447, 144).
            if (ct != null) {
                switch (ct) {
                    case 156:
                        recipeSelector.selectRecipe(ct, 254);
                        break;
                    case 233:
                        recipeSelector.selectRecipe(ct, 254);
                        break;
                    case 346:
                        recipeSelector.selectRecipe(ct, 254);
                        break;
                    case 447:
                        recipeSelector.selectRecipe(ct, 144);
                        break;
                    default:
                        recipeSelector.selectRecipe(447, 144);
                        break;
                }
            } else {
                recipeSelector.selectRecipe(447, 144);
            }
        }
    }

    /**
     * Turning the overlay on covers both pickers. Removing it also re-highlights the tab of
     * whichever picker is visible, checking the gradient picker first, and leaves the tabs alone
     * if neither picker is visible.
     */
    private void setPickersOverlay(boolean isOverlay) {
        if (isOverlay) {
            colorPicker.setViewOverlay(View.VISIBLE);
            ctPicker.setViewOverlay(View.VISIBLE);
        } else {
            colorPicker.setViewOverlay(View.GONE);
            ctPicker.setViewOverlay(View.GONE);
            if (colorPicker.getVisibility() == View.VISIBLE) {
                selectColorTab();
            } else if (ctPicker.getVisibility() == View.VISIBLE) {
                selectCtTab();
            }
        }
    }
    private void loadAnimations() {
        jumpDownAnimation = AnimationUtils.loadAnimation(context, R.anim.jump_to_down);
        jumpUpAnimation = AnimationUtils.loadAnimation(context, R.anim.jump_from_down);
    }

    private void setupListeners() {
        ivRecipe.setBackground(ContextCompat.getDrawable(context, R.drawable.light_bg_grey));
        if (ct != null && ct > 0) {
            setCt(this.ct);
        }
        // Both pickers report back into this view, so their events pass through the listener check
        // and the ct tracking below.
        recipeSelector.setOnRecipeSelected(this::onRecipeSelected);
        colorPicker.setColorSelectedListener(this);
        ctPicker.setColorSelectedListener(this);
    }

    /**
     * Shows the selector without animation, for a preset temperature applied from outside. The
     * image comes from selectRecipe with the ct field, so the field must already hold the preset;
     * both picker tabs are greyed while the selector is shown.
     */
    private void showRecipeSelector() {
        ivRecipe.setBackground(ContextCompat.getDrawable(context, R.drawable.white_bg));
        recipeSelector.setVisibility(View.VISIBLE);
        ivRecipe.setImageResource(recipeSelector.selectRecipe(ct, 254));
        setPickersOverlay(true);
        ivCtSelect.setBackground(ContextCompat.getDrawable(context, R.drawable.light_bg_grey));
        ivColorSelect.setBackground(ContextCompat.getDrawable(context, R.drawable.light_bg_grey));
    }

    public void selectCtTab() {
        ivColorSelect.setBackground(ContextCompat.getDrawable(context, R.drawable.light_bg_grey));
        ivCtSelect.setBackground(ContextCompat.getDrawable(context, R.drawable.white_bg));
        ivRecipe.setBackground(ContextCompat.getDrawable(context, R.drawable.light_bg_grey));
    }

    /**
     * A preset temperature highlights its recipe and opens the selector; any other value, for
     * example 300, hides the gradient picker, shows the temperature picker and selects its tab.
     */
    public void updateRecipeSelection(int ct) {
        // Recipe presets are identified by their colour temperature
        switch (ct) {
            case 156:
                recipeSelector.highlightEnergize();
                showRecipeSelector();
                break;
            case 233:
                recipeSelector.highlightConcentrate();
                showRecipeSelector();
                break;
            case 346:
                recipeSelector.highlightRead();
                showRecipeSelector();
                break;
            case 447:
                recipeSelector.highlightRelax();
                showRecipeSelector();
                break;
            default:
                colorPicker.setVisibility(GONE);
                ctPicker.setVisibility(VISIBLE);
                selectCtTab();
                break;
        }
    }

    /**
     * ct is recorded and the event forwarded only when a listener is set; without one, the
     * temperature is discarded along with the event.
     */
    @Override
    public void onColorChanged(int rgb, int colorTemperature, int brightness, boolean applyValue) {
        if (this.colorSelectedListener != null) {
            this.ct = colorTemperature;
            this.colorSelectedListener.onColorChanged(rgb, colorTemperature, brightness, applyValue);
        }
    }

    @Override
    public void onCtPicked(int color, int ct, boolean applyValue) {
        if (this.colorSelectedListener != null) {
            this.ct = ct;
            this.colorSelectedListener.onCtPicked(color, ct, applyValue);
        }
    }

    @Override
    public void onColorPicked(int color, boolean applyValue) {
        if (this.colorSelectedListener != null)
            this.colorSelectedListener.onColorPicked(color, applyValue);
    }

    @BindView(R.id.ll_view)
    LinearLayout llView;

    /**
     * Shows or hides the temperature picker together with its tab; the temperature tab is
     * highlighted in both cases.
     */
    public void setCtPickerVisible(boolean visible) {
        if (visible) {
            ctPicker.setVisibility(View.VISIBLE);
            llCt.setVisibility(View.VISIBLE);
        } else {
            ctPicker.setVisibility(View.GONE);
            llCt.setVisibility(View.GONE);
        }
        selectCtTab();
    }

    @BindView(R.id.ll_color)
    LinearLayout llColor;
    @BindView(R.id.ll_ct)
    LinearLayout llCt;
    @BindView(R.id.ll_recipe)
    LinearLayout llRecipe;

    /**
     * The colour and temperature tabs first close an open recipe selector with its animation, then
     * show their picker without an overlay, and the temperature tab also pushes the stored ct into
     * its picker. The recipe tab greys the other two tabs and toggles the selector.
     */
    @OnClick({R.id.ll_color, R.id.ll_ct, R.id.ll_recipe})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_color:
                if (recipeSelector.getVisibility() == View.VISIBLE) {
                    toggleRecipeSelector();
                }
                colorPicker.setVisibility(View.VISIBLE);
                ctPicker.setVisibility(View.GONE);
                colorPicker.setViewOverlay(View.GONE);
                selectColorTab();
                break;
            case R.id.ll_ct:
                if (recipeSelector.getVisibility() == View.VISIBLE) {
                    toggleRecipeSelector();
                }
                ctPicker.setVisibility(View.VISIBLE);
                colorPicker.setVisibility(View.GONE);
                ctPicker.setViewOverlay(View.GONE);
                selectCtTab();
                ctPicker.setCt(ct);
                break;
            case R.id.ll_recipe:
                ivCtSelect.setBackground(ContextCompat.getDrawable(context, R.drawable.light_bg_grey));
                ivColorSelect.setBackground(ContextCompat.getDrawable(context, R.drawable.light_bg_grey));
                toggleRecipeSelector();
                break;
        }
    }

    public void selectColorTab() {
        ivColorSelect.setBackground(ContextCompat.getDrawable(context, R.drawable.white_bg));
        ivCtSelect.setBackground(ContextCompat.getDrawable(context, R.drawable.light_bg_grey));
        ivRecipe.setBackground(ContextCompat.getDrawable(context, R.drawable.light_bg_grey));
    }

    /**
     * Showing the gradient picker also hides the temperature picker, while hiding it leaves the
     * temperature picker as it was; the colour tab is highlighted either way.
     */
    public void setColorPickerVisible(boolean visible) {
        if (visible) {
            colorPicker.setVisibility(View.VISIBLE);
            llColor.setVisibility(View.VISIBLE);
            ctPicker.setVisibility(View.GONE);
        } else {
            colorPicker.setVisibility(View.GONE);
            llColor.setVisibility(View.GONE);
        }
        selectColorTab();
    }

    public void clearBackground() {
        rlMain.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
    }

    public void setRecipeVisible(boolean visible) {
        if (visible) {
            llRecipe.setVisibility(VISIBLE);
        } else {
            llRecipe.setVisibility(GONE);
        }
    }

    public ValueChangeListener getOnColorSelected() {
        return colorSelectedListener;
    }

    public void setColor(float[] xy) {
        colorPicker.setColor(xy);
    }

    /**
     * ct is stored before updateRecipeSelection because showRecipeSelector reads the field, not
     * the argument. For example, setCt(346) highlights the read recipe and opens the selector,
     * while setCt(300) shows the temperature picker.
     */
    public void setCt(Integer ct) {
        this.ct = ct;
        ctPicker.setCt(ct);
        updateRecipeSelection(ct);
    }

    public void setOnColorSelected(ValueChangeListener listener) {
        this.colorSelectedListener = listener;
    }

    /**
     * Enables or greys out the controls by light power state. Picker touchability changes only
     * while the recipe selector is hidden, so an open selector leaves the pickers as they are.
     * When off, the tabs lose clickability, their images get a grayscale filter and the recipes
     * are disabled.
     */
    public void setViewByLightState(boolean on) {
        if (recipeSelector.getVisibility() == GONE) {
            colorPicker.setTouchable(on);
            ctPicker.setTouchable(on);
        }
        llCt.setClickable(on);
        llColor.setClickable(on);
        llRecipe.setClickable(on);

        if (on) {
            ivColorSelect.setColorFilter(null);
            ivCtSelect.setColorFilter(null);
            ivRecipe.setColorFilter(null);
            recipeSelector.enableRecipes();
        } else {
            ColorFilter colorFilter = UiUtils.grayscaleFilter();
            ivColorSelect.setColorFilter(colorFilter);
            ivCtSelect.setColorFilter(colorFilter);
            ivRecipe.setColorFilter(colorFilter);
            recipeSelector.disableRecipes();
        }
    }
}
