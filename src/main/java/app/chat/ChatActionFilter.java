/*
 * Builds predicates over stored events, picked by kind. Kind 0 matches events from the key peer in
 * the conversation of key and peer, while any other kind narrows that to disappearing-policy
 * actions.
 */
package app.chat;

import app.renbero.shared.chat.ChatActionKind;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ChatActionFilter implements Function1 {
    public final String key;
    public final int kind;
    public final DeviceRepository checker;
    public final String peer;

    /**
     * Kind is taken as given, and every value other than 0 selects the policy filter.
     */
    public ChatActionFilter(String key, DeviceRepository checker, String peer, int kind) {
        this.kind = kind;
        this.key = key;
        this.checker = checker;
        this.peer = peer;
    }

    @Override
    public final Object invoke(Object obj) {
        boolean matches = true;
        switch (this.kind) {
            case 0:
                StoredEvent storedEvent = (StoredEvent) obj;
                Intrinsics.checkNotNullParameter(storedEvent, "it");
                if (!storedEvent.peerHex.equals(this.key) || !DeviceRepository.isSameConversation(storedEvent.event, this.key, this.peer)) {
                    matches = false;
                }
                return Boolean.valueOf(matches);
            default:
                StoredEvent storedEvent2 = (StoredEvent) obj;
                Intrinsics.checkNotNullParameter(storedEvent2, "it");
                String peerHex = storedEvent2.peerHex;
                // The peer test runs first, so event kind and conversation are only checked for
                // events from key; for example, a policy event from another peer returns false.
                if (!peerHex.equals(this.key)) {
                    matches = false;
                } else if (storedEvent2.event.kind != ChatActionKind.DISAPPEARING_POLICY || !DeviceRepository.isSameConversation(storedEvent2.event, this.key, this.peer)) {
                    matches = false;
                }
                return Boolean.valueOf(matches);
        }
    }
}
