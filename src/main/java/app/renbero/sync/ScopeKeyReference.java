/*
 * Presents a receiver's scopeKey method as a SyncMarker, with equality based on the wrapped
 * function reference. $arity picks the receiver type: 0 means ContactsSyncContext and any other
 * value means AccountSyncSession. The receiver must match that type, or the cast in
 * getFunctionDelegate throws ClassCastException.
 */
package app.renbero.sync;

import kotlin.Function;
import kotlin.jvm.internal.FunctionAdapter;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class ScopeKeyReference
implements SyncMarker,
FunctionAdapter {
    public final int $arity;
    public final Object receiver;

    public ScopeKeyReference(Object object, int n) {
        this.$arity = n;
        this.receiver = object;
    }

    @Override
    public final Function getFunctionDelegate() {
        // Case 0 falls out of the switch to the ContactsSyncContext line; every other value
        // returns from default.
        switch (this.$arity) {
            default: {
                return new FunctionReferenceImpl(1, (Object)((AccountSyncSession)this.receiver), AccountSyncSession.class, "scopeKey", "scopeKey(J)[B", 0);
            }
            case 0: 
        }
        return new FunctionReferenceImpl(1, (Object)((ContactsSyncContext)this.receiver), ContactsSyncContext.class, "scopeKey", "scopeKey(J)[B", 0);
    }

    @Override
    public final boolean equals(Object object) {
        switch (this.$arity) {
            case 0: 
            default: {
                // Both branches do the same thing: two adapters are equal when both are SyncMarker
                // and FunctionAdapter and their function references are equal.
                return object instanceof SyncMarker && object instanceof FunctionAdapter ? this.getFunctionDelegate().equals((Object)((FunctionAdapter)object).getFunctionDelegate()) : false;
            }
            case 1: 
        }
        return object instanceof SyncMarker && object instanceof FunctionAdapter ? this.getFunctionDelegate().equals((Object)((FunctionAdapter)object).getFunctionDelegate()) : false;
    }

    @Override
    public final int hashCode() {
        switch (this.$arity) {
            default: {
                return this.getFunctionDelegate().hashCode();
            }
            case 0: 
        }
        return this.getFunctionDelegate().hashCode();
    }
}
