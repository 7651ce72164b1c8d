/*
 * Connects an AddNewLightActivity to its layout. The constructor looks up each bound view in
 * source, failing if one is missing or has the wrong type. It routes clicks on the plus and search
 * views to the activity's onClick through debouncing listeners. It keeps those two views so that
 * unbind, after nulling every view field, can detach their listeners. unbind may run only once; a
 * second call throws IllegalStateException.
 */
package philips.hue.lights;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.philips.hue.R;

public class AddNewLightActivity_ViewBinding implements Unbinder {
  private AddNewLightActivity target;

  /**
   * Held only so unbind can remove the click listeners set in the constructor.
   */
  private View plusView;
  private View searchView;

  public AddNewLightActivity_ViewBinding(AddNewLightActivity target, View source) {
    this.target = target;

    View view;
    target.mTvFindLight = Utils.findRequiredViewAsType(source, R.id.tv_find_light, "field 'mTvFindLight'", TextView.class);
    target.mTvSerialNumber = Utils.findRequiredViewAsType(source, R.id.tv_serial_number, "field 'mTvSerialNumber'", TextView.class);
    // The view is fetched untyped first so the same reference can be cast into the field, kept in
    // plusView and given a listener.
    view = Utils.findRequiredView(source, R.id.iv_plus, "field 'ivPlus' and method 'onClick'");
    target.ivPlus = Utils.castView(view, R.id.iv_plus, "field 'ivPlus'", ImageView.class);
    plusView = view;
    // DebouncingOnClickListener drops clicks that arrive before the previous debounced click has
    // been handled on the main thread, which stops a double tap from adding two rows or starting
    // two searches.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.mEtAddSerialNumber = Utils.findRequiredViewAsType(source, R.id.et_add_serial_code, "field 'mEtAddSerialNumber'", EditText.class);
    target.mLlAddMoreSerialNumber = Utils.findRequiredViewAsType(source, R.id.ll_add_more_serial_number, "field 'mLlAddMoreSerialNumber'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_search, "field 'mSearchButton' and method 'onClick'");
    target.mSearchButton = Utils.castView(view, R.id.btn_search, "field 'mSearchButton'", Button.class);
    searchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // mSerialContainer is a plain View, so no type check is made for it.
    target.mSerialContainer = Utils.findRequiredView(source, R.id.ll_serial_container, "field 'mSerialContainer'");
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", ImageView.class);
    // This binds the first iv_cross found in the layout; rows added later carry their own cross
    // views, wired in onClick.
    target.ivCross = Utils.findRequiredViewAsType(source, R.id.iv_cross, "field 'ivCross'", ImageView.class);
    target.mTvNoBridgeConnected = Utils.findRequiredViewAsType(source, R.id.tv_no_bridge_connected, "field 'mTvNoBridgeConnected'", TextView.class);
    target.mLlMainLayout = Utils.findRequiredViewAsType(source, R.id.ll_main_layout, "field 'mLlMainLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    AddNewLightActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvFindLight = null;
    target.mTvSerialNumber = null;
    target.ivPlus = null;
    target.mEtAddSerialNumber = null;
    target.mLlAddMoreSerialNumber = null;
    target.mSearchButton = null;
    target.mSerialContainer = null;
    target.imageView = null;
    target.ivCross = null;
    target.mTvNoBridgeConnected = null;
    target.mLlMainLayout = null;

    // The views can outlive the binding, so their listeners are cleared to keep clicks from
    // reaching an unbound activity.
    plusView.setOnClickListener(null);
    plusView = null;
    searchView.setOnClickListener(null);
    searchView = null;
  }
}
