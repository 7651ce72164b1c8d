package philips.hue.utils.messaging;

import android.os.Message;
import android.support.v4.app.FragmentActivity;

import philips.hue.dialogs.ThemedInfoDialog;

public class ThemedDialogHandler extends PausableHandler {

  protected FragmentActivity fragmentManager;

  public final void setFragmentManager(FragmentActivity manager) {
    this.fragmentManager = manager;
  }

  /**
   * Every message is kept while paused, so none is lost between pause and resume.
   */
  @Override protected boolean shouldQueue(Message msg) {
    return true;
  }

  @Override protected void processMessage(Message paramMessage) {
    // Messages delivered before a fragment manager is set are dropped, not queued.
    if (this.fragmentManager != null) {
      switch (paramMessage.what) {
        default:
          break;
        // For this what, obj must be a ThemedInfoDialog or the cast throws.
        case 100003:
          ((ThemedInfoDialog) paramMessage.obj).show(this.fragmentManager.getSupportFragmentManager(), "themedInfoDialog");
          break;
      }
    }
  }
}
