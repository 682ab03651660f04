/*
 * Wraps System.currentTimeMillis as one shared zero-argument Kotlin function object, so callers
 * can take the clock as a Function0.
 */
package app.call.mailbox;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * Function reference to System.currentTimeMillis.
 */
public final class CurrentTimeMillisFunction extends FunctionReferenceImpl implements Function0 {

    /**
     * Arity 0 and the JVM descriptor "()J" describe a no-argument method returning long; invoke
     * boxes that long.
     */
    public static final CurrentTimeMillisFunction INSTANCE = new CurrentTimeMillisFunction(0, System.class,
            "currentTimeMillis", "currentTimeMillis()J", 0);

    @Override
    public final Long invoke() {
        return System.currentTimeMillis();
    }

    public CurrentTimeMillisFunction(int arity, Class<?> owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
