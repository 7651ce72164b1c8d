/*
 * Drives Robolectric activities as a device's system and user would. A stack of
 * ActivityControllers is kept with the newest on top. start() pauses the old top, builds the new
 * activity from a parcel-copied intent and stops the old one only after setup. pump() idles the
 * main looper, starts intents the app asked for and tears down finishing activities until a pass
 * changes nothing. run, waitFor and draw advance both the looper clock and wall time through
 * step(), while the query and gesture methods search showing dialogs first, then the top
 * activity's window, act on a view and pump afterwards.
 */
package philips.hue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.philips.hue.R;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part of running the app under Robolectric, as the phone's system would do it: starts
 * the activities the app asks for, finishes the ones it finishes, lets time run, and reads and
 * taps the screen as a person would. Used by the tests and by {@link StartApp}.
 */
public class Host {
    static {
        // Retrofit hands enqueue() callbacks to the main thread only where it sees a phone's VM;
        // elsewhere they would run on OkHttp's threads, as they never do on a phone.
        System.setProperty("java.vm.name", "Dalvik");
    }

    /**
     * Controllers in start order, and the last entry is the foreground activity used by top(),
     * back() and leaveAndReturn(). Entries leave only through a CLEAR_TASK start or through pump()
     * once they are finishing or destroyed.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the app at its launcher activity. */
    public void launch(Class<? extends Activity> activity) {
        // Pumping right after setup means a splash that at once starts its next screen, or
        // finishes, is followed before launch returns.
        start(new Intent(app, activity));
        pump();
    }

    public Activity top() {
        // Null once the stack is empty, as after back() on the last screen.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    private void start(Intent intent) {
        // FLAG_ACTIVITY_CLEAR_TASK tears down every existing activity, newest first, before the
        // new one is built, so previous below is then null and nothing is paused or stopped twice.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                stack.remove(stack.size() - 1).pause().stop().destroy();
            }
        }
        // The order follows the platform's: the old top pauses before the new activity is created
        // and is stopped only after the new one has been set up.
        ActivityController<? extends Activity> previous = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (previous != null) {
            previous.pause();
        }
        Class<? extends Activity> type;
        try {
            // The intent must name an explicit component; loading the class by name gives the
            // controller the exact Activity subclass.
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // Intents cross to the system and back on a phone: the new screen gets copies of the extras.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinding to position 0 lets createFromParcel read from the start of what was written;
        // the parcel is recycled once the copy exists.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Parcelable and Serializable extras of app classes are unmarshalled with the activity's
        // class loader when they are first read.
        copy.setExtrasClassLoader(type.getClassLoader());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, copy);
        stack.add(controller);
        // setup() takes the new activity through create, start, postCreate, resume and visible
        // before the old top is stopped.
        controller.setup();
        if (previous != null) {
            previous.stop();
        }
    }

    /** Runs what is due on the main thread, starts requested activities and ends finished ones. */
    public void pump() {
        // Loops until a full pass changes nothing, because an activity started or finished here
        // can post more work, start another intent or finish itself in its own callbacks.
        boolean changed = true;
        while (changed) {
            changed = false;
            // Idling first means posted messages that start or finish activities have run before
            // the intent queue and the stack are checked.
            shadowOf(Looper.getMainLooper()).idle();
            // Intents are handled one at a time; continue idles again before the next, so each new
            // activity's queued work runs in order.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                start(next);
                changed = true;
                continue;
            }
            // Scans from the top down and handles at most one finished activity per pass; break is
            // needed because removal shifts the indices.
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> controller = stack.get(i);
                if (controller.get().isFinishing() || controller.get().isDestroyed()) {
                    boolean wasTop = i == stack.size() - 1;
                    stack.remove(i);
                    // An activity already destroyed is only dropped, while one still finishing is
                    // driven through pause, stop and destroy here.
                    if (!controller.get().isDestroyed()) {
                        controller.pause().stop().destroy();
                    }
                    // Only when the top left does the one beneath come back to the front. Example:
                    // with stack [Home, List], List finishes, so List is destroyed and Home is
                    // restarted and resumed; a finished Home below List would leave List
                    // untouched.
                    if (wasTop && !stack.isEmpty()) {
                        stack.get(stack.size() - 1).restart().resume();
                    }
                    changed = true;
                    break;
                }
            }
        }
    }

    /** Lets time pass: the main looper's clock and real time, for the bridge's and HTTP's sake. */
    public void run(long millis) {
        // The do-while runs step() at least once, so run(0) still pumps and moves the looper 100
        // ms. Each step moves the looper 100 ms and sleeps 25 ms, so run(1000) makes at most about
        // 40 steps, about 4 seconds of looper time.
        long end = System.currentTimeMillis() + millis;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    /** Lets time run until the condition holds; false after the time-out. */
    public boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        // The condition is checked before each step, so one that already holds returns at once
        // without pumping; the deadline is looked at only after a false check.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            step();
        }
        return true;
    }

    private void step() {
        // Pumping before the clock moves handles work already due; pumping after it follows
        // delayed messages that fell due and started or finished activities.
        pump();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        pump();
        try {
            // A short real-time pause gives work on other threads, such as HTTP calls, wall-clock
            // time to finish and post its results to the main looper.
            Thread.sleep(25);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of dropping it, so the caller can still see it.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The drawing target for draw(); only its size matters, since its pixels are never read.
     */
    private Bitmap screen;

    /**
     * Lets time run while drawing the shown windows at each step, as the display would: animations
     * that move on when drawn (a drawer sliding open) finish.
     */
    public void draw(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            step();
            for (View root : roots()) {
                // Roots not laid out yet have zero size, which createBitmap rejects, so they are
                // skipped.
                if (root.getWidth() > 0 && root.getHeight() > 0) {
                    // One bitmap per size, drawn over again: fewer native buffers left for the collector.
                    if (screen == null || screen.getWidth() != root.getWidth() || screen.getHeight() != root.getHeight()) {
                        screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                    }
                    // Drawing runs the views' onDraw, which is what moves draw-driven animations
                    // on; each Canvas wraps the same bitmap.
                    root.draw(new Canvas(screen));
                }
            }
        } while (System.currentTimeMillis() < end);
        // A final pump follows starts and finishes that the last drawing set off.
        pump();
    }

    /** The phone's back button: an open dialog takes it first, as on a phone; a person waits out a progress dialog. */
    public void back() {
        // The waitFor result is ignored: after ten seconds back is pressed anyway, and then it
        // goes to the progress dialog that is still showing.
        waitFor(() -> !(topDialog() instanceof ProgressDialog), 10000);
        if (topDialog() != null) {
            topDialog().onBackPressed();
        } else {
            // Activity's default onBackPressed finishes the activity; the pump() after it removes
            // it from the stack and brings back the one below, if any.
            top().onBackPressed();
        }
        pump();
    }

    /** The person leaves the app (home button) and opens it again: the top screen stops and resumes. */
    public void leaveAndReturn() {
        // Only the top controller is cycled, since those below are already stopped; the stack must
        // not be empty.
        ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
        top.pause().stop();
        // Pumping between stop and restart lets work posted by onPause and onStop run while the
        // screen is in the background.
        pump();
        top.restart().resume();
        pump();
    }

    private static Dialog topDialog() {
        // The list can hold dialogs that have since been dismissed, hence the isShowing test, and
        // the scan starts at the newest.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /** Showing dialogs, newest last, then the top activity's window: the roots a person sees. */
    public List<View> roots() {
        List<View> roots = new ArrayList<>();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // The newest dialog is added first, so the first root is the topmost window, which
        // reachable() compares against.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            // A dialog without a window has nothing to show and is left out.
            if (dialogs.get(i).isShowing() && dialogs.get(i).getWindow() != null) {
                roots.add(dialogs.get(i).getWindow().getDecorView());
            }
        }
        if (top() != null) {
            // Activities below the top are covered and are not included.
            roots.add(top().getWindow().getDecorView());
        }
        return roots;
    }

    /** The texts a person sees on the screen, dialogs first. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View root : roots()) {
            collect(root, texts);
        }
        return texts;
    }

    public boolean shows(String text) {
        return find(text) != null;
    }

    private static void collect(View view, List<String> out) {
        // A view that is not VISIBLE hides its whole subtree, so the walk stops there.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Texts are rendered as a person sees them. Example: an empty field with hint Name and
        // error Required gives "(Name) (Required)", and a checked switch labelled Lights gives
        // "Lights [on]".
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        if (text.isEmpty() && view instanceof EditText && ((EditText) view).getHint() != null) {
            text = "(" + ((EditText) view).getHint() + ")";
        }
        if (view instanceof EditText && ((EditText) view).getError() != null) {
            text = text + " (" + ((EditText) view).getError() + ")";
        }
        if (view instanceof CompoundButton) {
            // trim() drops the leading space when the button has no text, giving "[on]".
            text = (text + " [" + (((CompoundButton) view).isChecked() ? "on" : "off") + "]").trim();
        }
        // A view with nothing to show adds no entry, but its children are still visited.
        if (!text.isEmpty()) {
            out.add(text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /**
     * The first shown view, dialogs first, whose text, description or id name is the given text;
     * "NAME in ROW" is the one named so in the list row that shows ROW.
     */
    public View find(String text) {
        return find(text, false);
    }

    /**
     * With hidden true, a view's own visibility is not checked, which shown() uses to tell "not
     * shown" from "not there".
     */
    private View find(String text, boolean hidden) {
        for (View root : roots()) {
            View found = find(root, text, hidden);
            if (found != null) {
                return found;
            }
        }
        // The plain lookup comes first, so a view whose own text contains " in " is still found.
        // Otherwise "Delete in Kitchen" finds the view showing Kitchen, climbs to its list row and
        // searches there for Delete.
        int in = text.indexOf(" in ");
        View row = in > 0 ? find(text.substring(in + 4)) : null;
        // The ROW part goes through find(String), so it may itself contain " in " and is resolved
        // the same way.
        return row == null ? null : find(row(row), text.substring(0, in), hidden);
    }

    /** The shown view for the text: one that is hidden or missing cannot be reached. */
    private View shown(String text) {
        View view = find(text);
        if (view == null) {
            // The second search, including hidden views, only chooses the message: hidden views
            // are reported as not shown, missing ones along with the screen's texts.
            throw new AssertionError(find(text, true) != null ? text + " is not shown" : "Nothing shows \"" + text + "\" on " + texts());
        }
        return view;
    }

    private static String idName(View view) {
        try {
            // Resource ids carry a package in their top byte; View.NO_ID and generated ids do not.
            return (view.getId() >>> 24) == 0 || view.getId() == View.NO_ID ? null : view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            // An id that looks like a resource but is absent from the resources also yields no
            // name.
            return null;
        }
    }

    /**
     * A finger reaches only the topmost window: an open dialog covers the screen behind it. A
     * person waits for a progress dialog to go away first.
     */
    private View reachable(View view) {
        // Goes on at once when the view is in the first root; otherwise it waits, up to ten
        // seconds, only for a ProgressDialog to go, since other dialogs stay until a person acts.
        waitFor(() -> view.getRootView() == roots().get(0) || !(topDialog() instanceof ProgressDialog), 10000);
        // Checked again after the wait, so a view covered by any dialog fails instead of being
        // clicked through it.
        if (view.getRootView() != roots().get(0)) {
            throw new AssertionError("Covered by a dialog: " + texts());
        }
        return view;
    }

    private static View find(View view, String text, boolean hidden) {
        if (view.getVisibility() != View.VISIBLE && !hidden) {
            return null;
        }
        // Matching is exact on the whole text, the whole content description or the resource entry
        // name. Parents are tested before children, so a container with a matching description
        // wins over a child showing the same text.
        if ((view instanceof TextView && text.contentEquals(((TextView) view).getText()))
                || text.contentEquals(String.valueOf(view.getContentDescription())) || text.equals(idName(view))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text, hidden);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view showing the text (or the nearest tappable view around it). */
    public void tap(String text) {
        tap(shown(text), text);
    }

    public void tap(View view) {
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : "";
        // The view is named by its text, or else its id name, which may be null; the name appears
        // only in the disabled message.
        tap(view, text.length() > 0 ? text.toString() : idName(view));
    }

    /** A disabled control takes no tap: it is refused, and nothing reaches the app. */
    private void tap(View view, String name) {
        // Reachability is checked first, so a covered view fails before any parent is considered.
        reachable(view);
        // Climbs to the first clickable ancestor, as labels inside rows or buttons usually are not
        // clickable. Reaching a child of an AdapterView means a list item, so the list gets an
        // item click at that child's position instead.
        while (!view.isClickable() && view.getParent() instanceof View) {
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                pump();
                return;
            }
            view = (View) view.getParent();
        }
        // Enabled is tested on the clickable view that was found, not on the label first located.
        if (!view.isEnabled()) {
            throw new AssertionError(name + " is disabled");
        }
        // performClick runs the listener synchronously; pump() then follows any activity start or
        // finish it caused.
        view.performClick();
        pump();
    }

    public void longPress(String text) {
        View view = reachable(shown(text));
        // Same climb as tap(), but for a long-clickable view; with none, the root gets the long
        // click.
        while (!view.isLongClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performLongClick();
        pump();
    }

    /** Types into the shown text field with this hint or text, as the keyboard would. */
    public void type(String hintOrText, String text) {
        EditText field = null;
        for (View root : roots()) {
            // Each root is searched until one yields a field, so a field in the topmost dialog
            // wins over one behind it.
            field = field != null ? field : findField(root, hintOrText);
        }
        if (field == null) {
            throw new AssertionError("No field \"" + hintOrText + "\" on " + texts());
        }
        reachable(field);
        // Focus comes first, as a keyboard types only into the focused field; setText then fires
        // the field's TextWatchers.
        field.requestFocus();
        field.setText(text);
        pump();
    }

    private static EditText findField(View view, String hintOrText) {
        // Unlike the visibility test in find, isShown also requires every ancestor to be visible
        // and the view to be attached.
        if (!view.isShown()) {
            return null;
        }
        // Matches the hint or the current text, so a filled-in field can still be found by what it
        // shows; String.valueOf keeps a null hint from reaching contentEquals.
        if (view instanceof EditText && (hintOrText.contentEquals(String.valueOf(((EditText) view).getHint()))
                || hintOrText.contentEquals(((EditText) view).getText()))) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findField(((ViewGroup) view).getChildAt(i), hintOrText);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the toolbar's menu item with this title. */
    public void menu(String title) {
        // Only the top activity's view with id toolbar is searched, and hidden items are skipped.
        Toolbar toolbar = top().findViewById(R.id.toolbar);
        Menu menu = toolbar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible() && title.contentEquals(menu.getItem(i).getTitle())) {
                // Hands the item to the menu's callbacks as a tap on it would, without drawing the
                // menu.
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
                pump();
                return;
            }
        }
        throw new AssertionError("No menu item \"" + title + "\"");
    }

    /** Drags the finger across a view, from and to fractions of its width and height. */
    public void drag(View view, float fromX, float fromY, float toX, float toY) {
        reachable(view);
        // Window coordinates are used because the events go to the window's root, which dispatches
        // them down to the touched view.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View root = view.getRootView();
        // Example: for a view at x=100 with width 200, fromX=0.6 and toX=0.05 start the finger at
        // 220 and end it at 110.
        float x0 = at[0] + fromX * view.getWidth();
        float y0 = at[1] + fromY * view.getHeight();
        float x1 = at[0] + toX * view.getWidth();
        float y1 = at[1] + toY * view.getHeight();
        // The event times are set from the uptime clock without moving it: DOWN at t, ten MOVEs 10
        // ms apart reaching the end point at t+100, then UP at t+120.
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x1, y1, 0));
        pump();
    }

    /**
     * Puts a finger on the named view at fractions of its width and height and lifts it there,
     * after scrolling it into sight as a person would.
     */
    public void touch(String name, float x, float y) {
        View view = shown(name);
        // Asks the scrolling containers around the view to bring the whole view on screen at once.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        // Drawing for 300 ms lets scroll and layout settle, so getLocationInWindow in drag() reads
        // the new position.
        draw(300);
        // A drag with the same start and end is a tap on that spot.
        drag(view, x, y, x, y);
    }

    /** Sets the open time picker to the time and presses its OK. */
    public void time(int hour, int minute) {
        // The picker is searched in the shown roots, dialogs first, since it sits in a dialog.
        RadialPickerLayout picker = view(com.wdullaer.materialdatetimepicker.R.id.mdtp_time_picker);
        if (picker == null) {
            throw new AssertionError("No time picker on " + texts());
        }
        // setTime sets the dial directly; OK then goes through tap(), so the reachability check
        // and pump apply.
        picker.setTime(new Timepoint(hour, minute));
        tap((View) view(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok));
    }

    /** Swipes the row showing the text to the left, as a finger would. */
    public void swipeLeft(String text) {
        View view = shown(text);
        // Climbs to the enclosing SwipeLayout, so the text must be inside one; the drag from 60%
        // to 5% of its width is a leftward swipe across the row.
        while (!(view instanceof SwipeLayout)) {
            view = (View) view.getParent();
        }
        drag(view, 0.6f, 0.5f, 0.05f, 0.5f);
    }

    /** Puts a seek bar to a value by touching it there. */
    public void seek(SeekBar bar, int progress) {
        // Maps progress linearly onto the track between the paddings, as a fraction of the whole
        // width. Example: width 500, paddings 20 and 20, max 100 and progress 25 give (20 + 460 ×
        // 0.25) / 500 = 0.27.
        float x = (bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight())
                * (float) progress / bar.getMax()) / bar.getWidth();
        drag(bar, x, 0.5f, x, 0.5f);
    }

    /**
     * Pulls the list down and lets the spinner land, which is when the layout asks the app to
     * refresh. Robolectric runs the spinner's animation but never calls View.onAnimationEnd, which
     * the spinner reports its landing through, so it is called here.
     */
    public void pullToRefresh(SwipeRefreshLayout layout) {
        // Pulls from 5% to 95% of the layout's height.
        drag(layout, 0.5f, 0.05f, 0.5f, 0.95f);
        try {
            Field spinner = SwipeRefreshLayout.class.getDeclaredField("mCircleView");
            spinner.setAccessible(true);
            Method landed = View.class.getDeclaredMethod("onAnimationEnd");
            landed.setAccessible(true);
            // The landing is reported only when the pull left the layout refreshing; a pull that
            // did not trigger is left as it is.
            if (layout.isRefreshing()) {
                landed.invoke(spinner.get(layout));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // A second of run time gives the refresh request and its answer time to come back.
        run(1000);
    }

    /** The view with this id in the list row that shows the text. */
    @SuppressWarnings("unchecked")
    public <T extends View> T inRow(String text, int id) {
        // Looks the id up in the row that holds the text; the result is null if that row has no
        // such view.
        return (T) row(shown(text)).findViewById(id);
    }

    /** The list row that holds the view (its window's root outside a list). */
    private static View row(View view) {
        // Stops at a direct child of a RecyclerView or an AdapterView, which is the row; outside a
        // list this is the window's root.
        while (view.getParent() instanceof View && !(view.getParent() instanceof android.support.v7.widget.RecyclerView
                || view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * The view of a type nearest to the text: in the same row, card or dialog, the first one after
     * the text (a control under its label), else the last one before it.
     */
    public <T extends View> T near(String text, Class<T> type) {
        View label = shown(text);
        // A label that is itself of the type is its own nearest view.
        if (type.isInstance(label)) {
            return type.cast(label);
        }
        // The search widens one ancestor at a time, so the closest container holding a view of the
        // type decides. Example: in a row [Label, Switch] the Switch after the label wins; in
        // [Switch, Label] it is returned as the one before.
        for (View view = label; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
            List<View> shown = new ArrayList<>();
            all(view, shown);
            T before = null;
            for (int i = 0; i < shown.size(); i++) {
                if (type.isInstance(shown.get(i)) && i > shown.indexOf(label)) {
                    return type.cast(shown.get(i));
                } else if (type.isInstance(shown.get(i))) {
                    before = type.cast(shown.get(i));
                }
            }
            if (before != null) {
                return before;
            }
        }
        throw new AssertionError("No " + type.getSimpleName() + " near \"" + text + "\"");
    }

    private static void all(View view, List<View> out) {
        // Collects shown views in tree order, parent before children, and skips hidden subtrees;
        // near() and view() rely on this order.
        if (view.isShown()) {
            out.add(view);
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    all(((ViewGroup) view).getChildAt(i), out);
                }
            }
        }
    }

    /** Opens the drop-down next to the text and picks the item showing the choice. */
    public void choose(String text, String choice) {
        // Each choice is matched on the adapter's drop-down view, built fresh, and must equal one
        // of its collected texts exactly.
        Spinner spinner = near(text, Spinner.class);
        for (int i = 0; i < spinner.getCount(); i++) {
            List<String> shown = new ArrayList<>();
            collect(spinner.getAdapter().getDropDownView(i, null, spinner), shown);
            if (shown.contains(choice)) {
                // pump() then follows whatever the new selection causes.
                spinner.setSelection(i);
                pump();
                return;
            }
        }
        throw new AssertionError("No \"" + choice + "\" to choose near \"" + text + "\"");
    }

    /** The shown view with this id, dialogs first. */
    @SuppressWarnings("unchecked")
    public <T extends View> T view(int id) {
        // Dialog roots come before the activity, and within a root the first shown match in tree
        // order wins.
        for (View root : roots()) {
            List<View> shown = new ArrayList<>();
            all(root, shown);
            for (View view : shown) {
                if (view.getId() == id) {
                    return (T) view;
                }
            }
        }
        return null;
    }

    public String describe() {
        Activity top = top();
        // Every root except the top activity's is a dialog; example output: "GroupListActivity + 1
        // dialog: [...]".
        int dialogs = roots().size() - (top == null ? 0 : 1);
        return (top == null ? "(no screen)" : top.getClass().getSimpleName()) + (dialogs > 0 ? " + " + dialogs + " dialog" : "") + ": " + texts();
    }
}
