/*
 * Pairs an optional AndroidRemoteSettings with a storage epoch. settings may be null, and equals,
 * hashCode and toString all accept that.
 */
package app.renbero.sync;

import kotlin.jvm.internal.Intrinsics;

public final class AndroidSettingsState {
    public final AndroidRemoteSettings settings;
    public final long storageEpoch;

    public AndroidSettingsState(AndroidRemoteSettings androidRemoteSettings, long storageEpoch) {
        this.settings = androidRemoteSettings;
        this.storageEpoch = storageEpoch;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AndroidSettingsState)) {
            return false;
        }
        AndroidSettingsState androidSettingsState = (AndroidSettingsState) obj;
        if (!Intrinsics.areEqual(this.settings, androidSettingsState.settings) || this.storageEpoch != androidSettingsState.storageEpoch) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        AndroidRemoteSettings androidRemoteSettings = this.settings;
        // A null settings contributes 0, so the hash is the settings hash times 31 plus
        // Long.hashCode(storageEpoch). For example, null settings with storageEpoch 5 gives 0*31 +
        // 5 = 5, because Long.hashCode(5) folds the high and low halves to 5.
        return Long.hashCode(this.storageEpoch) + ((androidRemoteSettings == null ? 0 : androidRemoteSettings.hashCode()) * 31);
    }

    @Override
    public final String toString() {
        return "AndroidSettingsState(settings=" + this.settings + ", storageEpoch=" + this.storageEpoch + ")";
    }
}
