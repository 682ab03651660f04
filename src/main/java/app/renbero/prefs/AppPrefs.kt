/*
 * Persists the app's switches and display settings in one private SharedPreferences file, with
 * each boolean getter supplying its own default when the key has never been written. Setters write
 * through apply(), so the in-memory store changes at once and the disk write happens in the
 * background. Appearance and typography are also held in StateFlows. These are seeded from the
 * store when the object is built and replaced by their save methods after writing, which is how
 * the theme observes changes. transportPolicy gathers several of the switches into one routing
 * policy snapshot on each call.
 */
package app.renbero.prefs

import android.content.Context
import android.content.SharedPreferences
import app.renbero.shared.routing.UserTransportPolicy
import app.renbero.shared.ui.AppearancePreference
import app.renbero.shared.ui.TypographyDensity
import app.renbero.shared.ui.TypographyFontFamily
import app.renbero.shared.ui.TypographyPreset
import app.renbero.theme.TypographySettings
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * App-level toggles and the on-device privacy switches, stored in SharedPreferences.
 */
class AppPrefs(context: Context) {
    /**
     * Holding the application context instead of the given one keeps this object from pinning a
     * shorter-lived context, and MODE_PRIVATE limits the file to this app.
     */
    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** The same store as the later version's settings read it (`getSettings().preferences`). */
    @JvmField
    val preferences: SharedPreferences = prefs

    /** Whether the user has completed onboarding. */
    fun onboardingDone(): Boolean = prefs.getBoolean(KEY_ONBOARDING_DONE, false)

    /**
     * Every setter here follows the same pattern of one editor, one key and apply(). The result is
     * Unit, so callers cannot learn whether the disk write succeeded.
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

    /**
     * Read by transportPolicy as allowLocalNetwork, so a policy built before this call keeps the
     * old value.
     */
    fun setAllowLocalNetwork(enabled: Boolean) = prefs.edit().putBoolean(KEY_ALLOW_LOCAL_NETWORK, enabled).apply()

    /** Direct peer-to-peer Wi-Fi. Default OFF. */
    fun allowPeerToPeerWifi(): Boolean = prefs.getBoolean(KEY_ALLOW_P2P_WIFI, false)

    fun setAllowPeerToPeerWifi(enabled: Boolean) = prefs.edit().putBoolean(KEY_ALLOW_P2P_WIFI, enabled).apply()

    /** Permit BLE as a bearer for file transfers. Default ON. */
    fun allowBleFiles(): Boolean = prefs.getBoolean(KEY_ALLOW_BLE_FILES, true)

    /**
     * This one switch feeds two policy fields, allowLargeFilesOverBle and allowFileCourier, so
     * they can never differ.
     */
    fun setAllowBleFiles(enabled: Boolean) = prefs.edit().putBoolean(KEY_ALLOW_BLE_FILES, enabled).apply()

    /** Permit file transfers over cellular. Default OFF. */
    fun allowCellularFiles(): Boolean = prefs.getBoolean(KEY_ALLOW_CELLULAR_FILES, false)

    fun setAllowCellularFiles(enabled: Boolean) = prefs.edit().putBoolean(KEY_ALLOW_CELLULAR_FILES, enabled).apply()

    /** Permit text over cellular. Default ON. */
    fun allowCellularText(): Boolean = prefs.getBoolean(KEY_ALLOW_CELLULAR_TEXT, true)

    /**
     * Feeds allowCellularForText in transportPolicy, separately from the cellular files switch
     * above it.
     */
    fun setAllowCellularText(enabled: Boolean) = prefs.edit().putBoolean(KEY_ALLOW_CELLULAR_TEXT, enabled).apply()

    /** Permit relay participation and forwarding to the central mailbox. Default ON. */
    fun allowRelayMailbox(): Boolean = prefs.getBoolean(KEY_ALLOW_RELAY_MAILBOX, true)

    /**
     * Like the BLE files switch, this feeds both allowRelay and allowMailbox in transportPolicy.
     */
    fun setAllowRelayMailbox(enabled: Boolean) = prefs.edit().putBoolean(KEY_ALLOW_RELAY_MAILBOX, enabled).apply()

    /** Message notifications. Default ON. */
    fun notificationsEnabled(): Boolean = prefs.getBoolean(KEY_NOTIFICATIONS, true)

    fun setNotificationsEnabled(enabled: Boolean) = prefs.edit().putBoolean(KEY_NOTIFICATIONS, enabled).apply()

    /** Whether the mesh may use Bluetooth. Default ON. */
    fun bluetoothEnabled(): Boolean = prefs.getBoolean(KEY_BLUETOOTH, true)

    fun setBluetoothEnabled(enabled: Boolean) = prefs.edit().putBoolean(KEY_BLUETOOTH, enabled).apply()

    /** Small file offers are accepted without asking. Default ON. */
    val autoAcceptSmallFiles: Boolean get() = prefs.getBoolean(KEY_AUTO_ACCEPT_SMALL_FILES, true)

    /**
     * Unlike its neighbours the getter is a property, autoAcceptSmallFiles, but it still reads the
     * store on every access.
     */
    fun setAutoAcceptSmallFiles(enabled: Boolean) = prefs.edit().putBoolean(KEY_AUTO_ACCEPT_SMALL_FILES, enabled).apply()

    /** Showing contacts that this device is online. Default ON. */
    fun presenceEnabled(): Boolean = prefs.getBoolean(KEY_PRESENCE, true)

    fun setPresenceEnabled(enabled: Boolean) = prefs.edit().putBoolean(KEY_PRESENCE, enabled).apply()

    /** Calls over the internet through the relay. Default OFF. */
    fun internetCallsEnabled(): Boolean = prefs.getBoolean(KEY_INTERNET_CALLS, false)

    fun setInternetCallsEnabled(enabled: Boolean) = prefs.edit().putBoolean(KEY_INTERNET_CALLS, enabled).apply()

    /**
     * Seeded once at construction. A missing key makes choice compare each entry's key with null
     * and fall through to DARK, and so does a stored string that matches no entry. Edits to the
     * store made outside saveAppearance do not reach this flow.
     */
    private val _appearance = MutableStateFlow(choice(KEY_APPEARANCE, AppearancePreference.entries, AppearancePreference.DARK) { it.key })
    /** Light or dark colours; the app's theme follows it. Default dark, the app's own palette. */
    val appearance: StateFlow<AppearancePreference> = _appearance.asStateFlow()

    fun saveAppearance(value: AppearancePreference) {
        // The store is written before the flow changes, so an observer that reacts by reading the
        // store already sees the new key.
        prefs.edit().putString(KEY_APPEARANCE, value.key).apply()
        // StateFlow skips equal values, so saving the current appearance again emits nothing.
        _appearance.value = value
    }

    /**
     * Missing enum keys fall back to the fields of a default TypographySettings, and the weight
     * does likewise. Both scales default to 100 because they are kept as whole percentages. The
     * assembled value is normalized before it becomes the flow's first value.
     */
    private val _typography = MutableStateFlow(TypographySettings().let { d ->
        TypographySettings(
            preset = choice(KEY_TYPOGRAPHY_PRESET, TypographyPreset.entries, d.preset) { it.key },
            appFontFamily = choice(KEY_TYPOGRAPHY_FONT, TypographyFontFamily.entries, d.appFontFamily) { it.key },
            appScale = prefs.getInt(KEY_TYPOGRAPHY_SCALE, 100).toFloat(),
            fontWeight = prefs.getInt(KEY_TYPOGRAPHY_WEIGHT, d.fontWeight),
            density = choice(KEY_TYPOGRAPHY_DENSITY, TypographyDensity.entries, d.density) { it.key },
            messageFontFamily = choice(KEY_CHAT_FONT, TypographyFontFamily.entries, d.messageFontFamily) { it.key },
            messageScale = prefs.getInt(KEY_CHAT_SCALE, 100).toFloat(),
        ).normalized()
    })
    /** The app's text settings, normalized; the app's theme follows them. */
    val typography: StateFlow<TypographySettings> = _typography.asStateFlow()

    fun saveTypography(value: TypographySettings) {
        // Normalizing first means the stored fields and the emitted value come from the same
        // settings.
        val t = value.normalized()
        // All seven fields go into one editor, so a reader of the store never sees half an update.
        // Any fraction in a scale is dropped, so 112.7 is stored as 112, which is what the next
        // construction reads back.
        prefs.edit()
            .putString(KEY_TYPOGRAPHY_PRESET, t.preset.key)
            .putString(KEY_TYPOGRAPHY_FONT, t.appFontFamily.key)
            .putInt(KEY_TYPOGRAPHY_SCALE, t.appScale.toInt())
            .putInt(KEY_TYPOGRAPHY_WEIGHT, t.fontWeight)
            .putString(KEY_TYPOGRAPHY_DENSITY, t.density.key)
            .putString(KEY_CHAT_FONT, t.messageFontFamily.key)
            .putInt(KEY_CHAT_SCALE, t.messageScale.toInt())
            .apply()
        // The flow receives the normalized value, not the caller's original.
        _typography.value = t
    }

    /** The entry whose key is stored under [key], or [default]. */
    private fun <E> choice(key: String, entries: List<E>, default: E, keyOf: (E) -> String): E =
        prefs.getString(key, null).let { stored -> entries.firstOrNull { keyOf(it) == stored } } ?: default

    /**
     * Built fresh from the store on each call, so callers must call again to see later changes.
     * The Wi-Fi-only large-file limit defaults to 25 MiB (26,214,400 bytes) and the monthly online
     * limit to 1 GiB (1,073,741,824 bytes). The 5 MiB slow-BLE warning (5,242,880 bytes) is fixed
     * and not stored.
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
        // Only the preview and legacy PRIVATE switches are reset, in one apply(). Every other
        // toggle and the appearance and typography flows are left as they are.
        prefs.edit()
            .putBoolean(KEY_NOTIFICATION_PREVIEW, false)
            .putBoolean(KEY_LEGACY_PRIVATE, false)
            .apply()
    }

    /**
     * The strings below are the persisted names. Renaming one leaves the old entry unread, and the
     * matching getter returns its default.
     */
    companion object {
        /**
         * Name of the SharedPreferences file. A different name opens a separate, initially empty
         * store.
         */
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
        private const val KEY_NOTIFICATIONS = "notifications_enabled"
        private const val KEY_BLUETOOTH = "bluetooth_enabled"
        private const val KEY_AUTO_ACCEPT_SMALL_FILES = "auto_accept_small_files"
        private const val KEY_PRESENCE = "presence_enabled"
        private const val KEY_INTERNET_CALLS = "internet_calls_enabled_v1"
        private const val KEY_APPEARANCE = "appearance_theme_v1"
        private const val KEY_TYPOGRAPHY_PRESET = "typography_preset"
        private const val KEY_TYPOGRAPHY_FONT = "typography_font"
        /**
         * Stored as an Int percentage, and saveTypography truncates the Float scale to write it
         * here.
         */
        private const val KEY_TYPOGRAPHY_SCALE = "typography_scale_percent"
        private const val KEY_TYPOGRAPHY_WEIGHT = "typography_weight"
        private const val KEY_TYPOGRAPHY_DENSITY = "typography_density"
        private const val KEY_CHAT_FONT = "chat_typography_font"
        private const val KEY_CHAT_SCALE = "chat_typography_scale_percent"
    }
}
