package z6;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.SuspendLambda;

/**
 * Kotlin's SuspendLambda under the name the decompiled code uses: m is invokeSuspend, j is create.
 * A completion that kotlinx.coroutines hands to create reaches j as the decompiled code's name for it.
 */
public abstract class i extends SuspendLambda implements x6.c_2 {
    public i(int arity, Continuation completion) {
        super(arity, completion);
    }

    /** invokeSuspend */
    public abstract Object m(Object result);

    /** create(value, completion) */
    public abstract x6.c_2 j(Object value, x6.c_2 completion);

    @Override
    protected final Object invokeSuspend(Object result) {
        return m(result);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return j(value, named(completion));
    }

    /** the completion under the decompiled code's name, handing on to it */
    static x6.c_2 named(Continuation completion) {
        if (completion == null || completion instanceof x6.c_2) {
            return (x6.c_2) completion;
        }
        return new x6.c_2() {
            @Override
            public CoroutineContext getContext() {
                return completion.getContext();
            }

            @Override
            public void resumeWith(Object result) {
                completion.resumeWith(result);
            }
        };
    }
}
