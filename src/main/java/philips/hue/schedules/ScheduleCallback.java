/*
 * Callback through which one received Schedule is handed to whoever is listening.
 */
package philips.hue.schedules;

import philips.hue.model.Schedule;

interface ScheduleCallback {
    void onScheduleReceived(Schedule schedule);
}
