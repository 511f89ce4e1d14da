/*
 * Stores app settings in the application's default SharedPreferences. Simple values sit under
 * fixed keys, while the Configuration, PixlaLogin and WebSocketLogin models are kept as Gson JSON
 * strings. Every property getter and setter goes through the private get and put helpers, so
 * nothing is cached in this object and each read hits the preferences. Construction first checks a
 * stored layout number and clears every key when it differs, so the properties only read data
 * written in the current layout.
 */
package org.jaltetor.demo.data

import android.app.Application
import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import com.google.gson.Gson
import org.jaltetor.demo.connection.ConnectionMode
import org.jaltetor.demo.data.models.Configuration
import org.jaltetor.demo.data.models.PixlaLogin
import org.jaltetor.demo.data.models.WebSocketLogin

class AppPreferences(application: Application, private val gson: Gson) {

    private val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(application)

    init {
        // Stored preferences of another layout version are wiped.
        if (getIntPref(PREFERENCES_VERSION) != 6) {
            clearPreferences()
            putIntPref(PREFERENCES_VERSION, 6)
        }
    }

    var configuration: Configuration
        get() {
            var result = readJson(CONFIGURATION, Configuration::class.java)
            // When nothing can be read, a default Configuration is built and written back, so
            // later reads return the stored copy rather than new defaults.
            if (result == null) {
                result = Configuration()
                putJson(CONFIGURATION, result)
            }
            return result
        }
        set(value) = putJson(CONFIGURATION, value)

    var connectionMode: ConnectionMode
        get() {
            val ordinal = getIntPref(CONNECTION_MODE, ConnectionMode.UNKNOWN.ordinal)
            // The enum position is what gets stored, so reordering the ConnectionMode constants
            // changes which mode a saved number maps back to; a missing key maps to UNKNOWN.
            return ConnectionMode.values()[ordinal]
        }
        set(value) = putIntPref(CONNECTION_MODE, value.ordinal)

    var isLogVerbose: Boolean get() = getBooleanPref(LOG_VERBOSE)
        set(value) = putBooleanPref(LOG_VERBOSE, value)

    var lastBrokerRefresh: Long get() = getLongPref(LAST_BROKER_REFRESH)
        set(value) = putLongPref(LAST_BROKER_REFRESH, value)

    var pixlaLogin: PixlaLogin get() = readJson(PIXLA_LOGIN, PixlaLogin::class.java) ?: PixlaLogin()
        set(value) = putJson(PIXLA_LOGIN, value)

    var userId: String get() = getStringPref(USER_ID)
        set(value) = putStringPref(USER_ID, value)

    var webSocketLogin: WebSocketLogin get() =
        readJson(WEB_SOCKET_LOGIN, WebSocketLogin::class.java) ?: WebSocketLogin()
        set(value) = putJson(WEB_SOCKET_LOGIN, value)

    /**
     * Both changes go in one edit, so afterwards the stored mode is UNKNOWN and lastBrokerRefresh
     * reads as 0.
     */
    fun resetConnection() {
        preferences.edit()
            .remove(LAST_BROKER_REFRESH)
            .putInt(CONNECTION_MODE, ConnectionMode.UNKNOWN.ordinal)
            .apply()
    }

    private fun getBooleanPref(name: String, defaultValue: Boolean = false) =
        preferences.getBoolean(name, defaultValue)
    
    private fun getIntPref(name: String, defaultValue: Int = 0) =
        preferences.getInt(name, defaultValue)

    private fun getLongPref(name: String, defaultValue: Long = 0) =
        preferences.getLong(name, defaultValue)

    private fun getStringPref(name: String, defaultValue: String = "") =
        preferences.getString(name, defaultValue) ?: defaultValue

    private fun putBooleanPref(name: String, value: Boolean) =
        preferences.edit { putBoolean(name, value) }

    private fun putIntPref(name: String, value: Int) =
        preferences.edit { putInt(name, value) }

    private fun putLongPref(name: String, value: Long) =
        preferences.edit { putLong(name, value) }

    private fun putStringPref(name: String, value: String) =
        preferences.edit { putString(name, value) }

    private fun clearPreferences() = preferences.edit { clear() }

    private fun <T> putJson(name: String, value: T) = putStringPref(name, gson.toJson(value))

    /**
     * Gson maps the stored string back into clazz; a null result is left to each caller, which
     * substitutes its own default model.
     */
    private fun <T> readJson(name: String, clazz: Class<T>): T? =
        gson.fromJson(getStringPref(name), clazz)

    companion object {

        private const val CONFIGURATION = "configuration"
        private const val CONNECTION_MODE = "connection_mode"
        private const val LAST_BROKER_REFRESH = "last_broker_refresh"
        private const val LOG_VERBOSE = "log_verbose"
        private const val PIXLA_LOGIN = "pixla_login"
        private const val PREFERENCES_VERSION = "shared_preferences"
        private const val USER_ID = "user_id"
        private const val WEB_SOCKET_LOGIN = "web_socket_login"

    }

}
