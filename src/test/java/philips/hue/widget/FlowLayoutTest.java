package philips.hue.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tag container of a light's settings grows with its rows. */
@RunWith(RobolectricTestRunner.class)
public class FlowLayoutTest {

    @Test
    public void lastRowCountsAlsoWhenItsOnlyTagWrapped() {
        FlowLayout tags = new FlowLayout(RuntimeEnvironment.getApplication(), null);
        for (int i = 0; i < 5; i++) {
            View tag = new View(RuntimeEnvironment.getApplication());
            tags.addView(tag, new FlowLayout.FlowLayoutParams(100, 20));
        }
        tags.measure(View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        tags.layout(0, 0, 250, tags.getMeasuredHeight());
        assertEquals(40, tags.getChildAt(4).getTop());
        assertEquals(60, tags.getMeasuredHeight());
    }
}
