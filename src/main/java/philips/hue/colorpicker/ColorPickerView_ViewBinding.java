/*
 * Connects ColorPickerView's annotated fields to views found by ID in a source view, and routes
 * taps on the three tab containers to onViewClicked. All lookups are required ones, so a missing
 * view or a view of the wrong type fails during construction rather than on later use. unbind
 * reverses everything and may be called only once.
 */
package philips.hue.colorpicker;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.philips.hue.R;

import philips.hue.widget.ExpandButtonView;

public class ColorPickerView_ViewBinding implements Unbinder {
  private ColorPickerView target;

  /**
   * The tab containers are kept here so unbind can detach their click listeners after the target's
   * fields have been nulled.
   */
  private View llColorView;

  private View llCtView;

  private View llRecipeView;

  public ColorPickerView_ViewBinding(final ColorPickerView target, View source) {
    this.target = target;

    View view;
    target.ivColorSelect = Utils.findRequiredViewAsType(source, R.id.iv_color_select, "field 'ivColorSelect'", ImageView.class);
    target.ivCtSelect = Utils.findRequiredViewAsType(source, R.id.iv_ct_select, "field 'ivCtSelect'", ImageView.class);
    target.ivRecipe = Utils.findRequiredViewAsType(source, R.id.iv_recipe, "field 'ivRecipe'", ImageView.class);
    target.llView = Utils.findRequiredViewAsType(source, R.id.ll_view, "field 'llView'", LinearLayout.class);
    target.colorPicker = Utils.findRequiredViewAsType(source, R.id.gradient_color_picker, "field 'colorPicker'", BaseColorPicker.class);
    target.ctPicker = Utils.findRequiredViewAsType(source, R.id.ct_color_picker, "field 'ctPicker'", BaseColorPicker.class);
    target.recipeSelector = Utils.findRequiredViewAsType(source, R.id.expand_view, "field 'recipeSelector'", ExpandButtonView.class);
    target.rlMain = Utils.findRequiredViewAsType(source, R.id.rl_main, "field 'rlMain'", RelativeLayout.class);
    // Each tab container is looked up once and cast into its field, so the same view object fills
    // the field and receives the click listener.
    view = Utils.findRequiredView(source, R.id.ll_color, "field 'llColor' and method 'onViewClicked'");
    target.llColor = Utils.castView(view, R.id.ll_color, "field 'llColor'", LinearLayout.class);
    llColorView = view;
    // Butter Knife's debouncing listener drops repeat clicks that arrive in quick succession, so a
    // fast double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_ct, "field 'llCt' and method 'onViewClicked'");
    target.llCt = Utils.castView(view, R.id.ll_ct, "field 'llCt'", LinearLayout.class);
    llCtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_recipe, "field 'llRecipe' and method 'onViewClicked'");
    target.llRecipe = Utils.castView(view, R.id.ll_recipe, "field 'llRecipe'", LinearLayout.class);
    llRecipeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.flParent = Utils.findRequiredViewAsType(source, R.id.fl_parent, "field 'flParent'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    ColorPickerView target = this.target;
    // target doubles as the bound flag: it is cleared first, so a second unbind throws instead of
    // touching fields that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivColorSelect = null;
    target.ivCtSelect = null;
    target.ivRecipe = null;
    target.llView = null;
    target.colorPicker = null;
    target.ctPicker = null;
    target.recipeSelector = null;
    target.rlMain = null;
    target.llColor = null;
    target.llCt = null;
    target.llRecipe = null;
    target.flParent = null;

    // Detaching the listeners stops the container views from holding the target through the
    // anonymous listeners.
    llColorView.setOnClickListener(null);
    llColorView = null;
    llCtView.setOnClickListener(null);
    llCtView = null;
    llRecipeView.setOnClickListener(null);
    llRecipeView = null;
  }
}
