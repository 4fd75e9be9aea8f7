package app.api

import android.content.Context
import android.content.SharedPreferences
import com.briteria.interviewer.App
import com.briteria.kexuemian.R

/**
 * Where the interview server is. The address is a setting: the one entered through
 * InterviewDialogs.showUrlInput is kept in SharedPreferences and used by every call after it.
 * Until one is entered the default applies: the "interview.server" system property when set (so
 * a run can point the app at a server on this machine), else the default_server_url string.
 * Addresses have no trailing slash; the paths below start with one.
 */
class AppConfig private constructor() {

    private fun preferences(): SharedPreferences {
        return App.globalContext()!!.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
    }

    fun getDefaultUrl(): String {
        return System.getProperty(DEFAULT_PROPERTY) ?: App.globalContext()!!.getString(R.string.default_server_url)
    }

    fun getBaseUrl(): String {
        return preferences().getString(KEY_URL, null) ?: getDefaultUrl()
    }

    fun setBaseUrl(url: String) {
        preferences().edit().putString(KEY_URL, url).apply()
    }

    /**
     * True when the address in use is not the default one (the `simulated` mark).
     */
    fun isSimulated(): Boolean {
        return getBaseUrl() != getDefaultUrl()
    }

    companion object {
        const val DEFAULT_PROPERTY = "interview.server"
        private const val PREFERENCES = "app_config"
        private const val KEY_URL = "server_url"

        @JvmField
        val config = AppConfig()

        /**
         * A serial is appended to this as is.
         */
        @JvmStatic
        fun baseUrl(): String {
            return config.getBaseUrl() + "/api/interview/"
        }

        @JvmStatic
        fun versionUrl(): String {
            return config.getBaseUrl() + "/api/version"
        }
    }
}
