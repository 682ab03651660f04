/*
 * Passes the stored string to the stored one-argument function when invoked, discarding that
 * function's result. Kinds 0 and 1 call it even when the string is null. Kind 2, set only by the
 * two-argument constructor, skips the call when the string is null.
 */
package app.renbero.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class InvokeWithStringAction implements Function0 {
    public final int kind;
    public final Function1 $onLinkOpened;
    public final String $url;

    /**
     * A kind other than 0 or 1 given here behaves like kind 2.
     */
    public InvokeWithStringAction(Function1 onLinkOpened, String url, int kind) {
        this.kind = kind;
        this.$onLinkOpened = onLinkOpened;
        this.$url = url;
    }

    public InvokeWithStringAction(String url, Function1 onLinkOpened) {
        this.kind = 2;
        this.$url = url;
        this.$onLinkOpened = onLinkOpened;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                this.$onLinkOpened.invoke(this.$url);
                return Unit.INSTANCE;
            case 1:
                this.$onLinkOpened.invoke(this.$url);
                return Unit.INSTANCE;
            default:
                String str = this.$url;
                // Only this branch checks for null, so a null url here means the function is not
                // called at all.
                if (str != null) {
                    this.$onLinkOpened.invoke(str);
                }
                return Unit.INSTANCE;
        }
    }
}
