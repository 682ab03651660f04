/*
 * Defines which delivery state changes are allowed and resolves a requested change against that
 * table. The static initializer builds a read-only map that links each of eleven DeliveryState
 * values to its allowed next states, and nextState consults that map. NextState keeps the current
 * state whenever a move isn't allowed. READ, EXPIRED and CANCELLED have no outgoing moves, and
 * REMOTE_RECEIVED can only move on to READ.
 */
package app.renbero.delivery;

import app.renbero.shared.delivery.DeliveryState;

import java.util.Map;
import java.util.Set;

import kotlin.Pair;

import kotlin.collections.EmptySet;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;

public abstract class DeliveryTransitions {

    // Maps each delivery state to the set of states it may move to.
    public static final Object transitions;

    // Received and read deliveries never fall back to an earlier state; terminal states stay as they are.
    public static app.renbero.shared.delivery.DeliveryState nextState(app.renbero.shared.delivery.DeliveryState current, app.renbero.shared.delivery.DeliveryState target) {
        // Checks run in order: an unchanged target, the received or read guard, the terminal
        // states, then the table. For example, SEALED_STORED to READ returns SEALED_STORED because
        // READ is not in its set, while REMOTE_RECEIVED to READ returns READ. A current state
        // missing from the table makes getValue throw.
        if (current == target || ((current == DeliveryState.REMOTE_RECEIVED || current == DeliveryState.READ) && target != DeliveryState.REMOTE_RECEIVED && target != DeliveryState.READ) || (current == DeliveryState.READ || current == DeliveryState.EXPIRED || current == DeliveryState.CANCELLED) || !((Set)MapsKt.getValue((Map)DeliveryTransitions.transitions, current)).contains(target)) {
            return current;
        }
        return target;
    }

    static {
        // All 11 slots must be filled before mapOf is called, and the order they are filled in
        // becomes the map's iteration order.
        Pair[] entries = new Pair[11];

        DeliveryState draft = DeliveryState.DRAFT;
        Pair draftEntry = new Pair(draft, SetsKt.setOf(new DeliveryState[]{DeliveryState.SEALED_STORED, DeliveryState.CANCELLED}));
        DeliveryState sealedStored = DeliveryState.SEALED_STORED;
        DeliveryState directEnqueued = DeliveryState.DIRECT_ENQUEUED;
        DeliveryState relayEnqueued = DeliveryState.RELAY_ENQUEUED;
        DeliveryState waitingEncounter = DeliveryState.WAITING_ENCOUNTER;
        DeliveryState transportAccepted = DeliveryState.TRANSPORT_ACCEPTED;
        DeliveryState remoteReceived = DeliveryState.REMOTE_RECEIVED;
        DeliveryState retryableError = DeliveryState.RETRYABLE_ERROR;
        DeliveryState expired = DeliveryState.EXPIRED;
        DeliveryState cancelled = DeliveryState.CANCELLED;
        // A sealed delivery may jump straight to any later state except READ.
        Pair sealedEntry = new Pair(sealedStored, SetsKt.setOf(new DeliveryState[]{directEnqueued, relayEnqueued, waitingEncounter, transportAccepted, remoteReceived, retryableError, expired, cancelled}));
        // Direct and relay enqueueing may switch to each other, and both may fall back to waiting
        // for an encounter.
        Pair directEntry = new Pair(directEnqueued, SetsKt.setOf(new DeliveryState[]{transportAccepted, remoteReceived, waitingEncounter, relayEnqueued, retryableError, expired, cancelled}));
        Pair relayEntry = new Pair(relayEnqueued, SetsKt.setOf(new DeliveryState[]{transportAccepted, remoteReceived, waitingEncounter, directEnqueued, retryableError, expired, cancelled}));
        DeliveryState[] waitingTargets = new DeliveryState[]{directEnqueued, relayEnqueued, transportAccepted, remoteReceived, retryableError, expired, cancelled};
        Pair waitingEntry = new Pair(waitingEncounter, SetsKt.setOf(waitingTargets));
        Pair acceptedEntry = new Pair(transportAccepted, SetsKt.setOf(new DeliveryState[]{remoteReceived, waitingEncounter, retryableError, expired, cancelled}));
        DeliveryState read = DeliveryState.READ;
        // From REMOTE_RECEIVED, the only move is to READ.
        Pair receivedEntry = new Pair(remoteReceived, SetsKt.setOf(read));
        // An empty set makes the state final: nextState then always returns the current state.
        Pair readEntry = new Pair(read, EmptySet.INSTANCE);
        // A retryable error can restart at SEALED_STORED or jump to any later state except READ;
        // it can never go back to DRAFT.
        Pair retryEntry = new Pair(retryableError, SetsKt.setOf(new DeliveryState[]{sealedStored, directEnqueued, relayEnqueued, waitingEncounter, transportAccepted, remoteReceived, expired, cancelled}));
        Pair expiredEntry = new Pair(expired, EmptySet.INSTANCE);
        Pair cancelledEntry = new Pair(cancelled, EmptySet.INSTANCE);
        entries[0] = draftEntry;
        entries[1] = sealedEntry;
        entries[2] = directEntry;
        entries[3] = relayEntry;
        entries[4] = waitingEntry;
        entries[5] = acceptedEntry;
        entries[6] = receivedEntry;
        entries[7] = readEntry;
        entries[8] = retryEntry;
        entries[9] = expiredEntry;
        entries[10] = cancelledEntry;

        transitions = MapsKt.mapOf(entries);
    }
}
