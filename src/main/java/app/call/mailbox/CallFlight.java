/*
 * Pairs one in-flight broker request future with the generation number it was issued under, as an
 * immutable value.
 */
package app.call.mailbox;

import java.util.concurrent.CompletableFuture;

import kotlin.jvm.internal.Intrinsics;

/** One in-flight broker request and the generation it belongs to. */
public final class CallFlight {
    public final long generation;
    public final CompletableFuture<CredentialResolution> result;

    public CallFlight(long generation, CompletableFuture<CredentialResolution> result) {
        this.generation = generation;
        this.result = result;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CallFlight)) {
            return false;
        }
        CallFlight flight = (CallFlight) other;
        if (generation != flight.generation) {
            return false;
        }
        // CompletableFuture does not override equals, so two flights are equal only when they
        // share the same future object as well as the same generation.
        if (!Intrinsics.areEqual(result, flight.result)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Long.hashCode folds the 64-bit generation to an int as (int)(g ^ (g >>> 32)) before the
        // future's identity hash is added.
        int hash = Long.hashCode(generation) * 31;
        return result.hashCode() + hash;
    }

    @Override
    public final String toString() {
        return "Flight(generation=" + generation + ", result=" + result + ")";
    }
}
