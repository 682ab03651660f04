/*
 * Exposes System.currentTimeMillis as a zero-argument function through one shared instance,
 * currentTimeSource.
 */
package app.renbero.lan2;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class CurrentTimeMillisFunction extends FunctionReferenceImpl implements Function0 {
    /**
     * The constructor arguments describe the referenced method: zero arity, owner System, its name
     * and its JVM signature returning long.
     */
    public static final CurrentTimeMillisFunction currentTimeSource = new CurrentTimeMillisFunction(0, System.class, "currentTimeMillis", "currentTimeMillis()J", 0);

    public CurrentTimeMillisFunction(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object invoke() {
        // The long result is boxed, because Function0 returns an Object.
        return Long.valueOf(System.currentTimeMillis());
    }
}
