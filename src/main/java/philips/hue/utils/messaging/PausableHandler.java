/*
 * Handles messages through processMessage unless paused; while paused it keeps copies of those
 * shouldQueue accepts and drops the rest, and resume clears the flag and re-sends the copies
 * oldest first.
 */
package philips.hue.utils.messaging;

import android.os.Handler;
import android.os.Message;

import java.util.Vector;

public abstract class PausableHandler extends Handler {

  private boolean paused;
  final Vector<Message> pendingMessages = new Vector<>();

  public final void resume() {
    this.paused = false;
    while (this.pendingMessages.size() > 0) {
      Message message = this.pendingMessages.elementAt(0);
      this.pendingMessages.removeElementAt(0);
      sendMessage(message);
    }
  }

  protected abstract boolean shouldQueue(Message msg);

  public final void pause() {
    this.paused = true;
  }

  protected abstract void processMessage(Message msg);

  @Override
  public final void handleMessage(Message msg) {
    if (this.paused) {
      if (shouldQueue(msg)) {
        Message message = new Message();
        // A copy is kept because the looper recycles msg once handleMessage returns.
        message.copyFrom(msg);
        this.pendingMessages.add(message);
      }
      return;
    }
    processMessage(msg);
  }
}
