/*
 * Tests the schedule screens end to end: listing, toggling, swiping to delete, adding and editing,
 * other apps' schedules, a room's own tab, and form validation. Each test seeds schedules straight
 * into the bridge's JSON state, drives the UI through host, and reads the results back from bridge
 * state. For the app's schedules the bridge also holds rules named PRScheduleRule plus the
 * schedule id, which rulesOf collects, so most steps check both the schedule and its rules. Bridge
 * effects are polled with waitFor, because they land after the tap that causes them.
 */
package philips.hue.schedules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.daimajia.swipe.SwipeLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.philips.hue.R;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.LockSupport;

import philips.hue.AppTestBase;
import philips.hue.lights.groups.GroupListActivity;
import philips.hue.model.Group;

/** The schedule list, adding and editing a schedule, other apps' schedules. */
public class SchedulesJobTest extends AppTestBase {

    /** Puts a schedule on the bridge; group null gives a command on a light, as other apps make. */
    protected void seed(String id, String name, String status, String localtime, String group, String body) {
        // A null group gives a light command under the username "other" instead of a group action
        // under USER, which is what puts the schedule among other apps' schedules below.
        String address = group == null ? "/api/other/lights/1/state" : "/api/" + USER + "/groups/" + group + "/action";
        // The JSON is built by string concatenation, so name, status and localtime must not hold
        // quotes or backslashes, and body is inserted as it stands and must be valid JSON. Adding
        // under an existing id replaces that schedule.
        bridge.state("schedules").getAsJsonObject().add(id, new JsonParser().parse("{\"name\":\"" + name
                + "\",\"description\":\"\",\"status\":\"" + status + "\",\"localtime\":\"" + localtime
                + "\",\"command\":{\"address\":\"" + address + "\",\"method\":\"PUT\",\"body\":" + body + "}}"));
    }

    protected void openSchedules() {
        // The drawer is drawn for half a second after it opens so that its Schedules entry can be
        // found and tapped.
        host.tap("Open navigation drawer");
        host.draw(500);
        host.tap("Schedules");
        awaitScreen(SchedulesActivity.class);
    }

    /** Sets the time in the shown time picker and presses its OK, as its listener hears it. */
    protected void pickTime(int hour, int minute) {
        // The dialog is found by its fragment tag, and its listener is called directly with the
        // time as an OK press would deliver it. dismiss and pump then close the dialog before the
        // next step.
        host.tap((View) host.view(R.id.tv_time));
        TimePickerDialog picker = (TimePickerDialog) host.top().getFragmentManager().findFragmentByTag("timepickerdialog");
        picker.getOnTimeSetListener().onTimeSet(picker, hour, minute, 0);
        picker.dismiss();
        host.pump();
    }

    protected void pickRoom(String name) {
        Spinner rooms = host.view(R.id.spinner_schedule_group);
        // Waits until the spinner holds more than one entry before searching it. Every item is
        // cast to Group, and with duplicate names the last match stays selected.
        assertTrue(host.waitFor(() -> rooms.getCount() > 1, 10000));
        for (int i = 0; i < rooms.getCount(); i++) {
            if (name.equals(((Group) rooms.getItemAtPosition(i)).getName())) {
                rooms.setSelection(i);
            }
        }
        host.run(200);
    }

    protected SwipeLayout row(String text) {
        View view = host.find(text);
        // Climbs from the view showing the text up to its nearest SwipeLayout ancestor; if there
        // is none, the climb reaches a parent that is not a View and the cast fails.
        while (!(view instanceof SwipeLayout)) {
            view = (View) view.getParent();
        }
        return (SwipeLayout) view;
    }

    /** The rules the app keeps for a schedule. */
    protected List<JsonObject> rulesOf(String scheduleId) {
        List<JsonObject> rules = new ArrayList<>();
        for (Map.Entry<String, JsonElement> rule : bridge.state("rules").getAsJsonObject().entrySet()) {
            // Compares the whole name, so the rules of schedule "1" never include those of
            // schedule "10".
            if (rule.getValue().getAsJsonObject().get("name").getAsString().equals("PRScheduleRule" + scheduleId)) {
                rules.add(rule.getValue().getAsJsonObject());
            }
        }
        return rules;
    }

    @Test
    public void scheduleList() {
        // Two enabled weekly group schedules, a disabled one-off on group 2, and a timer on
        // another user's light are seeded. Schedule 1 already has its rule.
        seed("1", "Wake up", "enabled", "W124/T07:00:00", "1", "{\"on\":true,\"bri\":200}");
        seed("2", "Night", "disabled", "2030-01-01T22:15:00", "2", "{\"on\":false}");
        seed("3", "Scene", "enabled", "W127/T08:00:00", "1", "{\"scene\":\"abc\"}");
        seed("4", "Egg timer", "enabled", "PT00:10:00", null, "{\"on\":false}");
        bridge.state("rules").getAsJsonObject().add("9", new JsonParser().parse("{\"name\":\"PRScheduleRule1\","
                + "\"conditions\":[],\"actions\":[]}"));
        startPaired();
        openSchedules();
        await("Wake up");
        // Only the two group-command schedules appear in the list. The scene schedule and the
        // light timer are left out of it.
        assertEquals("[Schedules, Schedules from other apps, 07:00 AM, Wake up, M, T, W, T, F, [on], 10:15 PM, Night, [off]]",
                host.texts().toString());

        // Turning Night on must create its rule and set the bridge status to enabled.
        host.tap(host.near("Night", CompoundButton.class));
        assertTrue(host.waitFor(() -> rulesOf("2").size() == 1, 5000));
        assertEquals("enabled", bridge.state("schedules/2/status").getAsString());

        // Dragging from 70 to 2 percent of the row's width reveals its Delete action, and Undo
        // closes it again without deleting anything.
        host.drag(row("Wake up"), 0.7f, 0.5f, 0.02f, 0.5f);
        host.run(500);
        host.tap("Undo");
        host.run(500);
        assertFalse(host.shows("Delete"));
        host.drag(row("Wake up"), 0.7f, 0.5f, 0.02f, 0.5f);
        host.run(500);
        host.tap("Delete");
        // Deleting removes the schedule and its rule from the bridge and the row from the list.
        assertTrue(host.waitFor(() -> rulesOf("1").isEmpty(), 5000));
        assertFalse(bridge.state("schedules").getAsJsonObject().has("1"));
        assertFalse(host.shows("Wake up"));

        // A schedule seeded after the list has loaded only appears after a pull to refresh, so the
        // refresh must read the bridge again.
        seed("5", "Reading", "enabled", "W3/T21:00:00", "1", "{\"on\":true}");
        host.pullToRefresh(host.view(R.id.swiperefresh));
        await("Reading");
        assertTrue(host.shows("09:00 PM"));

        // Back from other apps' schedules after a refresh, two polls answer at once: each row shows once.
        host.tap("Schedules from other apps");
        await("Egg timer");
        host.back();
        LockSupport.parkNanos(500_000_000L); // both polls are in before the screen takes either
        await("Reading");
        host.run(500);
        // Only Night and Reading remain, so there must be exactly two rows. The message prints the
        // shown texts if a row came twice.
        assertEquals(host.texts().toString(), 2, ((android.support.v7.widget.RecyclerView) host.view(R.id.rv_schedules)).getAdapter().getItemCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void addAndEditSchedule() {
        startPaired();
        openSchedules();
        await("No schedules yet");
        // Starting from an empty list, the form gets a name, a description, 07:30, Monday and
        // Wednesday, a duration, a room, and then, after two scrolls, a brightness and a colour.
        host.tap("Add schedule");
        awaitScreen(AddScheduleActivity.class);
        host.type("Schedule name", "Wake up");
        host.type("Description", "Morning light");
        pickTime(7, 30);
        assertTrue(host.shows("07:30"));
        host.tap("Repeat");
        host.tap("M");
        host.tap("W");
        ((Spinner) host.view(R.id.spinner_duration)).setSelection(6);
        pickRoom("Living room");
        View form = host.near("Repeat", ScrollView.class);
        host.drag(form, 0.5f, 0.9f, 0.5f, 0.1f);
        host.drag(form, 0.5f, 0.9f, 0.5f, 0.1f);
        host.seek(host.view(R.id.brightness_seekbar), 100);
        // A drag that starts and ends at the same point acts as a single touch on the colour
        // picker.
        host.drag(host.view(R.id.gradient_color_picker), 0.1f, 0.5f, 0.1f, 0.5f);
        host.menu("Done");
        awaitScreen(SchedulesActivity.class);
        await("07:30 AM");
        // The full text list is the message, so a failure shows what the row actually read.
        assertTrue(host.texts().toString(), host.texts().toString().contains("07:30 AM, Wake up, M, W, [on]"));
        assertEquals("Schedule created", ShadowToast.getTextOfLatestToast());

        JsonObject schedules = bridge.state("schedules").getAsJsonObject();
        assertEquals(1, schedules.size());
        String id = schedules.keySet().iterator().next();
        JsonObject schedule = schedules.getAsJsonObject(id);
        // The weekly localtime carries the picked days and 07:30 in the form the app sends for
        // repeating schedules.
        assertEquals("W80/T07:30:00", schedule.get("localtime").getAsString());
        assertEquals("Morning light", schedule.get("description").getAsString());
        JsonObject command = schedule.getAsJsonObject("command");
        // The command targets group 1's action under USER, which is the group the test bridge
        // names Living room.
        assertEquals("/api/" + USER + "/groups/1/action", command.get("address").getAsString());
        JsonObject body = command.getAsJsonObject("body");
        // The body is flattened into one string so that a mismatch shows every field at once. xy
        // is checked by length only, because its values depend on where the touch landed. A colour
        // pick leaves ct out of the body.
        assertEquals("{on=true, bri=100, transitiontime=3000, xy=2}", "{on=" + body.get("on") + ", bri=" + body.get("bri")
                + ", transitiontime=" + body.get("transitiontime") + ", xy=" + body.getAsJsonArray("xy").size() + "}");
        assertFalse(body.has("ct"));
        assertTrue(host.waitFor(() -> rulesOf(id).size() == 1, 5000));
        JsonObject rule = rulesOf(id).get(0);
        // The rule's condition is a ten-second window that starts at the schedule time, and the
        // rule carries two actions.
        assertEquals("W80/T07:30:00/T07:30:10", rule.getAsJsonArray("conditions").get(0).getAsJsonObject().get("value").getAsString());
        assertEquals(2, rule.getAsJsonArray("actions").size());

        host.tap("Wake up");
        awaitScreen(AddScheduleActivity.class);
        await("Living room");
        // The name is typed over the field that shows the current name. Tapping Repeat again turns
        // repeating off, which makes the schedule a one-off.
        host.type("Wake up", "Wake up once");
        host.tap("Repeat");
        host.menu("Done");
        awaitScreen(SchedulesActivity.class);
        assertEquals("Schedule updated", ShadowToast.getTextOfLatestToast());
        schedule = bridge.state("schedules").getAsJsonObject().getAsJsonObject(id);
        // Editing updates the schedule under the same id, so the bridge still holds only one
        // schedule.
        assertEquals(1, bridge.state("schedules").getAsJsonObject().size());
        assertEquals("Wake up once", schedule.get("name").getAsString());
        // A one-off's localtime is a full date at 07:30 for whichever day the app chose, so it is
        // matched by pattern.
        assertTrue(schedule.get("localtime").getAsString(), schedule.get("localtime").getAsString().matches("\\d{4}-\\d\\d-\\d\\dT07:30:00"));
        // The one-off's rule replaces the old one and deletes itself once it has fired.
        assertTrue(host.waitFor(() -> rulesOf(id).size() == 1 && rulesOf(id).get(0).getAsJsonArray("actions").size() == 3, 5000));
        // The one-off's window is the same ten seconds, without the weekday prefix.
        assertEquals("T07:30:00/T07:30:10", rulesOf(id).get(0).getAsJsonArray("conditions").get(0).getAsJsonObject().get("value").getAsString());
    }

    @Test
    public void otherAppsSchedules() {
        // Schedule 1 belongs to the app. Schedule 2 is a timer and schedule 3 is a weekly time
        // with an A suffix, both on another user's light.
        seed("1", "Wake up", "enabled", "W124/T07:00:00", "1", "{\"on\":true}");
        seed("2", "Egg timer", "enabled", "PT01:30:00", null, "{\"on\":false}");
        seed("3", "Away", "disabled", "W3/T22:00:00A00:30:00", null, "{\"on\":true}");
        startPaired();
        openSchedules();
        await("Wake up");
        host.tap("Schedules from other apps");
        await("Egg timer");
        // The timer shows as a duration, and the time with the A suffix is shown with a ± prefix.
        assertEquals("[Schedules from other apps, 1 hour 30 minutes, Egg timer, [on], \u00b110:00 PM, Away, S, S, [off]]",
                host.texts().toString());

        // Toggling another app's schedule changes only its status. Its localtime, in timer or
        // A-suffix form, must go back unchanged.
        host.tap(host.near("Away", CompoundButton.class));
        assertTrue(host.waitFor(() -> bridge.state("schedules/3/status").getAsString().equals("enabled"), 5000));
        assertEquals("W3/T22:00:00A00:30:00", bridge.state("schedules/3/localtime").getAsString());
        host.tap(host.near("Egg timer", CompoundButton.class));
        assertTrue(host.waitFor(() -> bridge.state("schedules/2/status").getAsString().equals("disabled"), 5000));
        assertEquals("PT01:30:00", bridge.state("schedules/2/localtime").getAsString());
    }

    @Test
    public void schedulesScreenTakesARotationAndAnEarlyBack() {
        // As on a phone, an exception no one catches ends the app.
        AtomicReference<Throwable> crash = new AtomicReference<>();
        // The handler on the test thread records an exception that would end the app, and it is
        // cleared before the assertion so later tests get the default.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crash.set(e));
        startPaired();
        openSchedules();
        await("No schedules yet");
        host.top().recreate(); // the phone is turned
        host.pump();
        await("No schedules yet");
        // The bridge answers other apps' schedules only once the person has gone back.
        synchronized (bridge.state("")) {
            host.tap("Schedules from other apps");
            host.back();
        }
        host.run(1000);
        await("No schedules yet");
        host.back();
        awaitScreen(GroupListActivity.class);
        Thread.currentThread().setUncaughtExceptionHandler(null);
        // The crash's text is used as the assertion message, so a failure names the exception.
        assertNull(String.valueOf(crash.get()), crash.get());
    }

    @Test
    public void roomTabListsOnlyTheRoomsOwnSchedules() {
        // Schedules are seeded for group 1, for group 2, for a scene on group 1, and as a light
        // timer; only Wake up belongs on Living room's tab.
        seed("1", "Wake up", "enabled", "W124/T07:00:00", "1", "{\"on\":true}");
        seed("2", "Night", "enabled", "W124/T22:00:00", "2", "{\"on\":false}");
        seed("3", "Scene", "enabled", "W127/T08:00:00", "1", "{\"scene\":\"abc\"}");
        seed("4", "Egg timer", "enabled", "PT00:10:00", null, "{\"on\":false}");
        startPaired();
        await("Living room");
        host.tap("Living room");
        host.tap("Schedules");
        await("Wake up");
        assertFalse(host.shows("Night") || host.shows("Scene") || host.shows("Egg timer"));
        // The add button on the room's tab opens the form with that room already chosen.
        host.tap(host.near("Schedules", FloatingActionButton.class));
        awaitScreen(AddScheduleActivity.class);
        await("Living room");
    }

    @Test
    public void addScheduleRefusesWhatTheBridgeCannotRun() {
        // Night is an existing one-off on group 2 dated far ahead; it is edited later to test an
        // expired time.
        seed("1", "Night", "enabled", "2030-01-01T22:15:00", "2", "{\"on\":false}");
        startPaired();
        openSchedules();
        host.tap("Add schedule");
        awaitScreen(AddScheduleActivity.class);
        assertTrue(host.waitFor(() -> ((Spinner) host.view(R.id.spinner_schedule_group)).getCount() > 1, 10000));
        // Done is refused three times: with no room, with a name over 30 characters, and with
        // repeat on but no day. None of these saves, so the bridge still holds only Night.
        host.menu("Done");
        await("Please select a room");
        pickRoom("Living room");
        host.type("Schedule name", "A name longer than thirty letters");
        host.menu("Done");
        await("The schedule name can be at most 30 characters long");
        // The field is found by the text it currently shows, so the long name is typed over with a
        // short one.
        host.type("A name longer than thirty letters", "Dawn");
        host.tap("Repeat");
        host.menu("Done");
        await("Please select at least one day");
        assertEquals(1, bridge.state("schedules").getAsJsonObject().size());
        host.back();

        // The bridge's clock runs two hours ahead of the phone's: a one-off in an hour is past there.
        host.tap("Night");
        awaitScreen(AddScheduleActivity.class);
        await("Bedroom");
        host.run(500);
        long now = System.currentTimeMillis();
        // Gives the bridge a fixed offset 7200 seconds ahead of the JVM's current one. For
        // example, a local offset of +01:00 becomes +02:00 +... that is +03:00 on the bridge, so a
        // time one hour ahead on the phone is already an hour past there.
        bridge.state("config").getAsJsonObject().addProperty("timezone",
                ZoneOffset.ofTotalSeconds(TimeZone.getDefault().getOffset(now) / 1000 + 7200).getId());
        Calendar inAnHour = Calendar.getInstance();
        inAnHour.add(Calendar.HOUR_OF_DAY, 1);
        pickTime(inAnHour.get(Calendar.HOUR_OF_DAY), inAnHour.get(Calendar.MINUTE));
        host.menu("Done");
        assertTrue(host.waitFor(() -> "This schedule has expired. Set a new time.".equals(ShadowToast.getTextOfLatestToast()), 5000));
        host.run(500);
        // The refused edit creates no rule and leaves Night's localtime on the bridge as it was.
        assertTrue(rulesOf("1").isEmpty());
        assertEquals("2030-01-01T22:15:00", bridge.state("schedules/1/localtime").getAsString());
    }
}
