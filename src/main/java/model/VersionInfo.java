package model;

import androidx.annotation.NonNull;

import java.util.regex.Pattern;

import org.json.JSONObject;

public final class VersionInfo {

  private static final Pattern VERSION_FORMAT = Pattern.compile("\\d+(\\.\\d+)*");

  @NonNull
  private final String version;

  public VersionInfo(@NonNull JSONObject json) {
    this.version = json.optString("version");
  }

  /**
   * Valid when the answer holds a version made of dot-separated numbers, such as "1.2.0".
   */
  public final boolean isValid() {
    return VERSION_FORMAT.matcher(version).matches();
  }

  public final @NonNull String version() {
    return version;
  }

}
