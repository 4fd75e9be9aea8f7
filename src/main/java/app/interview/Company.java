/*
 * Builds a company record from JSON, keeping the logo either null or an absolute URL.
 */
package app.interview;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

import app.api.AppConfig;

public final class Company {

  @NonNull
  private final String name;
  @NonNull
  private final String code;
  @Nullable
  private String logo;

  public Company(@NonNull JSONObject json) {
    final String name = json.optString("name");
    this.name = name;
    final String code = json.optString("code");
    this.code = code;
    // The null fallback keeps a missing logo null, so no base URL is prepended.
    final String logo = json.optString("logo", null);
    this.logo = logo;

    // Relative logo paths are resolved against the base URL.
    if (logo != null && !logo.startsWith("http")) {
      // A path "/a.png" gains the base URL prefix; "https" values match "http" and are kept.
      this.logo = AppConfig.config.getBaseUrl() + this.logo;
    }
  }

  public final @Nullable String getLogo() {
    return logo;
  }

}
