package z6;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Kotlin's ContinuationImpl (a suspend function's frame) under the name the decompiled code uses: m is invokeSuspend. */
public abstract class c_2 extends ContinuationImpl {
    public c_2(Continuation completion) {
        // completion is the continuation that is resumed once this frame finishes.
        super(completion);
    }

    /** invokeSuspend */
    public abstract Object m(Object result);

    @Override
    protected final Object invokeSuspend(Object result) {
        // The whole body lives in m. It returns either the result or the coroutine-suspended
        // marker, exactly as invokeSuspend does.
        return m(result);
    }
}
