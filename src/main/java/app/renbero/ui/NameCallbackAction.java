/*
 * Wraps a one-argument callback as a no-argument action that passes the logical file id hex of the
 * stored delivery summary; both kinds make the same call.
 */
package app.renbero.ui;

import app.renbero.circle.CircleGroupFileDeliverySummary;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class NameCallbackAction implements Function0 {
    /**
     * Receives the id string; its return value is discarded and invoke returns Unit.
     */
    public final Function1 callback;
    public final CircleGroupFileDeliverySummary item;
    public final int kind;

    public NameCallbackAction(Function1 callback, CircleGroupFileDeliverySummary circleGroupFileDeliverySummary, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.item = circleGroupFileDeliverySummary;
    }

    @Override
    public Object invoke() {
        Unit i = Unit.INSTANCE;
        switch (this.kind) {
            case 0:
                this.callback.invoke(this.item.logicalFileIdHex);
                return i;
            default:
            {
                String str = this.item.logicalFileIdHex;
                this.callback.invoke(str);
                return i;
            }
        }
    }
}
