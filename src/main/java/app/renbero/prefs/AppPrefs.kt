package app.renbero.prefs

import android.content.Context
import android.content.SharedPreferences
import app.renbero.shared.routing.UserTransportPolicy

/**
 * App-level toggles and the on-device privacy switches, stored in SharedPreferences.
 */
class AppPrefs(context: Context) {
    /**
     * The application context is used so the prefs object does not keep an Activity alive.
     */
    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** Whether the user has completed onboarding. */
    fun onboardingDone(): Boolean = prefs.getBoolean(KEY_ONBOARDING_DONE, false)

    /**
     * Setters use apply(), which writes to disk asynchronously; getters see the new value at once.
     */
    fun setOnboardingDone(done: Boolean) = prefs.edit().putBoolean(KEY_ONBOARDING_DONE, done).apply()

    /** Energy-saving scan mode. Default OFF. */
    fun powerSaver(): Boolean = prefs.getBoolean(KEY_POWER_SAVER, false)

    fun setPowerSaver(enabled: Boolean) = prefs.edit().putBoolean(KEY_POWER_SAVER, enabled).apply()

    /** Whether notifications show message previews. Default OFF. */
    fun notificationPreview(): Boolean = prefs.getBoolean(KEY_NOTIFICATION_PREVIEW, false)

    fun setNotificationPreview(enabled: Boolean) = prefs.edit().putBoolean(KEY_NOTIFICATION_PREVIEW, enabled).apply()

    /** Opt-in compatibility with legacy PRIVATE messages. Default OFF. */
    fun legacyPrivateCompatibility(): Boolean = prefs.getBoolean(KEY_LEGACY_PRIVATE, false)

    fun setLegacyPrivateCompatibility(enabled: Boolean) = prefs.edit().putBoolean(KEY_LEGACY_PRIVATE, enabled).apply()

    /** Deterministic fan-out relay. Default ON. */
    fun deterministicFanout(): Boolean = prefs.getBoolean(KEY_DETERMINISTIC_FANOUT, true)

    fun setDeterministicFanout(enabled: Boolean) = prefs.edit().putBoolean(KEY_DETERMINISTIC_FANOUT, enabled).apply()

    /** Adaptive relay tuning. Default ON. */
    fun adaptiveRelayTuning(): Boolean = prefs.getBoolean(KEY_ADAPTIVE_RELAY_TUNING, true)

    fun setAdaptiveRelayTuning(enabled: Boolean) = prefs.edit().putBoolean(KEY_ADAPTIVE_RELAY_TUNING, enabled).apply()

    /** Adaptive announce intervals. Default ON. */
    fun adaptiveAnnounce(): Boolean = prefs.getBoolean(KEY_ADAPTIVE_ANNOUNCE, true)

    fun setAdaptiveAnnounce(enabled: Boolean) = prefs.edit().putBoolean(KEY_ADAPTIVE_ANNOUNCE, enabled).apply()

    /** Local-area networking. Default ON. */
    fun allowLocalNetwork(): Boolean = prefs.getBoolean(KEY_ALLOW_LOCAL_NETWORK, true)

    fun setAllowLocalNetwork(enabled: Boolean) = prefs.edit().putBoolean(KEY_ALLOW_LOCAL_NETWORK, enabled).apply()

    /** Direct peer-to-peer Wi-Fi. Default OFF. */
    fun allowPeerToPeerWifi(): Boolean = prefs.getBoolean(KEY_ALLOW_P2P_WIFI, false)

    fun setAllowPeerToPeerWifi(enabled: Boolean) = prefs.edit().putBoolean(KEY_ALLOW_P2P_WIFI, enabled).apply()

    /** Permit BLE as a bearer for file transfers. Default ON. */
    fun allowBleFiles(): Boolean = prefs.getBoolean(KEY_ALLOW_BLE_FILES, true)

    fun setAllowBleFiles(enabled: Boolean) = prefs.edit().putBoolean(KEY_ALLOW_BLE_FILES, enabled).apply()

    /** Permit file transfers over cellular. Default OFF. */
    fun allowCellularFiles(): Boolean = prefs.getBoolean(KEY_ALLOW_CELLULAR_FILES, false)

    fun setAllowCellularFiles(enabled: Boolean) = prefs.edit().putBoolean(KEY_ALLOW_CELLULAR_FILES, enabled).apply()

    /** Permit text over cellular. Default ON. */
    fun allowCellularText(): Boolean = prefs.getBoolean(KEY_ALLOW_CELLULAR_TEXT, true)

    fun setAllowCellularText(enabled: Boolean) = prefs.edit().putBoolean(KEY_ALLOW_CELLULAR_TEXT, enabled).apply()

    /** Permit relay participation and forwarding to the central mailbox. Default ON. */
    fun allowRelayMailbox(): Boolean = prefs.getBoolean(KEY_ALLOW_RELAY_MAILBOX, true)

    fun setAllowRelayMailbox(enabled: Boolean) = prefs.edit().putBoolean(KEY_ALLOW_RELAY_MAILBOX, enabled).apply()

    /**
     * Builds the policy from the stored switches on every call, so a toggle takes effect at the
     * next call without restarting.
     */
    fun transportPolicy() = UserTransportPolicy(
        allowLocalNetwork = allowLocalNetwork(),
        allowPeerToPeerWifi = allowPeerToPeerWifi(),
        allowCellularForText = allowCellularText(),
        allowCellularForFiles = allowCellularFiles(),
        allowRelay = allowRelayMailbox(),
        allowMailbox = allowRelayMailbox(),
        allowLargeFilesOverBle = allowBleFiles(),
        allowFileCourier = allowBleFiles(),
        largeFileWifiOnlyBytes = prefs.getLong("wifi_preference_bytes", 25L * 1024 * 1024),
        slowBleWarningBytes = 5L * 1024 * 1024,
        monthlyOnlineLimitBytes = prefs.getLong("monthly_online_limit_bytes", 1024L * 1024 * 1024),
    )

    /** Reset the opt-in privacy switches to their defaults (OFF). */
    fun resetPrivacyDefaults() {
        // Only preview and legacy-private are reset here. Other default-OFF switches such as P2P
        // Wi-Fi and cellular files keep their current values.
        prefs.edit()
            .putBoolean(KEY_NOTIFICATION_PREVIEW, false)
            .putBoolean(KEY_LEGACY_PRIVATE, false)
            .apply()
    }

    /**
     * Stored key strings, including the _v1 suffixes. Renaming one orphans the saved value and
     * falls back to its default.
     */
    companion object {
        private const val PREFS = "renbero_app_prefs"
        private const val KEY_ONBOARDING_DONE = "onboarding_done"
        private const val KEY_POWER_SAVER = "power_saver_scan"
        private const val KEY_NOTIFICATION_PREVIEW = "notification_preview"
        private const val KEY_LEGACY_PRIVATE = "legacy_private_compatibility"
        private const val KEY_DETERMINISTIC_FANOUT = "deterministic_fanout_v1"
        private const val KEY_ADAPTIVE_RELAY_TUNING = "adaptive_relay_tuning_v1"
        private const val KEY_ADAPTIVE_ANNOUNCE = "adaptive_announce_v1"
        private const val KEY_ALLOW_LOCAL_NETWORK = "allow_local_network"
        private const val KEY_ALLOW_P2P_WIFI = "allow_p2p_wifi"
        private const val KEY_ALLOW_BLE_FILES = "allow_ble_files"
        private const val KEY_ALLOW_CELLULAR_FILES = "allow_cellular_files"
        private const val KEY_ALLOW_CELLULAR_TEXT = "allow_cellular_text"
        private const val KEY_ALLOW_RELAY_MAILBOX = "allow_relay_mailbox"
        private const val KEY_WIFI_PREFERENCE_BYTES = "wifi_preference_bytes"
        private const val KEY_MONTHLY_ONLINE_LIMIT_BYTES = "monthly_online_limit_bytes"
    }
}
