package philips.hue.scratch;

import com.philips.hue.R;
import org.junit.Test;
import philips.hue.AppTestBase;

public class ScratchRefreshTest extends AppTestBase {
    @Test
    public void refresh() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        timber.log.Timber.plant(new timber.log.Timber.DebugTree());
        startPaired();
        await("Bedroom");
        host.run(300);
        android.support.v4.widget.SwipeRefreshLayout l = host.view(R.id.swiperefresh);
        System.out.println("DBG " + l.getHeight() + " " + l.isEnabled());
        bridge.state("groups/2").getAsJsonObject().addProperty("name", "Guest room");
        long t = System.currentTimeMillis();
        System.out.println("DBG start " + t);
        host.drag(l, 0.5f, 0.05f, 0.5f, 0.95f); host.draw(1500);
        System.out.println("DBG refreshing " + l.isRefreshing());
        for (int i = 0; i < l.getChildCount(); i++) { android.view.View c = l.getChildAt(i); System.out.println("DBG child " + c + " anim " + c.getAnimation() + (c.getAnimation() == null ? "" : " started " + c.getAnimation().hasStarted() + " ended " + c.getAnimation().hasEnded())); }
        host.waitFor(() -> host.shows("Guest room"), 10000);
        System.out.println("DBG after " + (System.currentTimeMillis() - t));
    }
}
