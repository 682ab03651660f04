/*
 * A zero-argument callback that, when invoked, passes its stored circle invite to a one-argument
 * action.
 */
package app.renbero.ui;

import app.renbero.circle.ActiveCircleInvite;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ActionInvoker2 implements Function0 {
    public final int kind;
    public final Function1 action;
    public final ActiveCircleInvite invite;

    public ActionInvoker2(Function1 action, ActiveCircleInvite invite, int kind) {
        this.kind = kind;
        this.action = action;
        this.invite = invite;
    }

    @Override
    public final Object invoke() {
        // Every kind runs the same call, so kind has no effect on the result, and each case
        // returns Unit.
        switch (this.kind) {
            case 0:
                this.action.invoke(this.invite);
                return Unit.INSTANCE;
            case 1:
                this.action.invoke(this.invite);
                return Unit.INSTANCE;
            default:
                this.action.invoke(this.invite);
                return Unit.INSTANCE;
        }
    }
}
