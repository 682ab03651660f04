/*
 * Pointer input handler for a chat row. When its conditions hold, it builds three gesture
 * callbacks and passes them, with mode j0.e_2.x, to j0.M0_2.c on the pointer scope. All three
 * share the row's offset holder, and GestureAction also gets the contact, state and row callback.
 * invoke returns Unit when the row is not eligible, and otherwise returns either the suspended
 * marker or Unit from that call.
 */
package app.renbero.ui;

import androidx.compose.ui.input.pointer.PointerInputEventHandler;

import chat.OffsetAction;
import chats.ChatRowState;
import chats.Contact;
import gestures.GestureAction;
import gestures.GestureStateAction;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.functions.Function1;

/** Sets up gesture detection on a chat row when a callback exists and neither the handler nor the row is locked. */
public final class RowPointerHandler implements PointerInputEventHandler {
    public final Function1 onRowAction;
    public final boolean disabled;
    public final ChatRowState rowState;
    public final M1.c_2 density;
    public final Contact contact;
    public final E0.e0_2 offset;
    public final E0.Z_2 state;

    public RowPointerHandler(Function1 onRowAction, boolean disabled, ChatRowState rowState, M1.c_2 density,
            Contact contact, E0.e0_2 offset, E0.Z_2 state) {
        this.onRowAction = onRowAction;
        this.disabled = disabled;
        this.rowState = rowState;
        this.density = density;
        this.contact = contact;
        this.offset = offset;
        this.state = state;
    }

    @Override
    public final Object invoke(j1.u_2 scope, Continuation continuation) {
        Unit unit = Unit.INSTANCE;
        Function1 callback = onRowAction;
        // The callback, disabled and rowState.locked are read only when invoke runs.
        if (callback != null && !disabled && !rowState.locked) {
            Contact contact = this.contact;
            E0.Z_2 state = this.state;
            M1.c_2 density = this.density;
            E0.e0_2 offset = this.offset;
            // GestureAction gets density, callback, contact, offset and state. GestureStateAction
            // receives only offset, and OffsetAction only density and offset.
            GestureAction gestureAction = new GestureAction(density, callback, contact, offset, state, 3);
            GestureStateAction stateAction = new GestureStateAction(offset, 6);
            OffsetAction offsetAction = new OffsetAction(6, density, offset);
            j0.e_2 mode = j0.e_2.x;
            Object o = j0.M0_2.c(scope, new j0.E_2(mode, offsetAction, gestureAction, stateAction, null), continuation);
            CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
            // Any result other than COROUTINE_SUSPENDED is replaced by Unit, so the caller sees
            // either the suspended marker or Unit.
            if (o != suspended) {
                o = unit;
            }
            if (o == suspended) {
                return o;
            }
        }
        return unit;
    }
}
