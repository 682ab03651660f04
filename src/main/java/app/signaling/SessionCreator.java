/*
 * Shared function object that turns one String into a new TurnBrokerClient: c casts its argument,
 * rejects null through checkNotNullParameter and calls the single-string constructor. INSTANCE,
 * built with arity 1 and no receiver, is the only instance made here.
 */
package app.signaling;

import app.call.mailbox.TurnBrokerClient;

public final class SessionCreator extends I6.a_2 implements H6.c_2 {
    public static final SessionCreator INSTANCE = new SessionCreator(1, 0, TurnBrokerClient.class, kotlin.jvm.internal.CallableReference.NO_RECEIVER, "<init>", "<init>(Ljava/lang/String;Lkotlin/jvm/functions/Function0;Lkotlin/jvm/functions/Function1;Lkotlin/jvm/functions/Function0;)V");

    @Override
    public final Object c(Object obj) {
        String str = (String) obj;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str, "p0");
        return new TurnBrokerClient(str);
    }

    public SessionCreator(int arity, int flags, Class owner, Object receiver, String name, String signature) {
        super(arity, flags, owner, receiver, name, signature);
    }
}
