/*
 * Maps a two-valued gender to lower-case text and back, with parsing defaulting to Female.
 */
package app.interview;

import androidx.annotation.NonNull;

import java.util.Locale;

import kotlin.NoWhenBranchMatchedException;

public enum Gender {
  Male, Female;

  @NonNull
  @Override
  public String toString() {
    switch (this) {
      case Male:
        return "male";
      case Female:
        return "female";
    }
    // Unreachable, as both constants return above; it only satisfies the compiler.
    throw new NoWhenBranchMatchedException();
  }

  public static final Companion companion = new Companion();

  public static final class Companion {
    private Companion() {
    }

    // Anything that is not "male" (case-insensitive) is treated as Female.
    public final Gender fromString(String gender) {
      // Locale.ROOT keeps lower-casing independent of device locale; null input throws.
      final String normalized = gender.toLowerCase(Locale.ROOT);
      return normalized.equals(Male.toString()) ? Gender.Male : Gender.Female;
    }

  }

}
