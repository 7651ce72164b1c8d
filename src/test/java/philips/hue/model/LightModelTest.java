/*
 * Unit tests for the light and room model classes, run under Robolectric so real `Parcel`
 * behaviour applies. They write a value to a parcel and read it back through its `CREATOR`,
 * checking that fields left unset stay unset rather than coming back as defaults. They also check
 * that `Group` equality and hashing follow the identifier.
 */
package philips.hue.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

/** Rooms' and lights' values as screens hand them on in parcels and compare them. */
@RunWith(RobolectricTestRunner.class)
public class LightModelTest {

    /**
     * Writes the value, rewinds to position 0 so reading starts at the first byte written, and
     * rebuilds the value with the given creator; the parcel is then recycled.
     */
    private static <T extends Parcelable> T parcelled(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T read = creator.createFromParcel(parcel);
        parcel.recycle();
        return read;
    }

    /**
     * Builds an on, reachable state at brightness 120; calling it with no arguments leaves xy
     * null, not an empty list.
     */
    private static LightState state(Float... xy) {
        LightState state = new LightState();
        state.setOn(true);
        state.setReachable(true);
        state.setBrightness(120);
        state.setXy(xy.length == 0 ? null : Arrays.asList(xy));
        return state;
    }

    @Test
    public void unsetValuesSurviveAParcel() {
        // A brightness change, as the room's brightness bar makes it, sets no on/off flag.
        LightAction action = new LightAction();
        action.setBrightness(80);
        LightAction read = parcelled(action, LightAction.CREATOR);
        // An on/off flag that was never set reads back as null, while the brightness survives as
        // 80.
        assertNull(read.getOn());
        assertEquals(80, read.getBrightness());

        // A white light's state has no xy.
        LightState white = parcelled(state(), LightState.CREATOR);
        // After a round trip, a state without xy still differs from one with xy and matches one
        // without it.
        assertTrue(white.hasChanged(state(0.4f, 0.4f)));
        assertFalse(white.hasChanged(state()));
    }

    @Test
    public void roomsWithTheSameIdentifierHashAlike() {
        Group first = new Group();
        first.setIdentifier("1");
        Group again = new Group();
        again.setIdentifier("1");
        // Two separately built groups with the same identifier collapse to a single entry in a
        // HashSet.
        assertEquals(1, new HashSet<>(Arrays.asList(first, again)).size());
    }
}
