/*
 * Static helpers that treat a single ReducerInput as a one-element context: look it up by key,
 * remove it by key, or combine it with another Reducer by folding.
 */
package app.wire;

import app.coroutines.ContextKey;
import app.coroutines.EmptyContext;
import app.coroutines.Reducer;
import app.coroutines.ReducerInput;
import kotlin.jvm.internal.Intrinsics;
import app.renbero.ui.LambdaSwitch;

public abstract class CoroutineContexts {
    public static ReducerInput getCoroutineElement(final ReducerInput lambdaSwitch, final ContextKey key) {
        Intrinsics.checkNotNullParameter(key, "key");
        // The key test uses Intrinsics.areEqual, so equals decides the match; any other key
        // returns null.
        if (Intrinsics.areEqual(lambdaSwitch.getKey(), key)) {
            return lambdaSwitch;
        }
        return null;
    }

    public static Reducer minusCoroutineKey(final ReducerInput reducerInput, final ContextKey key) {
        Intrinsics.checkNotNullParameter(key, "key");
        Reducer reducer;
        if (Intrinsics.areEqual(reducerInput.getKey(), key)) {
            // Removing the element's own key leaves the shared EmptyContext; any other key leaves
            // the element unchanged.
            reducer = EmptyContext.INSTANCE;
        }
        else {
            reducer = reducerInput;
        }
        return reducer;
    }

    public static Reducer plusCoroutineContext(final ReducerInput lambdaSwitch, final Reducer reducer) {
        Intrinsics.checkNotNullParameter(reducer, "context");
        // This is an identity check, so adding EmptyContext returns the element itself without
        // folding.
        if (reducer == EmptyContext.INSTANCE) {
            return lambdaSwitch;
        }
        return (Reducer) reducer.fold(lambdaSwitch, new LambdaSwitch(28));
    }
}
