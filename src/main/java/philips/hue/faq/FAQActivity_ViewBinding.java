/*
 * Connects a FAQActivity to its layout: the constructor fills faqContainer, which must exist in
 * source and be a LinearLayout. unbind clears it, and a second unbind throws
 * IllegalStateException.
 */
package philips.hue.faq;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.philips.hue.R;

public class FAQActivity_ViewBinding implements Unbinder {
  private FAQActivity target;

  public FAQActivity_ViewBinding(FAQActivity target, View source) {
    this.target = target;

    target.faqContainer = Utils.findRequiredViewAsType(source, R.id.faq_container, "field 'faqContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    FAQActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.faqContainer = null;
  }
}
