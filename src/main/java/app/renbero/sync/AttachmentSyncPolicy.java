/*
 * Immutable pair of switches that decides whether attachment sync may use a given network, with
 * value equality and a readable toString.
 */
package app.renbero.sync;

import app.renbero.account.AttachmentNetwork;

public final class AttachmentSyncPolicy {
    public final boolean enabled;
    public final boolean allowCellular;

    public AttachmentSyncPolicy(boolean enabled, boolean allowCellular) {
        this.enabled = enabled;
        this.allowCellular = allowCellular;
    }

    public final boolean allowsNetwork(AttachmentNetwork network) {
        // True only when enabled is set and the network is WIFI, or is CELLULAR with allowCellular
        // set. Any other value, null included, gives false. Example: enabled=true,
        // allowCellular=false, CELLULAR gives false.
        return enabled && (network == AttachmentNetwork.WIFI
                || (network == AttachmentNetwork.CELLULAR && allowCellular));
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof AttachmentSyncPolicy)) return false;
        AttachmentSyncPolicy that = (AttachmentSyncPolicy) other;
        if (this.enabled != that.enabled) return false;
        return this.allowCellular == that.allowCellular;
    }

    @Override
    public final int hashCode() {
        // Boolean.hashCode is 1231 for true and 1237 for false, so (true, false) gives
        // 1231*31+1237 = 39398.
        int h = Boolean.hashCode(enabled) * 31;
        h += Boolean.hashCode(allowCellular);
        return h;
    }

    @Override
    public final String toString() {
        return "AttachmentSyncPolicy(enabled=" + enabled + ", allowCellular=" + allowCellular + ")";
    }
}
