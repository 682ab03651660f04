package app.renbero.ui;

import app.renbero.trust.CounterState;

/** The later chat screen's file-level functions (its Kt class) under the name its callers use; only the members they call. */
public final class ContentCallbacks {
    private ContentCallbacks() {}

    /** The setter of an Int state delegated with `by`: writes the state's value. */
    public static void setSelectedIndex(CounterState state, int value) {
        // Writes straight through to the state. Nothing here checks the range, so any int,
        // negative included, is passed on.
        state.setIntValue(value);
    }

    /** launchOnce: runs one account task unless busy, with its success notice (AccountScreenKt.launchOnce). */
    public static void launchOnce(kotlinx.coroutines.CoroutineScope scope, androidx.compose.runtime.MutableState busy, androidx.compose.runtime.MutableState error, androidx.compose.runtime.MutableState notice, kotlin.jvm.functions.Function1 task, String message) {
        // This only forwards. Whether a busy flag holds this task back is decided in
        // AccountScreenKt.launchOnce.
        AccountScreenKt.launchOnce(scope, busy, error, notice, task, message);
    }
}
