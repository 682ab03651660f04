/*
 * Keeps the app's settings in one private SharedPreferences file. The constructor reads the
 * typography and appearance keys once and turns each into a MutableState, which is exposed as a
 * ReadOnlyFlow. setTypography normalizes a new value, writes all eight typography keys and then
 * updates the same state, so the stored value and the observed value match. The transport getters
 * read the file on every call, and buildConfig combines them into a UserTransportPolicy.
 */
package app.settings;

import lookup.ArchiveStore;

import runtime.Intrinsics;

import routing.UserTransportPolicy;

import app.renbero.help.TypographyPreferences;

import flow.FlowUtilsKt;
import flow.MutableState;
import flow.ReadOnlyFlow;

import android.content.Context;
import android.content.SharedPreferences;

import org.bouncycastle.jcajce.provider.digest.PreferenceWriter;

import app.renbero.shared.ui.AppearancePreference;
import app.renbero.shared.ui.TypographyDensity;
import app.renbero.shared.ui.TypographyFontFamily;
import app.renbero.shared.ui.TypographyPreset;

public final class AppPreferences {
    public final ReadOnlyFlow appearance;
    public final MutableState appearanceState;
    /**
     * The one preferences handle used by every reader and writer in this class.
     */
    public final SharedPreferences prefs;
    public final ReadOnlyFlow typography;
    public final MutableState typographyState;

    public AppPreferences(Context context) {
        // Mode 0 keeps the file private to this app.
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("renbero_app_prefs", 0);
        this.prefs = sharedPreferences;
        Object defaults = TypographyPreferences.DEFAULT;
        // Missing keys fall back to schema 1, scale 100 percent and weight 500; the result is
        // normalized before it becomes state.
        int i = sharedPreferences.getInt("typography_schema", 1);
        TypographyPreset.Companion.getClass();
        TypographyPreset fromPresetName = ArchiveStore.fromPresetName(sharedPreferences.getString("typography_preset", null));
        TypographyFontFamily.Companion.getClass();
        TypographyDensity.Companion.getClass();
        // Arguments run schema, preset, font, scale, weight, density, chat font, chat scale. This
        // is the same set of keys that setTypography writes, so renaming a key means changing both
        // places.
        MutableState mutableToState = FlowUtilsKt.toMutableState(new TypographyPreferences(i, fromPresetName, ArchiveStore.fromFontFamilyName(sharedPreferences.getString("typography_font", null)), sharedPreferences.getInt("typography_scale_percent", 100), sharedPreferences.getInt("typography_weight", 500), ArchiveStore.fromDensityName(sharedPreferences.getString("typography_density", null)), ArchiveStore.fromFontFamilyName(sharedPreferences.getString("chat_typography_font", null)), sharedPreferences.getInt("chat_typography_scale_percent", 100)).normalize());
        this.typographyState = mutableToState;
        // The flow wraps the same state object that setTypography updates, so its readers see each
        // change.
        this.typography = new ReadOnlyFlow(mutableToState);
        AppearancePreference.Companion.getClass();
        // The appearance value is read once here and is not normalized, unlike the typography
        // value.
        MutableState mutableToState2 = FlowUtilsKt.toMutableState(ArchiveStore.fromAppearanceName(sharedPreferences.getString("appearance_theme_v1", null)));
        this.appearanceState = mutableToState2;
        this.appearance = new ReadOnlyFlow(mutableToState2);
    }

    /**
     * A new policy is built on each call from the current preferences. It holds a snapshot and
     * does not follow later writes. Cellular text defaults to allowed and cellular files to
     * denied.
     */
    public final UserTransportPolicy buildConfig() {
        // Relay-mailbox and BLE-file flags each fill two arguments. Byte defaults: 26214400 is 25
        // MiB (25 × 1024 × 1024) and 1073741824 is 1 GiB.
        return new UserTransportPolicy(isLocalNetworkAllowed(), isP2pWifiAllowed(), this.prefs.getBoolean("allow_cellular_text", true), this.prefs.getBoolean("allow_cellular_files", false), isRelayMailboxAllowed(), isRelayMailboxAllowed(), isBleFilesAllowed(), isBleFilesAllowed(), this.prefs.getLong("wifi_preference_bytes", 26214400L), this.prefs.getLong("monthly_online_limit_bytes", 1073741824L));
    }

    public final ReadOnlyFlow getTypography() {
        return this.typography;
    }

    /**
     * Each getter reads the stored value on every call, so later writes are seen without
     * rebuilding this object.
     */
    public final boolean isBleFilesAllowed() {
        return this.prefs.getBoolean("allow_ble_files", true);
    }

    public final boolean isLocalNetworkAllowed() {
        return this.prefs.getBoolean("allow_local_network", true);
    }

    public final boolean isP2pWifiAllowed() {
        // Unlike local network access, peer-to-peer Wi-Fi is off unless it has been stored as
        // true.
        return this.prefs.getBoolean("allow_p2p_wifi", false);
    }

    public final boolean isPowerSaverScan() {
        // Not part of buildConfig; only callers of this getter see it.
        return this.prefs.getBoolean("power_saver_scan", false);
    }

    public final boolean isRelayMailboxAllowed() {
        return this.prefs.getBoolean("allow_relay_mailbox", true);
    }

    public final void setMeshEnabled(boolean z) {
        // Only the stored key changes; no state flow is updated by this call.
        PreferenceWriter.putBoolean(this.prefs, "mesh_enabled", z);
    }

    public final void setTypography(TypographyPreferences typographyPreferences) {
        // A null value throws before anything is written or published.
        Intrinsics.checkNotNullParameter(typographyPreferences, "value");
        // Normalizing before writing keeps the stored values within the same rules as the values
        // loaded at startup.
        TypographyPreferences normalize = typographyPreferences.normalize();
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putInt("typography_schema", normalize.schemaVersion);
        // Preset, font and density are stored by their storageKey, the string that the
        // constructor's ArchiveStore lookups read back.
        edit.putString("typography_preset", normalize.preset.storageKey);
        edit.putString("typography_font", normalize.fontFamily.storageKey);
        edit.putInt("typography_scale_percent", normalize.scalePercent);
        edit.putInt("typography_weight", normalize.weight);
        edit.putString("typography_density", normalize.density.storageKey);
        edit.putString("chat_typography_font", normalize.chatFontFamily.storageKey);
        edit.putInt("chat_typography_scale_percent", normalize.chatScalePercent);
        // apply() writes asynchronously; a read through prefs right after this already sees the
        // new values.
        edit.apply();
        // Publishing the normalized value, rather than the argument, keeps observers equal to what
        // was just stored.
        this.typographyState.updateState(null, normalize);
    }
}
