package com.talrero.app.data.session

import android.content.Context
import android.content.SharedPreferences
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Manages anonymous user identity and app settings via SharedPreferences.
 */
class SessionManager(context: Context) {
    /**
     * All keys below live in this one private file, and clearAllPreferences wipes every one of
     * them.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences("talrero_session_prefs", Context.MODE_PRIVATE)

    /**
     * This must stay below prefs because the initializer reads it, and on first launch it also
     * stores a new id.
     */
    private val _uploaderIdState = MutableStateFlow(getUploaderId())
    val uploaderIdState: StateFlow<String> = _uploaderIdState

    private val _themeModeState = MutableStateFlow(getThemeMode())
    val themeModeState: StateFlow<String> = _themeModeState

    // Property forms of the getters and setters below, as the repository and SyncWorker read them.
    val uploaderId: String @JvmName("uploaderIdProperty") get() = getUploaderId()
    val serverUrl: String @JvmName("serverUrlProperty") get() = getServerUrl()
    var lastSyncTimestamp: Long
        @JvmName("lastSyncTimestampProperty") get() = getLastSyncTimestamp()
        @JvmName("lastSyncTimestampProperty") set(value) = setLastSyncTimestamp(value)

    companion object {
        private const val KEY_UPLOADER_ID = "key_uploader_id"
        private const val KEY_SERVER_URL = "key_server_url"
        private const val KEY_THEME_MODE = "key_theme_mode"
        private const val KEY_AUTO_SYNC = "key_auto_sync"
        private const val KEY_LAST_SYNC = "key_last_sync"
        const val DEFAULT_SERVER_URL = "https://files.example" // Default, user can change it
    }

    /**
     * Fetches the anonymous identifier for this installation.
     * If it doesn't exist, creates and stores a fresh random "user_xxxx" identifier.
     */
    fun getUploaderId(): String {
        var id = prefs.getString(KEY_UPLOADER_ID, null)
        if (id.isNullOrEmpty()) {
            // Generate a random 10-character ID starting with user_
            val rawUuid = UUID.randomUUID().toString().replace("-", "")
            // This keeps 10 of the 32 hex digits, for example "user_3f9a0c1b2d", 15 characters in
            // all.
            id = "user_${rawUuid.take(10)}"
            prefs.edit().putString(KEY_UPLOADER_ID, id).apply()
        }
        return id ?: "user_anon"
    }

    fun resetSession(): String {
        val rawUuid = UUID.randomUUID().toString().replace("-", "")
        val newId = "user_${rawUuid.take(10)}"
        prefs.edit().putString(KEY_UPLOADER_ID, newId).apply()
        _uploaderIdState.value = newId
        return newId
    }

    /**
     * Custom Server API URL configuration.
     */
    fun getServerUrl(): String {
        return prefs.getString(KEY_SERVER_URL, DEFAULT_SERVER_URL) ?: DEFAULT_SERVER_URL
    }

    fun setServerUrl(url: String) {
        // Trim whitespace and drop a trailing slash
        val cleanUrl = url.trim().removeSuffix("/")
        prefs.edit().putString(KEY_SERVER_URL, cleanUrl).apply()
    }

    /**
     * Retrieve active theme mode setting.
     */
    fun getThemeMode(): String {
        return prefs.getString(KEY_THEME_MODE, "SYSTEM") ?: "SYSTEM"
    }

    fun setThemeMode(mode: String) {
        prefs.edit().putString(KEY_THEME_MODE, mode).apply()
        _themeModeState.value = mode
    }

    /**
     * Auto-sync configuration preferences.
     */
    fun isAutoSyncEnabled(): Boolean {
        return prefs.getBoolean(KEY_AUTO_SYNC, true)
    }

    fun setAutoSyncEnabled(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_AUTO_SYNC, enabled).apply()
    }

    /**
     * Notification category settings.
     */
    fun isNotificationCategoryEnabled(category: String): Boolean {
        // Each category has its own key, and a category that was never set counts as enabled.
        return prefs.getBoolean("notif_cat_$category", true)
    }

    fun setNotificationCategoryEnabled(category: String, enabled: Boolean) {
        prefs.edit().putBoolean("notif_cat_$category", enabled).apply()
    }

    /**
     * Track the last synchronization timestamp.
     */
    fun getLastSyncTimestamp(): Long {
        // A value of 0 means no sync has been recorded.
        return prefs.getLong(KEY_LAST_SYNC, 0L)
    }

    fun setLastSyncTimestamp(timestamp: Long) {
        prefs.edit().putLong(KEY_LAST_SYNC, timestamp).apply()
    }

    /**
     * Wipes all preferences and regenerates identity.
     */
    fun clearAllPreferences() {
        prefs.edit().clear().apply()
        // This runs after clear, so the id key is gone and a fresh id is generated and stored. The
        // theme falls back to SYSTEM.
        _uploaderIdState.value = getUploaderId()
        _themeModeState.value = getThemeMode()
    }
}
