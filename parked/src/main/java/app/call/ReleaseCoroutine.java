package app.call;

import app.renbero.internal.ResultUtils;

/**
 * Two-argument coroutine that releases the listener's gate. The int argument it is invoked with is
 * not read.
 */
public final class ReleaseCoroutine extends z6.i implements H6.e_2 {

    public final CallAudioManager owner;

    public ReleaseCoroutine(CallAudioManager owner, x6.c_2 continuation) {
        super(2, continuation);
        this.owner = owner;
    }

    @Override
    public final Object f(Object obj, Object obj2) {
        return ((ReleaseCoroutine) j(((Number) obj).intValue(), (x6.c_2) obj2))
                .m(s6.x_2.a);
    }

    @Override
    public final x6.c_2 j(Object obj, x6.c_2 continuation) {
        return new ReleaseCoroutine(owner, continuation);
    }

    @Override
    public final Object m(Object obj) {
        y6.a_2 coroutineSingletons = y6.a_2.COROUTINE_SUSPENDED;
        // A failed resumption result is rethrown here, so the gate is not released after an error.
        ResultUtils.throwIfFailure(obj);
        owner.listener.gate.release();
        return s6.x_2.a;
    }
}
