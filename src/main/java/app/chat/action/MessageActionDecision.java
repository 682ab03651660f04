/*
 * Immutable triple of an action id, the menu section it belongs to and whether it is enabled. Two
 * decisions are equal only when all three match.
 */
package app.chat.action;

import app.renbero.shared.chat.MessageActionId;
import app.renbero.shared.chat.MessageActionSection;

public final class MessageActionDecision {
    public final MessageActionId id;
    public final MessageActionSection section;
    public final boolean enabled;

    public MessageActionDecision(MessageActionId messageActionId, MessageActionSection messageActionSection, boolean enabled) {
        this.id = messageActionId;
        this.section = messageActionSection;
        this.enabled = enabled;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MessageActionDecision)) {
            return false;
        }
        MessageActionDecision messageActionDecision = (MessageActionDecision) obj;
        if (this.id == messageActionDecision.id && this.section == messageActionDecision.section && this.enabled == messageActionDecision.enabled) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The hash is (id*31 + section)*31 + enabled, using the fields' own hashes. id and section
        // must be non-null or this throws, since the constructor does not check them.
        return Boolean.hashCode(this.enabled) + ((this.section.hashCode() + (this.id.hashCode() * 31)) * 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("MessageActionDecision(id=");
        sb.append(this.id);
        sb.append(", section=");
        sb.append(this.section);
        sb.append(", enabled=");
        return com.google.crypto.tink.shaded.protobuf.a_2.j(sb, this.enabled, ")");
    }
}
