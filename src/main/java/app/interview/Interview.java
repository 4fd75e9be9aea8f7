/*
 * Assembles an interview from JSON by passing its hr, interview and company objects to their
 * parsers and collecting questions into a list. These three sections must be objects:
 * optJSONObject returns null otherwise, and each parser reads from it directly.
 */
package app.interview;

import androidx.annotation.NonNull;

import com.briteria.interviewer.response.item.QuestionItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Interview {

  @NonNull
  private final Hr hr;
  @NonNull
  private final InterviewDetails interview;
  @NonNull
  private final Company company;
  @NonNull
  private final ArrayList<QuestionItem> questions;

  public Interview(@NonNull JSONObject json) {
    this.hr = new Hr(json.optJSONObject("hr"));
    this.interview = new InterviewDetails(json.optJSONObject("interview"));
    this.company = new Company(json.optJSONObject("company"));
    this.questions = new ArrayList<>();
    // "question" may be either an array or a single object.
    JSONArray questionArray = json.optJSONArray("question");
    if (questionArray != null) {
      int i = 0;
      for (int length = questionArray.length(); i < length; i++) {
        JSONObject questionJson = questionArray.optJSONObject(i);
        this.questions.add(new QuestionItem(questionJson));
      }
    }
    else {
      // Not an array: a single object becomes a one-item list; a missing key passes null to
      // QuestionItem.
      JSONObject questionJson = json.optJSONObject("question");
      this.questions.add(new QuestionItem(questionJson));
    }
  }

  public final @NonNull Company getCompany() {
    return company;
  }

  public final @NonNull Hr getHr() {
    return hr;
  }

  public final @NonNull InterviewDetails getInterview() {
    return interview;
  }

  /**
   * Returns the held list itself, so caller changes are visible here.
   */
  public final @NonNull ArrayList<QuestionItem> getQuestions() {
    return questions;
  }

}
