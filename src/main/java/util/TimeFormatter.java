package util;

import java.util.Locale;

/**
 * Formats the recording countdown as minutes and seconds.
 */
public final class TimeFormatter {

    private TimeFormatter() {
    }

    /**
     * 75 gives "01:15", 5 gives "00:05".
     */
    public static String formatSeconds(int seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
