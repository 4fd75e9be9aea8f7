/*
 * Holds one audio sample's locale, URL and duration, read once from JSON.
 */
package app.interview;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public final class AudioSample {

  @NonNull
  private final String locale;
  @NonNull
  private final String url;
  private final double duration;

  public AudioSample(@NonNull JSONObject json) {
    // Missing keys become empty strings, so these stay non-null.
    final String locale = json.optString("locale");
    this.locale = locale;
    final String url = json.optString("url");
    this.url = url;
    // Absent or non-numeric duration becomes NaN.
    this.duration = json.optDouble("duration");
  }

  @NonNull
  public final String getLocale() {
    return locale;
  }

  @NonNull
  public final String getUrl() {
    return url;
  }

}
