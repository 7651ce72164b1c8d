/*
 * Runs a session as one JUnit test, under the Robolectric runner or through main(), starting a
 * BridgeServer, launching SplashScreen on a Host and then reading standard input. act() parses
 * each line into a Host gesture or a control of the bridge, Wi-Fi or the app, and a failed action
 * is printed without ending the loop. After each action, show() prints new toasts and the screen
 * description, whenever it changed, both before and after 1.5 seconds of drawing.
 */
package philips.hue;

import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;

import stubs.bridge.BridgeServer;

/**
 * Starts the app as a person would use it, with Robolectric as the phone: the bridge stand-in on
 * loopback (port from the setting bridge.port, default 8000), the phone on Wi-Fi, real pixels for
 * the colour pickers, the launcher activity with the real application. It prints each screen it
 * reaches with its visible texts and takes a person's actions from standard input, one a line
 * (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private final Host host = new Host();
    private BridgeServer bridge;
    /**
     * The last printed description; show() prints only when it differs.
     */
    private String shown = "";
    /**
     * How many toasts are already printed, used as an index into the shown-toast list.
     */
    private int toasts;

    public static void main(String[] args) {
        // Set before runClasses, because Robolectric reads it when its runner starts.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // Exits with 1 when the test failed, as on an exception thrown outside act().
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        bridge = new BridgeServer();
        bridge.start(Integer.getInteger("bridge.port", 8000));
        // An existing hue.bridges setting is kept; otherwise it is set to the BridgeServer's
        // address.
        System.setProperty("hue.bridges", System.getProperty("hue.bridges", bridge.address()));
        System.out.println("Bridge stand-in on " + bridge.address() + "; the phone is on Wi-Fi");
        AppTestBase.wifi(true);
        host.launch(SplashScreen.class);
        host.run(3000);
        show();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Reading stops at end of input or at a line reading quit, after which the bridge is
        // stopped.
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            System.out.println("> " + line);
            try {
                act(line.trim());
            } catch (AssertionError | RuntimeException e) {
                System.out.println("  ! " + e.getMessage());
            }
            // Clearing shown makes the screen print after every action, even when nothing changed.
            shown = "";
            show();
            host.draw(1500);
            show();
        }
        bridge.stop();
    }

    private void act(String line) {
        // Example: "seek Brightness in Kitchen 80" gives verb seek, last "80" and before
        // "Brightness in Kitchen"; "touch Picker 0.5 0.3" splits before once more, giving name
        // Picker, x 0.5 and y 0.3.
        String verb = line.contains(" ") ? line.substring(0, line.indexOf(' ')) : line;
        String rest = line.substring(verb.length()).trim();
        String last = rest.contains(" ") ? rest.substring(rest.lastIndexOf(' ') + 1) : "";
        String before = rest.contains(" ") ? rest.substring(0, rest.lastIndexOf(' ')) : rest;
        switch (verb) {
            case "tap": host.tap(rest); break;
            case "longpress": host.longPress(rest); break;
            // type and choose split at the first '=', so the field or label cannot contain one,
            // while the text after it can.
            case "type": host.type(rest.substring(0, rest.indexOf('=')).trim(), rest.substring(rest.indexOf('=') + 1).trim()); break;
            case "touch": host.touch(before.substring(0, before.lastIndexOf(' ')), Float.parseFloat(before.substring(before.lastIndexOf(' ') + 1)), Float.parseFloat(last)); break;
            case "time": host.time(Integer.parseInt(rest.substring(0, rest.indexOf(':'))), Integer.parseInt(rest.substring(rest.indexOf(':') + 1))); break;
            case "menu": host.menu(rest); break;
            case "choose": host.choose(rest.substring(0, rest.indexOf('=')).trim(), rest.substring(rest.indexOf('=') + 1).trim()); break;
            case "swipe": host.swipeLeft(rest); break;
            case "switch": host.tap(host.near(rest, CompoundButton.class)); break;
            case "seek": host.seek(host.near(before, SeekBar.class), Integer.parseInt(last)); break;
            // Without a text, the first visible text on the screen anchors the search for the
            // refresh layout.
            case "refresh": host.pullToRefresh(host.near(rest.isEmpty() ? host.texts().get(0) : rest, SwipeRefreshLayout.class)); break;
            case "back": host.back(); break;
            // "wait 2.5" draws in 500 ms steps for 2.5 seconds and prints the screen after each
            // step.
            case "wait": for (long end = System.currentTimeMillis() + (long) (Double.parseDouble(rest) * 1000); System.currentTimeMillis() < end; show()) { host.draw(500); } break;
            case "link": bridge.pressLinkButton(); System.out.println("  (link button pressed on the bridge)"); break;
            // Any word other than stop starts the bridge again on the port it had.
            case "bridge": if (rest.equals("stop")) { bridge.stop(); } else { bridge.start(bridge.getPort()); } break;
            case "wifi": AppTestBase.wifi(rest.equals("on")); break;
            case "restart": restart(); break;
            default: System.out.println("  ! actions: tap T, longpress T, type FIELD = TEXT, menu T, choose T = ITEM, swipe T, switch T,"
                    + " seek T N, touch T X Y, time HH:MM, refresh [T], back, wait S, link, bridge stop|start, wifi on|off, restart, quit;"
                    + " T is a text, a description or an id name, and \"T in ROW\" is the one in the list row showing ROW");
        }
    }

    /** A second start: the screens close, the app starts again from its launcher. */
    private void restart() {
        // Finishes the top activity one at a time, pumping so each is destroyed and the one below
        // comes back, until the stack is empty.
        while (host.top() != null) {
            host.top().finish();
            host.pump();
        }
        host.launch(SplashScreen.class);
    }

    private void show() {
        List<Toast> shownToasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toasts < shownToasts.size(); toasts++) {
            System.out.println("  toast: " + text(shownToasts.get(toasts)));
        }
        String now = host.describe();
        if (!now.equals(shown)) {
            System.out.println(now);
            shown = now;
        }
    }

    /** A toast's text, where Robolectric keeps it. */
    private static String text(Toast toast) {
        try {
            Field text = ShadowToast.class.getDeclaredField("text");
            text.setAccessible(true);
            // String.valueOf gives "null" for a toast shown without text.
            return String.valueOf(text.get(Shadow.extract(toast)));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
