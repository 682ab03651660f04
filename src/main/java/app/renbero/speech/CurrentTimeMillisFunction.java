/*
 * A no-argument function object that returns System.currentTimeMillis(). Its shared INSTANCE is
 * the clock that VoiceRecordingSession uses to time recordings.
 */
package app.renbero.speech;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class CurrentTimeMillisFunction extends FunctionReferenceImpl implements Function0 {

    public static final CurrentTimeMillisFunction INSTANCE = new CurrentTimeMillisFunction(0, java.lang.System.class, "currentTimeMillis", "currentTimeMillis()J", 0);

    public CurrentTimeMillisFunction(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object invoke() {
        // Returns a boxed Long; callers cast it to Number and read longValue.
        return Long.valueOf(java.lang.System.currentTimeMillis());
    }

}
