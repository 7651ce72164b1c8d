/*
 * Compound view with four recipe choices (read, concentrate, relax, energize), each an icon plus a
 * label inside a clickable container. A tap clears all highlights, highlights the tapped choice
 * and reports a hue read from integer resources plus a fixed brightness to the registered
 * listener. Callers can also highlight by recipe code through selectRecipe, which returns the
 * matching icon drawable, and grey out or restore all four choices with disableRecipes and
 * enableRecipes.
 */
package philips.hue.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.philips.hue.R;

import philips.hue.utils.UiUtils;

public class ExpandButtonView extends LinearLayout {

  /**
   * Receives the hue and brightness of the choice the user tapped.
   */
  public interface RecipeChangeListener {
    void onRecipeChanged(int newColorHue, int newColorBrightness);
  }

  @BindView(R.id.iv_recipe_read)
  ImageView ivRecipeRead;
  @BindView(R.id.tv_read)
  TextView tvRead;
  @BindView(R.id.iv_recipe_conc)
  ImageView ivRecipeConc;
  @BindView(R.id.tv_conc)
  TextView tvConc;
  @BindView(R.id.iv_recipe_relax)
  ImageView ivRecipeRelax;
  @BindView(R.id.tv_relax)
  TextView tvRelax;
  @BindView(R.id.iv_recipe_energize)
  ImageView ivRecipeEnergize;
  @BindView(R.id.tv_energize)
  TextView tvEnergize;
  @BindView(R.id.ll_container)
  LinearLayout llContainer;
  @BindView(R.id.rl_recipe_read)
  RelativeLayout recipeReadRl;
  @BindView(R.id.rl_recipe_conc)
  RelativeLayout recipeConcRl;
  @BindView(R.id.rl_recipe_relax)
  RelativeLayout recipeRelaxRl;
  @BindView(R.id.rl_recipe_energize)
  RelativeLayout recipeEnergizeRl;

  /**
   * Holds at most one listener; it is public, so it can also be set without setOnRecipeSelected.
   */
  public RecipeChangeListener recipeListener;

  public ExpandButtonView(Context context) {
    // Passes -1 as defStyle; all three constructors end in initView, so the bound fields are ready
    // once construction finishes.
    this(context, null, -1);
  }

  public ExpandButtonView(Context context, AttributeSet attrs) {
    this(context, attrs, -1);
  }

  public ExpandButtonView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initView(context);
  }

  private void initView(Context context) {
    // Inflating with this as root adds the layout's children to this view and returns this view,
    // so the binding finds every bound view among them and attaches the click handlers.
    View rootView = inflate(context, R.layout.view_expand_layout, this);
    ButterKnife.bind(rootView, this);
  }

  private void notifyRecipeChanged(int newColorHue, int newColorBrightness) {
    // With no listener the change is dropped silently.
    if (recipeListener != null) {
      recipeListener.onRecipeChanged(newColorHue, newColorBrightness);
    }
  }

  /**
   * Highlights the choice for a recipe code and returns its circle drawable; 447 highlights relax
   * and returns relax_circle, while 346 or any unknown code highlights read and returns reading.
   * Earlier highlights stay, so callers wanting a single highlight call resetHighlights first.
   */
  public int selectRecipe(final int recipe, final int colorBrightness) {
    int currentColorRecipeIcon = R.drawable.reading;

    switch (recipe) {
      case 156:
        highlightEnergize();
        currentColorRecipeIcon = R.drawable.energize_circle;
        break;

      case 447:
        highlightRelax();
        currentColorRecipeIcon = R.drawable.relax_circle;
        break;

      case 233:
        highlightConcentrate();
        currentColorRecipeIcon = R.drawable.concentrate_circle;
        break;

      case 346:
        highlightRead();
        break;

      default:
        highlightRead();
        break;
    }

    return currentColorRecipeIcon;
  }

  /**
   * Each highlight method gives one icon the white background and shows its label, leaving the
   * other choices unchanged.
   */
  public void highlightEnergize() {
    ivRecipeEnergize.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.white_bg));
    tvEnergize.setVisibility(VISIBLE);
  }

  public void highlightRelax() {
    ivRecipeRelax.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.white_bg));
    tvRelax.setVisibility(VISIBLE);
  }

  public void highlightConcentrate() {
    ivRecipeConc.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.white_bg));
    tvConc.setVisibility(VISIBLE);
  }

  public void highlightRead() {
    ivRecipeRead.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.white_bg));
    tvRead.setVisibility(VISIBLE);
  }

  /**
   * Returns all four choices to the grey background with hidden labels; GONE also frees the
   * labels' layout space.
   */
  public void resetHighlights() {
    ivRecipeRead.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.light_bg_grey));
    ivRecipeEnergize.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.light_bg_grey));
    ivRecipeRelax.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.light_bg_grey));
    ivRecipeConc.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.light_bg_grey));

    tvRead.setVisibility(GONE);
    tvEnergize.setVisibility(GONE);
    tvConc.setVisibility(GONE);
    tvRelax.setVisibility(GONE);
  }

  public void disableRecipes() {
    // One filter instance is shared by all four icons.
    ColorFilter grayscaleFilter = UiUtils.grayscaleFilter();
    ivRecipeRead.setColorFilter(grayscaleFilter);
    ivRecipeEnergize.setColorFilter(grayscaleFilter);
    ivRecipeRelax.setColorFilter(grayscaleFilter);
    ivRecipeConc.setColorFilter(grayscaleFilter);

    // Disabled containers do not perform clicks, so onViewClicked is not reached until
    // enableRecipes runs.
    recipeReadRl.setEnabled(false);
    recipeConcRl.setEnabled(false);
    recipeRelaxRl.setEnabled(false);
    recipeEnergizeRl.setEnabled(false);
  }

  public void enableRecipes() {
    // A null filter removes the grayscale set by disableRecipes.
    ivRecipeRead.setColorFilter(null);
    ivRecipeEnergize.setColorFilter(null);
    ivRecipeRelax.setColorFilter(null);
    ivRecipeConc.setColorFilter(null);

    recipeReadRl.setEnabled(true);
    recipeConcRl.setEnabled(true);
    recipeRelaxRl.setEnabled(true);
    recipeEnergizeRl.setEnabled(true);
  }

  public RecipeChangeListener getOnRecipeSelected() {
    return recipeListener;
  }

  public void setOnRecipeSelected(RecipeChangeListener listener) {
    this.recipeListener = listener;
  }

  @OnClick({
          R.id.rl_recipe_read, R.id.rl_recipe_conc, R.id.rl_recipe_relax, R.id.rl_recipe_energize
  })
  public void onViewClicked(View view) {
    switch (view.getId()) {
      case R.id.rl_recipe_read:
        resetHighlights();
        highlightRead();
        notifyRecipeChanged(getContext().getResources().getInteger(R.integer.read), 254);
        break;
      case R.id.rl_recipe_conc:
        resetHighlights();
        highlightConcentrate();
        notifyRecipeChanged(getContext().getResources().getInteger(R.integer.focus), 254);
        break;
      case R.id.rl_recipe_relax:
        resetHighlights();
        highlightRelax();
        notifyRecipeChanged(getContext().getResources().getInteger(R.integer.relax), 144);
        break;
      case R.id.rl_recipe_energize:
        resetHighlights();
        highlightEnergize();
        notifyRecipeChanged(getContext().getResources().getInteger(R.integer.energise), 254);
        break;
    }
  }
}
