/*
 * Builds a semantics callback that attaches one labelled action list to the receiver, but only
 * when an inner function exists, merging is off and the resolved message is not disabled;
 * otherwise the receiver is left untouched. The action wraps the inner function, the chat message
 * and the state holder in a DispatchLambda with tag 6, and the list is stored through x1.j_2.w.a.
 */
package app.renbero.ui;

import app.chat.ChatMessage;
import app.chat.ResolvedChatMessage;
import app.browser.DispatchLambda;
import app.renbero.internal.ListUtils;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class SemanticsApplier implements Function1 {
    public final ChatMessage config;
    public final E0.Z_2 context;
    public final Function1 inner;
    public final String label;
    public final boolean mergeDescendants;
    public final ResolvedChatMessage role;

    public SemanticsApplier(Function1 function1, boolean z, ResolvedChatMessage resolvedChatMessage, String str, ChatMessage chatMessage, E0.Z_2 mutableState) {
        this.inner = function1;
        this.mergeDescendants = z;
        this.role = resolvedChatMessage;
        this.label = str;
        this.config = chatMessage;
        this.context = mutableState;
    }

    @Override
    public final Object invoke(Object obj) {
        x1.k_2 semantics = (x1.k_2) obj;
        Intrinsics.checkNotNullParameter(semantics, "$this$semantics");
        Function1 inner = this.inner;
        // All three conditions must hold, so a null inner function alone is enough to add nothing.
        if (inner != null && !this.mergeDescendants && !this.role.disabled) {
            DispatchLambda dispatchLambda = new DispatchLambda(inner, this.config, this.context, 6);
            List list = ListUtils.singletonList(new x1.d_2(this.label, dispatchLambda));
            x1.j_2.w.a(semantics, list);
        }
        return Unit.INSTANCE;
    }
}
