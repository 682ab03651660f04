package z6;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;

/** Kotlin's SuspendLambda under the name the decompiled code uses: m is invokeSuspend, j is create. */
public abstract class i extends SuspendLambda {
    public i(int arity, Continuation completion) {
        // arity is the number of parameters the lambda takes; completion is resumed when it
        // finishes.
        super(arity, completion);
    }

    /** invokeSuspend */
    public abstract Object m(Object result);

    /** create(value, completion) */
    public abstract Continuation j(Object value, Continuation completion);

    @Override
    protected final Object invokeSuspend(Object result) {
        // m carries the body, so a subclass overrides m and never invokeSuspend.
        return m(result);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // j must build a new lambda instance bound to value and completion, because each call
        // starts a fresh coroutine.
        return j(value, completion);
    }
}
