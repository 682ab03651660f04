/*
 * One function class with two behaviours, chosen by kind, which each constructor fixes. The
 * three-argument form yields a stored-event filter, and the two-argument form yields a block that
 * writes an accessibility label and value. Both behaviours read the same key and peer fields.
 */
package app.chat;

import app.accessibility.AccessibilityKey;
import accessibility.SemanticsKeys;
import accessibility.SemanticsScope;
import accessibility.SemanticsSetters;
import reflect.Property;

import core.Unit;
import functions.Function1;
import jvm.Preconditions;

public final class MessageFilter implements Function1 {
    public final String key;
    public final int kind;
    public final String peer;

    public MessageFilter(DeviceRepository deviceRepository, String key, String peer) {
        this.kind = 0;
        this.key = key;
        this.peer = peer;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                StoredEvent storedEvent = (StoredEvent) obj;
                Preconditions.checkNotNullParameter(storedEvent, "it");
                boolean matches = true;
                // Kind 0 passes an event only when its peerHex equals key and
                // DeviceRepository.isSameConversation accepts the event for key and peer.
                if (!storedEvent.peerHex.equals(this.key) || !DeviceRepository.isSameConversation(storedEvent.event, this.key, this.peer)) {
                    matches = false;
                }
                return Boolean.valueOf(matches);
            default:
                SemanticsScope scope = (SemanticsScope) obj;
                Preconditions.checkNotNullParameter(scope, "$this$semantics");
                // Here key is written as the label and peer as the value.
                SemanticsSetters.setLabel(scope, this.key);
                AccessibilityKey valueKey = SemanticsKeys.valueKey;
                Property property = SemanticsSetters.properties[0];
                valueKey.accept(scope, this.peer);
                return Unit.INSTANCE;
        }
    }

    public MessageFilter(String key, String peer) {
        this.kind = 1;
        this.key = key;
        this.peer = peer;
    }
}
