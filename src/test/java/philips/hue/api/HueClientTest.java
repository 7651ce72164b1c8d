/*
 * Checks that HueClient, pointed at the saved bridge's address, fetches group 1 and maps its name
 * and its state's any_on and all_on flags into Group.
 */
package philips.hue.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import philips.hue.AppTestBase;
import philips.hue.model.Group;

import org.junit.Test;

public class HueClientTest extends AppTestBase {

    /** The client's Gson reads the bridge's lower_case_with_underscores names into the models. */
    @Test
    public void readsGroupStateWithUnderscoreNames() {
        savedBridge();
        HueClient.getInstance().setBaseUrl(bridge.address());

        // blockingFirst waits for the first emission, so the assertions below see the parsed
        // Group.
        Group group = HueClient.getInstance().getApi().getGroup(USER, "1").blockingFirst();

        assertEquals("Living room", group.getName());
        assertTrue(group.getState().isAnyOn());
        assertFalse(group.getState().isAllOn());
    }
}
