/*
 * Collects male and female audio samples from JSON into two separate lists, parsing each entry
 * with AudioSample.
 */
package app.interview;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class VoiceSamples {

  @NonNull
  private final ArrayList<AudioSample> male;
  @NonNull
  private final ArrayList<AudioSample> female;

  public VoiceSamples(@NonNull JSONObject json) {
    this.male = new ArrayList<>();
    this.female = new ArrayList<>();
    // Each entry may be either an array or a single object.
    JSONArray sampleArray = json.optJSONArray("male");
    if (sampleArray != null) {
      int i = 0;
      for (int length = sampleArray.length(); i < length; i++) {
        // A non-object element is returned as null here and passed on as is.
        JSONObject sampleJson = sampleArray.optJSONObject(i);
        this.male.add(new AudioSample(sampleJson));
      }
    }
    else {
      // A single object becomes a one-item list; if the key holds neither form, null reaches
      // AudioSample, whose first optString call then throws.
      JSONObject sampleJson = json.optJSONObject("male");
      this.male.add(new AudioSample(sampleJson));
    }

    // The female list follows the same array-or-object rule as the male one.
    sampleArray = json.optJSONArray("female");
    if (sampleArray != null) {
      int i = 0;
      for (int length = sampleArray.length(); i < length; i++) {
        JSONObject sampleJson = sampleArray.optJSONObject(i);
        this.female.add(new AudioSample(sampleJson));
      }
    }
    else {
      JSONObject sampleJson = json.optJSONObject("female");
      this.female.add(new AudioSample(sampleJson));
    }
  }

  /**
   * Both getters return the held lists themselves, not copies.
   */
  public final @NonNull ArrayList<AudioSample> getFemale() {
    return female;
  }

  public final @NonNull ArrayList<AudioSample> getMale() {
    return male;
  }

}
