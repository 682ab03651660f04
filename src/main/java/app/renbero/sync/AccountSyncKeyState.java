/*
 * Immutable pairing of a key epoch with an optional AccountSyncKeyEnvelope, compared and hashed by
 * both values.
 */
package app.renbero.sync;

public final class AccountSyncKeyState {
    public final long epoch;
    /**
     * May be null: equals treats two null envelopes as equal, and hashCode counts null as 0.
     */
    public final AccountSyncKeyEnvelope envelope;

    public AccountSyncKeyState(long epoch, AccountSyncKeyEnvelope envelope) {
        this.epoch = epoch;
        this.envelope = envelope;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AccountSyncKeyState)) {
            return false;
        }
        AccountSyncKeyState accountSyncKeyState = (AccountSyncKeyState) obj;
        return this.epoch == accountSyncKeyState.epoch && kotlin.jvm.internal.Intrinsics.areEqual(this.envelope, accountSyncKeyState.envelope);
    }

    /**
     * The epoch hash times 31 plus the envelope hash; for example, epoch 2 with a null envelope
     * gives 2 * 31 + 0 = 62.
     */
    public int hashCode() {
        int hashCode = Long.hashCode(this.epoch) * 31;
        AccountSyncKeyEnvelope accountSyncKeyEnvelope = this.envelope;
        return hashCode + (accountSyncKeyEnvelope == null ? 0 : accountSyncKeyEnvelope.hashCode());
    }

    public String toString() {
        return "AndroidAccountSyncKeyState(epoch=" + this.epoch + ", envelope=" + this.envelope + ")";
    }
}
