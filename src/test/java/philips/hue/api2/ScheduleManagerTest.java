/*
 * Checks ScheduleManager against the test bridge. A schedule the bridge refuses hands the bridge's
 * answer to the callback and leaves no rules. An accepted schedule has its nine lights split into
 * rules of seven and two. A save that fails keeps the schedule's id, so the next save updates the
 * same schedule. Listing rules is slowed by 300 ms, so the order in which old rules are deleted
 * and new ones made affects the result. answer is shared between the callback and the waits, and
 * is cleared before the second save.
 */
package philips.hue.api2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.LockSupport;

import philips.hue.AppTestBase;
import philips.hue.api.ApiCallback;
import philips.hue.api.HueClient;
import philips.hue.data.PreferencesManager;
import philips.hue.model.ApiCommand;
import philips.hue.model.Group;
import philips.hue.model.LightState;
import philips.hue.model.Schedule;
import philips.hue.response.HueParameterResponse;

/** Saving schedules: rules of at most seven lights, and only for saves the bridge took. */
public class ScheduleManagerTest extends AppTestBase {

    /**
     * Holds either the success list or the throwable, whichever arrived last; the waits poll it
     * for a non-null value.
     */
    private final AtomicReference<Object> answer = new AtomicReference<>();

    private ApiCallback callback() {
        return new ApiCallback() {
            @Override
            public void onSuccess(List<HueParameterResponse> result) {
                answer.set(result);
            }

            @Override
            public void onError(Throwable throwable) {
                answer.set(throwable);
            }
        };
    }

    /**
     * addDays of -1 puts the trigger a day in the past and 1 a day ahead; the command turns group
     * 3 on.
     */
    private static Schedule oneOff(int addDays) {
        Schedule schedule = new Schedule("Hall");
        Calendar time = Calendar.getInstance();
        time.add(Calendar.DAY_OF_MONTH, addDays);
        schedule.setTriggerTime(time.getTime());
        schedule.setStatus(Schedule.ScheduleStatus.ENABLED);
        LightState on = new LightState();
        on.setOn(true);
        schedule.setCommand(ApiCommand.getGroupActionCommand("3", on, USER));
        return schedule;
    }

    /**
     * Collects the action count of each PRScheduleRule in the bridge's order, so callers accept
     * both orders of the sizes.
     */
    private List<Integer> ruleSizes() {
        List<Integer> sizes = new ArrayList<>();
        for (Map.Entry<String, JsonElement> rule : bridge.state("rules").getAsJsonObject().entrySet()) {
            if (rule.getValue().getAsJsonObject().get("name").getAsString().startsWith("PRScheduleRule")) {
                sizes.add(rule.getValue().getAsJsonObject().getAsJsonArray("actions").size());
            }
        }
        return sizes;
    }

    /** The bridge takes 300 ms to list its rules, as a busy one does. */
    private static void slowRuleList() throws ReflectiveOperationException {
        // Reaches HueClient's private clientBuilder by reflection and adds an OkHttp interceptor.
        // A GET whose path ends in /rules is held for 300 ms before it goes on; every other
        // request passes through at once.
        Field builder = HueClient.class.getDeclaredField("clientBuilder");
        builder.setAccessible(true);
        ((okhttp3.OkHttpClient.Builder) builder.get(HueClient.getInstance())).addInterceptor(chain -> {
            if (chain.request().method().equals("GET") && chain.request().url().encodedPath().endsWith("/rules")) {
                LockSupport.parkNanos(300_000_000L);
            }
            return chain.proceed(chain.request());
        });
    }

    @Test
    public void rulesTakeSevenLightsEachAndFollowOnlySavesTheBridgeTook() throws ReflectiveOperationException {
        // Lights 5 to 9 copy light 3 before pairing, so the group below can name nine lights.
        JsonObject lights = bridge.state("lights").getAsJsonObject();
        for (int id = 5; id <= 9; id++) {
            lights.add(String.valueOf(id), lights.get("3").deepCopy());
        }
        slowRuleList();
        startPaired();
        // A stored last-state scene id marks power reset setup as done, so the schedules are saved
        // only after it.
        assertTrue(host.waitFor(() -> PreferencesManager.getInstance().getPowerResetLastStateSceneId() != null, 15000));
        Group hall = new Group();
        hall.setIdentifier("3");
        hall.setLights(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9"));

        // A one-off in the past: the bridge refuses it, its answer reaches the screen, no rules.
        ScheduleManager.createSchedule(USER, oneOff(-1), hall, callback());
        assertTrue(host.waitFor(() -> answer.get() != null, 5000));
        // The refusal comes through onSuccess as a response list carrying an error, not through
        // onError, hence the cast to List and the read of the error's type.
        assertEquals(704, ((List<HueParameterResponse>) answer.get()).get(0).getError().getAsJsonObject().get("type").getAsInt());
        // Waiting out the 300 ms rule listing gives any rule creation that would follow the
        // refused save time to appear.
        host.run(300);
        assertTrue(ruleSizes().isEmpty());

        Schedule schedule = oneOff(1);
        answer.set(null);
        ScheduleManager.createSchedule(USER, schedule, hall, callback());
        // seven scene light states and the rule's own deletion, then the other two lights
        assertTrue(host.waitFor(() -> ruleSizes().equals(Arrays.asList(8, 3)) || ruleSizes().equals(Arrays.asList(3, 8)), 5000));

        // A save that fails on the way keeps the schedule's id, so the next save reaches it.
        String id = schedule.getId();
        bridge.stop();
        AtomicReference<Throwable> failure = new AtomicReference<>();
        // With the bridge stopped, the save's request fails and the error lands in failure.
        ScheduleManager.saveSchedule(USER, schedule, hall).subscribe(v -> { }, failure::set);
        assertTrue(host.waitFor(() -> failure.get() != null, 5000));
        assertEquals(id, schedule.getId());
        bridge.start(bridge.getPort());
        schedule.setName("Hall lights");
        ScheduleManager.saveSchedule(USER, schedule, hall).subscribe(v -> { }, failure::set);
        assertTrue(host.waitFor(() -> bridge.state("schedules/" + id + "/name").getAsString().equals("Hall lights"), 5000));
        // Nothing was created under schedules/null, so the second save used the kept id.
        assertNull(bridge.state("schedules/null"));
        // The old rules are gone before the new ones are made, so the new ones stay.
        host.run(1500);
        // The message prints the sizes on failure. Exactly one 8 and one 3 means the earlier rules
        // were removed and not left beside the new ones.
        assertTrue(ruleSizes().toString(), ruleSizes().equals(Arrays.asList(8, 3)) || ruleSizes().equals(Arrays.asList(3, 8)));
    }
}
