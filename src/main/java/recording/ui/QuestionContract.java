package recording.ui;

import com.briteria.interviewer.response.item.QuestionItem;

/**
 * What QuestionPresenter asks of the screen that shows the questions.
 */
public interface QuestionContract {
    /**
     * A question is on screen and may now be answered.
     */
    void onQuestionAnswered();

    /**
     * Plays a video question.
     */
    void showResult(QuestionItem question);

    /**
     * Records the answer to a question.
     */
    void showAnalysis(QuestionItem question);

    /**
     * The last question is done.
     */
    void onFinished();
}
