/*
 * Dismisses a surface through $onDismiss and then records the source message's id in $resultState.
 * Case 0 stores the id as a one-element Set; any other classId stores the bare String. Readers of
 * $resultState must expect whichever form their instance writes.
 */
package app.renbero.ui;

import app.chat.ChatMessage;
import app.renbero.trust.MutableState;
import kotlin.collections.SetsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.util.Set;

public final class SourceResultAction implements Function0 {
    public final int $r8$classId;
    public final Function0 $onDismiss;
    public final ChatMessage $source;
    public final MutableState $resultState;

    public SourceResultAction(Function0 onDismiss, ChatMessage chatMessage, MutableState resultState, int classId) {
        this.$r8$classId = classId;
        this.$onDismiss = onDismiss;
        this.$source = chatMessage;
        this.$resultState = resultState;
    }

    @Override
    public final Object invoke() {
        switch (this.$r8$classId) {
            case 0: {
                // Dismissal runs before the state change, so the state is written after $onDismiss
                // has returned.
                this.$onDismiss.invoke();
                Set set = SetsKt.setOf(this.$source.id);
                this.$resultState.setValue(set);
                return Unit.INSTANCE;
            }
            default: {
                this.$onDismiss.invoke();
                String id = this.$source.id;
                // The id is stored as a plain String here, not wrapped in a Set as in case 0.
                this.$resultState.setValue(id);
                return Unit.INSTANCE;
            }
        }
    }
}
