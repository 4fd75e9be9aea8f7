package app.dialog

import android.util.Log
import android.util.Patterns
import java.util.regex.Pattern

/**
 * Small helpers shared by the screens: debug logging, version comparison and the
 * pattern a typed-in e-mail address must contain.
 */
object DebugLog {

    private const val TAG = "Interviewer"

    @JvmField
    val instance: DebugLog = this

    val inputPattern: Pattern = Patterns.EMAIL_ADDRESS

    fun log(message: String) {
        Log.d(TAG, message)
    }

    /**
     * True when latest is a newer version than current, comparing the dot-separated numbers in
     * turn ("1.10.0" is newer than "1.9.9"); a missing number counts as 0, so "1.0" equals "1.0.0".
     */
    fun needsUpgrade(latest: String, current: String): Boolean {
        val latestParts = latest.split(".")
        val currentParts = current.split(".")
        for (i in 0 until maxOf(latestParts.size, currentParts.size)) {
            val l = latestParts.getOrNull(i)?.toIntOrNull() ?: 0
            val c = currentParts.getOrNull(i)?.toIntOrNull() ?: 0
            if (l != c) {
                return l > c
            }
        }
        return false
    }
}
