/*
 * Reads a person's email, id, name, avatar, title and gender from JSON. Text fields become empty
 * strings when absent, and the avatar is made absolute against the configured base URL. Gender is
 * decoded through the nested ApiGender codes, which differ from the Gender enum's words.
 */
package app.interview;

import androidx.annotation.NonNull;

import org.json.JSONObject;

import app.api.AppConfig;
import kotlin.NoWhenBranchMatchedException;

public final class Hr {

  @NonNull
  private final String email;
  @NonNull
  private final String id;
  @NonNull
  private final String name;
  @NonNull
  private String avatar;
  @NonNull
  private final String title;
  @NonNull
  private final ApiGender gender;

  public Hr(@NonNull JSONObject json) {
    final String email = json.optString("email");
    this.email = email;
    final String id = json.optString("id");
    this.id = id;
    final String name = json.optString("name");
    this.name = name;
    final String avatar = json.optString("avatar");
    this.avatar = avatar;
    final String title = json.optString("title");
    this.title = title;
    final String gender = json.optString("gender");
    this.gender = ApiGender.companion.fromString(gender);
    // Relative avatar paths are resolved against the base URL.
    if (!avatar.startsWith("http")) {
      this.avatar = AppConfig.config.getBaseUrl() + this.avatar;
    }
  }

  public final @NonNull String getAvatar() {
    return avatar;
  }

  public final @NonNull String getName() {
    return name;
  }

  public final @NonNull String getTitle() {
    return title;
  }

  public enum ApiGender {
    Male, Female;

    @NonNull
    @Override
    public String toString() {
      switch (this) {
        case Male:
          return "m";
        case Female:
          return "fm";
      }
      throw new NoWhenBranchMatchedException();
    }

    public static final Companion companion = new Companion();

    public static final class Companion {
      private Companion() {
      }

      // Unknown values fall back to Male.
      @NonNull
      public final ApiGender fromString(@NonNull String gender) {
        // E.g. "fm" gives Female; "m", "", "f" or "FM" all give Male, since matching is exact and
        // case-sensitive.
        if ("m".equals(gender)) {
          return ApiGender.Male;
        }
        return "fm".equals(gender) ? ApiGender.Female : ApiGender.Male;
      }

    }

  }

}
