/*
 * Time helpers for bridge schedules. nextOccurrence turns a chosen time of day into the next
 * matching date. syncTimeToBridge sends the device's zone and clock to the bridge in the
 * background, so that those dates fire when expected.
 */
package philips.hue.utils;

import android.text.TextUtils;

import app.logging.Logger;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import philips.hue.api.HueApi;
import philips.hue.api.HueClient;
import philips.hue.data.PreferencesManager;
import philips.hue.model.BridgeConfiguration;
import philips.hue.response.HueParameterResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class TimeUtils {

    private TimeUtils() {
    }

    /**
     * The next moment from now with the time of day of the given calendar (its date is ignored, it
     * may be in 1970): today when that time is still ahead, otherwise tomorrow.
     */
    public static Date nextOccurrence(Calendar time) {
        Calendar now = Calendar.getInstance();
        // Starting from a clone of now keeps today's date and time zone; only the time fields are
        // replaced.
        Calendar next = (Calendar) now.clone();
        next.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
        next.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
        next.set(Calendar.SECOND, time.get(Calendar.SECOND));
        next.set(Calendar.MILLISECOND, 0);
        // "Not after" covers an equal time too. Example: at 18:30 a time of 07:15 gives tomorrow
        // at 07:15, while at 06:00 it gives today at 07:15. Adding to DAY_OF_MONTH rolls over the
        // ends of months and years.
        if (!next.after(now)) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        return next.getTime();
    }

    /**
     * Sets the bridge's time zone to this device's and its clock to the current UTC time, so
     * schedules fire at the local times the user picked. Nothing is sent without a stored
     * username.
     */
    public static void syncTimeToBridge() {
        String username = PreferencesManager.getInstance().getLastConnectedUsername();
        HueApi api = HueClient.getInstance().getApi();
        if (TextUtils.isEmpty(username) || api == null) {
            return;
        }

        // The bridge reads "UTC" as a UTC wall time, but dates are written in the device's time
        // zone, so the offset is taken off first.
        long now = System.currentTimeMillis();
        BridgeConfiguration configuration = new BridgeConfiguration();
        configuration.setTimezone(TimeZone.getDefault().getID());
        // Example: at UTC+2 the offset is 7,200,000 ms, so the date is two hours earlier and reads
        // as the UTC wall time in the local zone. getOffset(now) includes daylight saving in force
        // at this instant.
        configuration.setUtcTime(new Date(now - TimeZone.getDefault().getOffset(now)));

        // The call runs asynchronously and the method returns before any reply. Retrofit calls
        // onResponse for any HTTP reply, error codes included, and onFailure when the request or
        // its conversion failed.
        api.updateBridgeConfiguration(username, configuration)
                .enqueue(new Callback<List<HueParameterResponse>>() {
                    @Override
                    public void onResponse(Call<List<HueParameterResponse>> call,
                            Response<List<HueParameterResponse>> response) {
                        Logger.debug("Bridge time synced: %s", response.body());
                    }

                    @Override
                    public void onFailure(Call<List<HueParameterResponse>> call, Throwable t) {
                        Logger.error(t, "Could not sync the time to the bridge");
                    }
                });
    }
}
