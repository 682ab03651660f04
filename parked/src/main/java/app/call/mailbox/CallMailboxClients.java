package app.call.mailbox;

import P5.D7_2;
import app.ble.MeshSupplier;
import app.renbero.shared.call.TurnBrokerFailureCode;
import kotlin.Lazy;

public abstract class CallMailboxClients {
    public static final Lazy lazyValue = D7_2.b(new MeshSupplier(4));

    /**
     * Every builder gets its own RetryAfterInterceptor and timeouts of 5, 5, 5 and 10 seconds.
     */
    public static j7.n_2 newClientBuilder() {
        j7.n_2 builder = new j7.n_2();
        builder.j = j7.b_2.b;
        builder.l = builder.g = j7.b_2.a;
        builder.h = false;
        builder.i = false;
        builder.f = false;
        builder.d.add(new RetryAfterInterceptor());
        builder.s = k7.b_2.b(5L);
        builder.u = k7.b_2.b(5L);
        builder.t = k7.b_2.b(5L);
        builder.r = k7.b_2.b(10L);
        return builder;
    }

    /**
     * Failure carries INVALID_RESPONSE with the value 10.
     */
    public static TurnBrokerHttpResultFailed newRetryPolicy() {
        return new TurnBrokerHttpResultFailed(new TurnBrokerFailure(TurnBrokerFailureCode.INVALID_RESPONSE, 10));
    }
}
