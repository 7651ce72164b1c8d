/*
 * Connects ExpandButtonView to its inflated layout: the constructor looks up each child view by
 * id, stores it in the target's fields and routes clicks on the four recipe containers to
 * onViewClicked. unbind reverses this once, clearing the fields and detaching the click listeners;
 * a second call throws.
 */
package philips.hue.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.philips.hue.R;

public class ExpandButtonView_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the binding as cleared.
   */
  private ExpandButtonView target;

  /**
   * Kept so unbind can remove the listener from each container.
   */
  private View recipeReadView;

  private View recipeConcView;

  private View recipeRelaxView;

  private View recipeEnergizeView;

  public ExpandButtonView_ViewBinding(final ExpandButtonView target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when an id is absent or the view has another type; the quoted
    // text names the field in that error.
    target.ivRecipeRead = Utils.findRequiredViewAsType(source, R.id.iv_recipe_read, "field 'ivRecipeRead'", ImageView.class);
    target.tvRead = Utils.findRequiredViewAsType(source, R.id.tv_read, "field 'tvRead'", TextView.class);
    target.ivRecipeConc = Utils.findRequiredViewAsType(source, R.id.iv_recipe_conc, "field 'ivRecipeConc'", ImageView.class);
    target.tvConc = Utils.findRequiredViewAsType(source, R.id.tv_conc, "field 'tvConc'", TextView.class);
    target.ivRecipeRelax = Utils.findRequiredViewAsType(source, R.id.iv_recipe_relax, "field 'ivRecipeRelax'", ImageView.class);
    target.tvRelax = Utils.findRequiredViewAsType(source, R.id.tv_relax, "field 'tvRelax'", TextView.class);
    target.ivRecipeEnergize = Utils.findRequiredViewAsType(source, R.id.iv_recipe_energize, "field 'ivRecipeEnergize'", ImageView.class);
    target.tvEnergize = Utils.findRequiredViewAsType(source, R.id.tv_energize, "field 'tvEnergize'", TextView.class);
    target.llContainer = Utils.findRequiredViewAsType(source, R.id.ll_container, "field 'llContainer'", LinearLayout.class);
    // The container is looked up once and then cast, because the same view backs both a field and
    // the click method.
    view = Utils.findRequiredView(source, R.id.rl_recipe_read, "field 'recipeReadRl' and method 'onViewClicked'");
    target.recipeReadRl = Utils.castView(view, R.id.rl_recipe_read, "field 'recipeReadRl'", RelativeLayout.class);
    recipeReadView = view;
    // DebouncingOnClickListener drops a click that arrives before the previous click's re-enable
    // post has run, so a double tap does not call onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The other three containers follow the same steps with their own ids and fields.
    view = Utils.findRequiredView(source, R.id.rl_recipe_conc, "field 'recipeConcRl' and method 'onViewClicked'");
    target.recipeConcRl = Utils.castView(view, R.id.rl_recipe_conc, "field 'recipeConcRl'", RelativeLayout.class);
    recipeConcView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_recipe_relax, "field 'recipeRelaxRl' and method 'onViewClicked'");
    target.recipeRelaxRl = Utils.castView(view, R.id.rl_recipe_relax, "field 'recipeRelaxRl'", RelativeLayout.class);
    recipeRelaxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_recipe_energize, "field 'recipeEnergizeRl' and method 'onViewClicked'");
    target.recipeEnergizeRl = Utils.castView(view, R.id.rl_recipe_energize, "field 'recipeEnergizeRl'", RelativeLayout.class);
    recipeEnergizeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ExpandButtonView target = this.target;
    // Calling unbind a second time throws instead of touching the views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, any target method that touches these fields fails with a NullPointerException.
    target.ivRecipeRead = null;
    target.tvRead = null;
    target.ivRecipeConc = null;
    target.tvConc = null;
    target.ivRecipeRelax = null;
    target.tvRelax = null;
    target.ivRecipeEnergize = null;
    target.tvEnergize = null;
    target.llContainer = null;
    target.recipeReadRl = null;
    target.recipeConcRl = null;
    target.recipeRelaxRl = null;
    target.recipeEnergizeRl = null;

    // Removing the listeners drops their references to the target.
    recipeReadView.setOnClickListener(null);
    recipeReadView = null;
    recipeConcView.setOnClickListener(null);
    recipeConcView = null;
    recipeRelaxView.setOnClickListener(null);
    recipeRelaxView = null;
    recipeEnergizeView.setOnClickListener(null);
    recipeEnergizeView = null;
  }
}
