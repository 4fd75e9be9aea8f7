package app.interview;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * The server's answer to a serial: its "status", its "msg" and, on success, the interview under
 * "data".
 */
public final class InterviewResult {

  private final boolean success;
  @NonNull
  private final String message;
  @Nullable
  private final Interview interview;

  public InterviewResult(@NonNull JSONObject json) {
    this.success = json.optBoolean("status");
    this.message = json.optString("msg");
    JSONObject data = json.optJSONObject("data");
    this.interview = success && data != null ? new Interview(data) : null;
  }

  public final boolean isSuccess() {
    return success;
  }

  public final @NonNull String getMessage() {
    return message;
  }

  public final @Nullable Interview getInterview() {
    return interview;
  }

}
