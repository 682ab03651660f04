/*
 * Adapts BlobChunkReceipt.showCallControls to a two-argument composable: invoke casts the first
 * argument to Composer and forwards the captured call state, four callbacks, enabled flag, flags
 * and modifier. Both branches make the identical call, so kind has no effect on the result.
 */
package app.renbero.ui;

import app.call.CallUiState;
import app.renbero.trust.Composer;
import app.renbero.trust.ComposerUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ComposableWrapper implements Function2 {
    public final int kind;
    public final CallUiState connection;
    public final Function0 onFirst;
    public final Function0 onSecond;
    public final Function0 onThird;
    public final Function0 onFourth;
    public final boolean enabled;
    /**
     * Always ORed with 1 before updateChangedFlags, so bit 0 is set in the value passed on from
     * here.
     */
    public final int flags;
    public final int modifier;

    /**
     * The callbacks are passed on in the order onFirst to onFourth, so swapping arguments here
     * swaps which control triggers which action.
     */
    public ComposableWrapper(CallUiState connection, Function0 onFirst, Function0 onSecond, Function0 onThird, Function0 onFourth, boolean enabled, int flags, int modifier, int kind) {
        this.kind = kind;
        this.connection = connection;
        this.onFirst = onFirst;
        this.onSecond = onSecond;
        this.onThird = onThird;
        this.onFourth = onFourth;
        this.enabled = enabled;
        this.flags = flags;
        this.modifier = modifier;
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
            {
                Composer composer = (Composer) obj;
                ((Integer) obj2).getClass();
                // The Integer cast of the second argument only checks its type; its value is not
                // used, and a non-Integer argument throws ClassCastException before any drawing.
                BlobChunkReceipt.showCallControls(this.connection, (kotlin.jvm.functions.Function0) this.onFirst, (kotlin.jvm.functions.Function0) this.onSecond, (kotlin.jvm.functions.Function0) this.onThird, (kotlin.jvm.functions.Function0) this.onFourth, this.enabled, (E0.o_2) composer, ComposerUtils.updateChangedFlags(this.flags | 1), this.modifier);
                return Unit.INSTANCE;
            }
            default:
            {
                Composer composer = (Composer) obj;
                ((Integer) obj2).getClass();
                BlobChunkReceipt.showCallControls(this.connection, (kotlin.jvm.functions.Function0) this.onFirst, (kotlin.jvm.functions.Function0) this.onSecond, (kotlin.jvm.functions.Function0) this.onThird, (kotlin.jvm.functions.Function0) this.onFourth, this.enabled, (E0.o_2) composer, ComposerUtils.updateChangedFlags(this.flags | 1), this.modifier);
                return Unit.INSTANCE;
            }
        }
    }
}
