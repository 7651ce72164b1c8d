/*
 * ButterKnife view binding for NavigationViewAdapter.ItemViewHolder. The constructor finds the
 * icon, title and row layout in the given view and stores them in the holder's fields, and unbind
 * clears those fields again. ButterKnife.bind(this, itemView) in the holder finds this class by
 * its name.
 */
package philips.hue;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.philips.hue.R;

public class NavigationViewAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private NavigationViewAdapter.ItemViewHolder target;

  public NavigationViewAdapter$ItemViewHolder_ViewBinding(NavigationViewAdapter.ItemViewHolder target,
      View source) {
    this.target = target;

    // Each lookup passes the field's name so that a missing or wrongly typed view is reported with
    // it.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'imageView'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'title'", TextView.class);
    target.llMainLayout = Utils.findRequiredViewAsType(source, R.id.ll_main_layout, "field 'llMainLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    NavigationViewAdapter.ItemViewHolder target = this.target;
    // A second unbind throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.title = null;
    target.llMainLayout = null;
  }
}
