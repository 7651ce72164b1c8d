/*
 * Shows the ThemedInfoDialog carried in a message whose what is 100003 on the stored activity's
 * fragment manager and ignores other codes; since every message is queued while paused, dialogs
 * sent in that time appear after resume.
 */
package philips.hue.utils.messaging;

import android.os.Message;
import android.support.v4.app.FragmentActivity;

import philips.hue.dialogs.ThemedInfoDialog;

public class ThemedDialogHandler extends PausableHandler {

  protected FragmentActivity activity;

  public final void setActivity(FragmentActivity activity) {
    this.activity = activity;
  }

  @Override protected boolean shouldQueue(Message msg) {
    return true;
  }

  @Override protected void processMessage(Message msg) {
    // Messages delivered before an activity is set are dropped, not queued.
    if (this.activity != null) {
      switch (msg.what) {
        default:
          break;
        case 100003:
          ((ThemedInfoDialog) msg.obj).show(this.activity.getSupportFragmentManager(), "themedInfoDialog");
          break;
      }
    }
  }
}
