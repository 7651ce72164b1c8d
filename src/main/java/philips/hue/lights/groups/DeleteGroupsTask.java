/*
 * Deletes bridge groups by identifier on a background thread, sending one blocking request per
 * identifier in the order given. Once every identifier has been tried, it notifies an optional
 * listener on the main thread.
 */
package philips.hue.lights.groups;

import android.os.AsyncTask;

import java.io.IOException;

import philips.hue.api.HueClient;
import philips.hue.data.PreferencesManager;

import timber.log.Timber;

public class DeleteGroupsTask extends AsyncTask<String, Void, Void> {

    public interface OnDeleteFinishedListener {
        void onDeleteFinished();
    }

    private OnDeleteFinishedListener listener;

    public DeleteGroupsTask(OnDeleteFinishedListener listener) {
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(String... uniqueIds) {
        // The username is read once, so every deletion in this run uses the same bridge user.
        final String bridgeUserName =
                PreferencesManager.getInstance().getLastConnectedUsername();
        for (String uniqueId : uniqueIds) {
            try {
                Timber.d("Trying to delete group with id %s", uniqueId);
                HueClient.getInstance().getApi().deleteGroup(bridgeUserName, uniqueId)
                        .execute();
                Timber.d("Successfully delete group with id %s", uniqueId);
            } catch (IOException e) {
                Timber.d(e, "Error deleting group with id %s", uniqueId);
            } catch (Exception e) {
                Timber.d(e, "Something went wrong. Error deleting group with id %s", uniqueId);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        Timber.d("On Post Execute");
        // The listener may be null, and it is called even when every deletion failed.
        if (listener != null) listener.onDeleteFinished();
    }
}
