/*
 * Wraps System.currentTimeMillis as a zero-argument Kotlin function, so BrowserTextChannel's
 * transport constructor can store it as a clock and checkExpiry reads the time through invoke.
 */
package app.signaling;

public final class ClockReference extends kotlin.jvm.internal.FunctionReferenceImpl implements kotlin.jvm.functions.Function0 {
    public static final ClockReference CURRENT_TIME =
            new ClockReference(0, System.class, "currentTimeMillis", "currentTimeMillis()J", 0);

    @Override
    public final Object invoke() {
        return System.currentTimeMillis();
    }

    public ClockReference(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
