/*
 * Three flags describing one selected message, as read by resolveActions. A deleted message blocks
 * copy, react, reply and edit; outgoing matters only for EDIT; supportsSignedActions gates
 * REACTION, PIN and EDIT. Instances compare by value over all three flags.
 */
package app.chat.action;

public final class SelectedMessageActionContext {
    public final boolean deletedForEveryone;
    public final boolean outgoing;
    public final boolean supportsSignedActions;

    public SelectedMessageActionContext(boolean deletedForEveryone, boolean outgoing, boolean supportsSignedActions) {
        this.deletedForEveryone = deletedForEveryone;
        this.outgoing = outgoing;
        this.supportsSignedActions = supportsSignedActions;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SelectedMessageActionContext)) {
            return false;
        }
        SelectedMessageActionContext selectedMessageActionContext = (SelectedMessageActionContext) obj;
        if (this.deletedForEveryone != selectedMessageActionContext.deletedForEveryone || this.outgoing != selectedMessageActionContext.outgoing || this.supportsSignedActions != selectedMessageActionContext.supportsSignedActions) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash combines deletedForEveryone, then outgoing, with supportsSignedActions added
        // last.
        return Boolean.hashCode(this.supportsSignedActions) + com.google.crypto.tink.shaded.protobuf.a_2.d(Boolean.hashCode(this.deletedForEveryone) * 31, 31, this.outgoing);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("SelectedMessageActionContext(deletedForEveryone=");
        sb.append(this.deletedForEveryone);
        sb.append(", outgoing=");
        sb.append(this.outgoing);
        sb.append(", supportsSignedActions=");
        return com.google.crypto.tink.shaded.protobuf.a_2.j(sb, this.supportsSignedActions, ")");
    }
}
