/*
 * Result of one apply pass: how many messages were stored, how many actions were recorded or
 * skipped, and whether the pass was durable. RemoteEventApplier returns false from matches when
 * durable is false, and otherwise adds messages to its running count.
 */
package app.renbero.sync;

public final class ApplyResult {
    public final int actions;
    public final boolean durable;
    public final int messages;
    public final int skippedActions;

    /**
     * The argument order messages, actions, skippedActions, durable differs from the field
     * declaration order. A failed message store is built as all zeros with durable false.
     */
    public ApplyResult(int messages, int actions, int skippedActions, boolean durable) {
        this.messages = messages;
        this.actions = actions;
        this.skippedActions = skippedActions;
        this.durable = durable;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return obj instanceof ApplyResult && this.messages == ((ApplyResult) obj).messages && this.actions == ((ApplyResult) obj).actions && this.skippedActions == ((ApplyResult) obj).skippedActions && this.durable == ((ApplyResult) obj).durable;
    }

    @Override
    public final int hashCode() {
        return Boolean.hashCode(this.durable) + app.renbero.internal.DigestMixer.mixInt(this.skippedActions, app.renbero.internal.DigestMixer.mixInt(this.actions, Integer.hashCode(this.messages) * 31, 31), 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("ApplyResult(messages=");
        sb.append(this.messages);
        sb.append(", actions=");
        sb.append(this.actions);
        sb.append(", skippedActions=");
        sb.append(this.skippedActions);
        sb.append(", durable=");
        return app.renbero.internal.DigestMixer.appendTail(sb, this.durable, ")");
    }
}
