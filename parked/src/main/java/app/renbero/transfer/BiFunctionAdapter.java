/*
 * Adapts a two-argument function object to java.util.function.BiFunction. An integer kind, fixed
 * at construction, chooses which concrete lambda type the delegate is cast to and which type its
 * result is cast to.
 */
package app.renbero.transfer;

import app.renbero.ui.AdaptiveLambda;
import app.renbero.ui.LambdaSwitch;

import app.browser.BrowserNativeSession;

import routing.MailboxCredentials;

import app.signaling.InstallGuardLambda;
import app.signaling.LinkEvents;

import kotlin.jvm.functions.Function2;

import java.util.function.BiFunction;

public final class BiFunctionAdapter implements BiFunction {

    public final Function2 delegate;

    public final int kind;

    public BiFunctionAdapter(Function2 delegate, int kind) {
        this.kind = kind;
        this.delegate = delegate;
    }

    @Override
    public final Object apply(Object obj, Object obj2) {
        // Kinds 0 to 3 are fixed cases, and every other value falls to the default branch. Pairing
        // a kind with a delegate of another type fails with ClassCastException.
        switch (this.kind) {
            case 0:
                return (DirectRoute) ((AdaptiveLambda) this.delegate).invoke(obj, obj2);
            case 1:
                return (BrowserNativeSession) ((InstallGuardLambda) this.delegate).invoke(obj, obj2);
            case 2:
                return (LinkEvents) ((AdaptiveLambda) this.delegate).invoke(obj, obj2);
            // Kind 3 runs the delegate only for its effect and returns null.
            case 3:
                ((LambdaSwitch) this.delegate).invoke(obj, obj2);
                return null;
            default:
                return (MailboxCredentials) ((InstallGuardLambda) this.delegate).invoke(obj, obj2);
        }
    }
}
