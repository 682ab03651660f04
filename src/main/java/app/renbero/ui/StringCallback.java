/*
 * Adapts a one-argument callback into a no-argument action by capturing the text to pass. For
 * every $r8$classId value, invoke calls $callback with $text and returns Unit.
 */
package app.renbero.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class StringCallback implements Function0 {
    public final int $r8$classId;
    public final Function1 $callback;
    public final String $text;

    public StringCallback(Function1 callback, String text, int classId) {
        this.$r8$classId = classId;
        this.$callback = callback;
        this.$text = text;
    }

    @Override
    public final Object invoke() {
        switch (this.$r8$classId) {
            case 0:
                // The captured text goes to the callback unchanged, and the same text is sent on
                // every call.
                this.$callback.invoke(this.$text);
                return Unit.INSTANCE;
            default:
                this.$callback.invoke(this.$text);
                return Unit.INSTANCE;
        }
    }
}
