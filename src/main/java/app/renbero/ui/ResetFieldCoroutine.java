/*
 * A suspend lambda that clears the key text to an empty string when the field-visibility flag
 * reads true, and leaves it unchanged otherwise. It never suspends. Each invoke builds a fresh
 * copy through create, holding the same two states, and runs it at once with Unit as the resume
 * value.
 */
package app.renbero.ui;

import app.renbero.internal.ResultUtils;
import app.renbero.trust.MutableState;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ResetFieldCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MutableState $isFieldVisible$delegate;
    public final MutableState $keyText$delegate;

    public ResetFieldCoroutine(MutableState mutableState, MutableState mutableState2, Continuation continuation) {
        super(2, continuation);
        this.$isFieldVisible$delegate = mutableState;
        this.$keyText$delegate = mutableState2;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((ResetFieldCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        // Only the two state holders are copied; the scope argument is ignored.
        return new ResetFieldCoroutine(this.$isFieldVisible$delegate, this.$keyText$delegate, continuation);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        MutableState mutableState = this.$keyText$delegate;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows a failure passed in as the resume value, before any state is touched.
        ResultUtils.throwOnFailure(obj);
        // Example: visibility true with text "abc" leaves the text as ""; visibility false leaves
        // "abc" unchanged.
        if (AccountScreenKt.readFlag(this.$isFieldVisible$delegate)) {
            mutableState.setValue("");
        }
        return Unit.INSTANCE;
    }
}
