/*
 * Dismisses through $onDismiss and then updates two states from the source message, with
 * $r8$classId selecting the form. Case 0 stores a one-element list holding the message itself and
 * clears $flagState to an empty set. Case 1 stores a set of the message id and opens a menu
 * through PeerScreenKt.setMenuOpen. Case 2 and every other value store the id set and set
 * $flagState to true. $flagState therefore holds a Set in case 0 and a Boolean in case 2, so each
 * instance needs states of the matching types.
 */
package app.renbero.ui;

import app.chat.ChatMessage;
import app.renbero.internal.ListUtils;
import app.renbero.trust.MutableState;
import app.renbero.ui.screens.PeerScreenKt;
import kotlin.collections.EmptySet;
import kotlin.collections.SetsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.util.List;
import java.util.Set;

public final class SourceSetAction implements Function0 {
    public final int $r8$classId;
    public final Function0 $onDismiss;
    public final ChatMessage $source;
    public final MutableState $resultState;
    public final MutableState $flagState;

    public SourceSetAction(Function0 onDismiss, ChatMessage chatMessage, MutableState resultState, MutableState flagState, int classId) {
        this.$r8$classId = classId;
        this.$onDismiss = onDismiss;
        this.$source = chatMessage;
        this.$resultState = resultState;
        this.$flagState = flagState;
    }

    @Override
    public final Object invoke() {
        switch (this.$r8$classId) {
            case 0: {
                this.$onDismiss.invoke();
                // The whole message object is stored here, not just its id as in the other cases.
                List listSingletonList = ListUtils.singletonList(this.$source);
                this.$resultState.setValue(listSingletonList);
                EmptySet emptySet = EmptySet.INSTANCE;
                // An empty set replaces any earlier flag value, so no ids remain marked after this
                // action.
                this.$flagState.setValue(emptySet);
                return Unit.INSTANCE;
            }
            case 1: {
                this.$onDismiss.invoke();
                Set set = SetsKt.setOf(this.$source.id);
                this.$resultState.setValue(set);
                // The flag is changed only through setMenuOpen, so any rules that function applies
                // also hold here.
                PeerScreenKt.setMenuOpen(this.$flagState, true);
                return Unit.INSTANCE;
            }
            case 2: {
                this.$onDismiss.invoke();
                Set set = SetsKt.setOf(this.$source.id);
                this.$resultState.setValue(set);
                this.$flagState.setValue(Boolean.TRUE);
                return Unit.INSTANCE;
            }
            default: {
                this.$onDismiss.invoke();
                Set set = SetsKt.setOf(this.$source.id);
                this.$resultState.setValue(set);
                this.$flagState.setValue(Boolean.TRUE);
                return Unit.INSTANCE;
            }
        }
    }
}
