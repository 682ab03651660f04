/*
 * Holds three maps, outgoing, staged and committed, in final fields, with field-by-field equality
 * and hashing; the no-argument constructor starts from three empty Kotlin maps.
 */
package app.browser;

import java.util.Map;

public final class DeliveryState2 {
    public final Map outgoing;
    public final Map staged;
    public final Map committed;

    public DeliveryState2() {
        this(kotlin.collections.MapsKt.emptyMap(), kotlin.collections.MapsKt.emptyMap(), kotlin.collections.MapsKt.emptyMap());
    }

    public DeliveryState2(Map outgoing, Map staged, Map committed) {
        this.outgoing = outgoing;
        this.staged = staged;
        this.committed = committed;
    }

    // Each set bit in mask takes that field from state instead of the argument.
    public static DeliveryState2 copy(DeliveryState2 state, Map outgoing, Map staged, Map committed, int mask) {
        // Example: mask 5 (bits 1 and 4) keeps outgoing and committed from state and uses the
        // staged argument; mask 0 uses all three arguments.
        if ((mask & 1) != 0) {
            outgoing = state.outgoing;
        }
        if ((mask & 2) != 0) {
            staged = state.staged;
        }
        if ((mask & 4) != 0) {
            committed = state.committed;
        }
        return new DeliveryState2(outgoing, staged, committed);
    }

    public String toString() {
        return "State(outgoing=" + this.outgoing + ", staged=" + this.staged + ", committed=" + this.committed + ")";
    }

    public int hashCode() {
        // Equals outgoing*961 + staged*31 + committed; a null map throws NullPointerException
        // here, while equals accepts nulls through Intrinsics.areEqual.
        return committed.hashCode() + ((staged.hashCode() + (outgoing.hashCode() * 31)) * 31);
    }

    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof DeliveryState2)) return false;
        DeliveryState2 state = (DeliveryState2) other;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(outgoing, state.outgoing)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(staged, state.staged)) return false;
        return kotlin.jvm.internal.Intrinsics.areEqual(committed, state.committed);
    }
}
