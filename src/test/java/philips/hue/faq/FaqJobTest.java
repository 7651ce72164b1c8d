/*
 * Opens the FAQ from the drawer and checks that each question in R.array.questions is shown, with
 * the answer at the same index as the very next text on screen.
 */
package philips.hue.faq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.philips.hue.R;

import org.junit.Test;

import java.util.List;

import philips.hue.AppTestBase;

/** The FAQ, from the drawer. */
public class FaqJobTest extends AppTestBase {

    @Test
    public void showsEveryQuestionWithItsAnswerBelow() {
        startPaired();
        host.draw(300);
        host.tap("Open navigation drawer");
        host.draw(500);
        host.tap("FAQ");
        awaitScreen(FAQActivity.class);

        String[] questions = host.top().getResources().getStringArray(R.array.questions);
        String[] answers = host.top().getResources().getStringArray(R.array.answers);
        List<String> texts = host.texts();
        // Rules out an empty array, which would let the loop pass without checking anything.
        assertTrue(questions.length > 0);
        for (int i = 0; i < questions.length; i++) {
            int at = texts.indexOf(questions[i]);
            assertTrue(questions[i] + " on " + texts, at >= 0);
            // texts is in screen order, so at + 1 is the text just below the question.
            assertEquals(answers[i], texts.get(at + 1));
        }
    }
}
