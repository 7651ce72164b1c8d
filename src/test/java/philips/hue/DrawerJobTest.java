/*
 * Walks through every drawer item in one app session, each step starting from the screen the
 * previous one opened. It then checks what Find bridge forgets and what it keeps.
 */
package philips.hue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import org.junit.Test;

import philips.hue.data.PreferencesManager;
import philips.hue.faq.FAQActivity;
import philips.hue.lights.AddNewLightActivity;
import philips.hue.lights.groups.GroupListActivity;
import philips.hue.onboarding.HomeActivity;
import philips.hue.schedules.SchedulesActivity;
import philips.hue.settings.SettingsActivity;

/** The drawer's targets, each chosen from the drawer of the screen before. */
public class DrawerJobTest extends AppTestBase {

    @Test
    public void eachItemOpensItsScreenAndFindBridgeForgetsTheBridge() {
        startPaired();
        choose("Schedules", SchedulesActivity.class);
        choose("Add new light", AddNewLightActivity.class);
        choose("FAQ", FAQActivity.class);
        choose("Settings", SettingsActivity.class);
        choose("Home", GroupListActivity.class);
        // The room list loads again on returning Home.
        await("Living room");

        choose("Find bridge", HomeActivity.class);
        // Seeing the bridge's address means the search found it again.
        await(bridge.address());
        // Find bridge clears the last connection, stored as empty strings, but keeps the username
        // filed under the bridge's mac.
        assertEquals("", PreferencesManager.getInstance().getLastConnectedIp());
        assertEquals("", PreferencesManager.getInstance().getLastConnectedUsername());
        assertEquals(USER, PreferencesManager.getInstance().getUsernameForMac(bridge.state("config/mac").getAsString()));
        host.back();
        // Back from the bridge search finishes the last activity, so no earlier screen was left on
        // the stack.
        assertNull("Find bridge leaves no screen behind", host.top());
    }

    /** Opens the drawer from the toolbar and taps the item. */
    private void choose(String item, Class<? extends Activity> screen) {
        Activity from = host.top();
        host.tap("Open navigation drawer");
        host.draw(300);
        host.tap(item);
        awaitScreen(screen);
        assertEquals(screen, host.top().getClass());
        // Not the same object as before, so each tap really replaced the top screen.
        assertNotSame(from, host.top());
    }
}
