/*
 * Measures and lays out FlowLayout under Robolectric, with fixed-size child views in a container
 * 250 px wide. It checks which row each child lands in, and that the measured height covers every
 * row. The cases are a last row holding one wrapped child and a single child wider than the
 * container.
 */
package philips.hue.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.philips.hue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tag container of a light's settings grows with its rows. */
@RunWith(RobolectricTestRunner.class)
public class FlowLayoutTest {

    @Test
    public void lastRowCountsAlsoWhenItsOnlyTagWrapped() {
        FlowLayout tags = new FlowLayout(RuntimeEnvironment.getApplication(), null);
        // Each tag is 100 px wide, so two fit in 250 px and a third wraps: rows hold tags 0–1, 2–3
        // and 4.
        for (int i = 0; i < 5; i++) {
            View tag = new View(RuntimeEnvironment.getApplication());
            tags.addView(tag, new FlowLayout.FlowLayoutParams(100, 20));
        }
        // An UNSPECIFIED height lets the layout report its own content height, which is what the
        // test reads.
        tags.measure(View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // layout() is needed before getTop(), since children get their positions only when laid
        // out.
        tags.layout(0, 0, 250, tags.getMeasuredHeight());
        assertEquals(40, tags.getChildAt(4).getTop());
        // Three rows of 20 with no attribute setting spacing give 60; the last row counts though
        // it holds one tag.
        assertEquals(60, tags.getMeasuredHeight());
    }

    @Test
    public void tagWiderThanTheRowStaysInTheFirstRow() {
        // lineSpacing is 10px, yet the height stays 20, so spacing goes only between rows and a
        // lone row adds none.
        FlowLayout tags = new FlowLayout(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.lineSpacing, "10px").build());
        // Wider than the 250 px row, this tag must stay in the first row rather than wrap below an
        // empty one.
        tags.addView(new View(RuntimeEnvironment.getApplication()), new FlowLayout.FlowLayoutParams(300, 20));
        tags.measure(View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        tags.layout(0, 0, 250, tags.getMeasuredHeight());
        assertEquals(0, tags.getChildAt(0).getTop());
        assertEquals(20, tags.getMeasuredHeight());
    }
}
