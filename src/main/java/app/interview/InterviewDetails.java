/*
 * Reads an interview's name, dates, notes, optional texts and two avatar flags from JSON. Dates
 * are epoch milliseconds, optional texts are kept only when non-blank, and each flag is true only
 * for the string "1".
 */
package app.interview;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.joda.time.DateTime;
import org.json.JSONObject;

import kotlin.text.StringsKt;

public final class InterviewDetails {

  @NonNull
  private final String name;
  @NonNull
  private final DateTime startDate;
  @NonNull
  private final DateTime endDate;
  @NonNull
  private final String notes;
  @Nullable
  private final String welcome;
  @Nullable
  private final String extraAgreement;
  @Nullable
  private final String afterInterviewUrl;
  private boolean avatarManualGender;
  private final boolean avatarRandomGender;

  public InterviewDetails(@NonNull JSONObject json) {
    final String name = json.optString("name");
    this.name = name;
    // optLong gives 0 when the field is absent or unparsable, so the date falls back to the epoch
    // instant.
    this.startDate = new DateTime(json.optLong("sdate"));
    this.endDate = new DateTime(json.optLong("edate"));
    final String notes = json.optString("notes");
    this.notes = notes;
    // Blank optional texts are stored as null.
    String it = json.optString("welcome", "");
    // E.g. "  " or a missing key gives null, while " Hi " is kept unchanged.
    this.welcome = !StringsKt.isBlank(it) ? it : null;
    it = json.optString("extra_agreement", "");
    this.extraAgreement = !StringsKt.isBlank(it) ? it : null;
    it = json.optString("after_interview_url", "");
    this.afterInterviewUrl = !StringsKt.isBlank(it) ? it : null;

    // A missing key defaults to "0"; values such as "true" or "01" also give false.
    this.avatarManualGender = "1".equals(json.optString("avatar_manual_gender", "0"));
    this.avatarRandomGender = "1".equals(json.optString("avatar_random_gender", "0"));
  }

  @Nullable
  public final String getAfterInterviewUrl() {
    return afterInterviewUrl;
  }

  public final boolean isAvatarManualGender() {
    return avatarManualGender;
  }

  public final boolean isAvatarRandomGender() {
    return avatarRandomGender;
  }

  @Nullable
  public final String getExtraAgreement() {
    return extraAgreement;
  }

  @NonNull
  public final String getNotes() {
    // Notes is an empty string, not null, when absent.
    return notes;
  }

  @Nullable
  public final String getWelcome() {
    return welcome;
  }

}
