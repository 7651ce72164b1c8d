/*
 * Binds the three row views of an AddGroupListAdapter holder to its fields and clears them again
 * on unbind. The holder stays referenced here until unbind runs.
 */
package philips.hue.data;

import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.philips.hue.R;

public class AddGroupListAdapter$GroupListHolder_ViewBinding implements Unbinder {
  private AddGroupListAdapter.GroupListHolder target;

  public AddGroupListAdapter$GroupListHolder_ViewBinding(AddGroupListAdapter.GroupListHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the layout lacks the id or the view has another type, so a missing
    // view fails at bind time rather than on first use.
    target.llCheckbox = Utils.findRequiredViewAsType(source, R.id.main_layout_checkbox, "field 'llCheckbox'", LinearLayout.class);
    target.cbLights = Utils.findRequiredViewAsType(source, R.id.cb_select_light, "field 'cbLights'", AppCompatCheckBox.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.light_name, "field 'tvName'", TextView.class);
  }

  @Override
  public void unbind() {
    AddGroupListAdapter.GroupListHolder target = this.target;
    // A second unbind throws because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llCheckbox = null;
    target.cbLights = null;
    target.tvName = null;
  }
}
