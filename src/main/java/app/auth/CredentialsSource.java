/*
 * Defines a source of id and secret pairs, held as an immutable AutoValue value whose parts may be
 * null.
 */
package app.auth;

import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;

public interface CredentialsSource {

  Credentials getCredentials();

  @AutoValue
  abstract class Credentials {

    static Credentials create(String id, String secret) {
      return new AutoValue_CredentialsSource_Credentials(id, secret);
    }

    /**
     * Leaves the secret null for id-only credentials.
     */
    public static Credentials createWithoutSecret(String id) {
      return create(id, null);
    }

    abstract public @Nullable String getId();

    abstract public @Nullable String getSecret();

  }

}
