/*
 * Exposes System.currentTimeMillis as a Kotlin Function0 function reference, shared through the
 * INSTANCE singleton.
 */
package app.call.mailbox;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class CurrentTimeMillis extends FunctionReferenceImpl implements Function0 {
    public static final CurrentTimeMillis INSTANCE = new CurrentTimeMillis(0, System.class, "currentTimeMillis",
            "currentTimeMillis()J", 0);

    @Override
    public final Object invoke()
    {
        // Returns wall-clock milliseconds, boxed as a Long.
        long current = System.currentTimeMillis();
        return current;
    }

    public CurrentTimeMillis(int arity, Class owner, String name, String signature, int
            flags) {
        super(arity, owner, name, signature, flags);
    }
}
