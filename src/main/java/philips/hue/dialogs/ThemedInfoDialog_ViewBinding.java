/*
 * Binds ThemedInfoDialog's message text and two buttons from its layout, and routes their clicks
 * to onClickOk and onClickCancel, both of which receive the tapped view. The button views are held
 * so unbind can detach their listeners before dropping them.
 */
package philips.hue.dialogs;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.philips.hue.R;

public class ThemedInfoDialog_ViewBinding implements Unbinder {
  private ThemedInfoDialog target;

  private View saveView;

  private View cancelView;

  @UiThread
  public ThemedInfoDialog_ViewBinding(ThemedInfoDialog target, View source) {
    this.target = target;

    View view;
    // A required view that is missing or of another type throws, naming the field given in the
    // quoted text.
    target.mMessage = Utils.findRequiredViewAsType(source, R.id.tv_message, "field 'mMessage'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_save, "field 'mOkButton' and method 'onClickOk'");
    target.mOkButton = Utils.castView(view, R.id.btn_save, "field 'mOkButton'", Button.class);
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickOk(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_no, "field 'mCancelButton' and method 'onClickCancel'");
    target.mCancelButton = Utils.castView(view, R.id.btn_no, "field 'mCancelButton'", Button.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // Unlike the other bindings' cancel handlers, this one passes the clicked view on.
        target.onClickCancel(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ThemedInfoDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes a repeated unbind fail fast instead of clearing the fields twice.
    this.target = null;

    target.mMessage = null;
    target.mOkButton = null;
    target.mCancelButton = null;

    saveView.setOnClickListener(null);
    saveView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
