/*
 * Binds AddNewLightDialog's progress bar, two buttons, list and name field from the inflated
 * layout, and routes button clicks to onClickOk and onClickCancel. The two clickable views are
 * kept so unbind can remove their listeners. Unbind also nulls the dialog's fields and this
 * binding's target, so a second unbind throws.
 */
package philips.hue.dialogs;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.philips.hue.R;

public class AddNewLightDialog_ViewBinding implements Unbinder {
  private AddNewLightDialog target;

  private View saveView;

  private View cancelView;

  @UiThread
  public AddNewLightDialog_ViewBinding(AddNewLightDialog target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has another type, using the quoted field
    // text in the message.
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.btn_save, "field 'mOkButton' and method 'onClickOk'");
    // Both buttons are cast to Button here, matching the dialog's field types.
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
    // The cancel click ignores the tapped view and just calls onClickCancel.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickCancel();
      }
    });
    target.mLightListRv = Utils.findRequiredViewAsType(source, R.id.rv_light_list, "field 'mLightListRv'", RecyclerView.class);
    target.mGroupName = Utils.findRequiredViewAsType(source, R.id.et_group_name, "field 'mGroupName'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddNewLightDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressBar = null;
    target.mOkButton = null;
    target.mCancelButton = null;
    target.mLightListRv = null;
    target.mGroupName = null;

    // Detaching the listeners keeps a late click from reaching the dialog after its fields are
    // null.
    saveView.setOnClickListener(null);
    saveView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
