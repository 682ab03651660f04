package app.call;

import app.renbero.internal.ResultUtils;

import android.telecom.DisconnectCause;

/**
 * Two-argument coroutine that disconnects the listener's gate. The DisconnectCause it is invoked
 * with is not read.
 */
public final class DisconnectCoroutine extends z6.i implements H6.e_2 {

    public final CallAudioManager owner;

    public DisconnectCoroutine(CallAudioManager owner, x6.c_2 continuation) {
        super(2, continuation);
        this.owner = owner;
    }

    @Override
    public final Object f(Object obj, Object obj2) {
        return ((DisconnectCoroutine) j((DisconnectCause) obj, (x6.c_2) obj2))
                .m(s6.x_2.a);
    }

    @Override
    public final x6.c_2 j(Object obj, x6.c_2 continuation) {
        return new DisconnectCoroutine(owner, continuation);
    }

    @Override
    public final Object m(Object obj) {
        y6.a_2 coroutineSingletons = y6.a_2.COROUTINE_SUSPENDED;
        // A failed resumption result is rethrown here, so disconnect is skipped after an error.
        ResultUtils.throwIfFailure(obj);
        owner.listener.gate.disconnect();
        return s6.x_2.a;
    }
}
