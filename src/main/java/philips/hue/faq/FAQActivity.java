/*
 * Shows the FAQ screen by pairing two string arrays, questions and answers. Once the layout is
 * bound, each question and the answer at the same index are inflated into their own text views.
 * They are appended in that order to one container, so the screen alternates question and answer.
 */
package philips.hue.faq;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.philips.hue.R;

import philips.hue.DrawerActivity;

public class FAQActivity extends DrawerActivity {

    @BindView(R.id.faq_container)
    LinearLayout faqContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        // Binding must follow setContentView, because faqContainer is looked up in that layout and
        // the loop below uses it.
        ButterKnife.bind(this);

        String[] questions = getResources().getStringArray(R.array.questions);
        String[] answers = getResources().getStringArray(R.array.answers);

        // The loop runs over questions only, so answers must have at least as many entries: fewer
        // throw ArrayIndexOutOfBoundsException, and any extra answers are never shown.
        for (int i = 0; i < questions.length; i++) {
            TextView questionText = (TextView) getLayoutInflater().inflate(R.layout.faq_ques, null);
            questionText.setText(questions[i]);
            faqContainer.addView(questionText);

            TextView answerText = (TextView) getLayoutInflater().inflate(R.layout.faq_ans, null);
            answerText.setText(answers[i]);
            faqContainer.addView(answerText);
        }
    }
}
