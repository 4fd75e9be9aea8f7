package recording.ui;

import com.briteria.interviewer.response.item.QuestionItem;

/**
 * What QuestionPresenter asks of the screen that shows the questions.
 */
public interface QuestionContract {
    /**
     * A question is on screen and may now be answered.
     */
    void onQuestionReady();

    /**
     * Plays a video question.
     */
    void showVideo(QuestionItem question);

    /**
     * Records the answer to a question.
     */
    void showRecord(QuestionItem question);

    /**
     * The last question is done.
     */
    void onFinished();
}
