/*
 * Sends one call signal to a named peer through its exchange and reports whether the exchange
 * ended with status OK. The task lowercases the name, looks up the first binding in the owner's
 * bindings map and acquires a peer entry for it. It then drives the entry's connection with the
 * secret and a PairingCallback. A missing binding, entry or connection yields false.
 */
package app.call.mailbox;

import app.renbero.shared.call.CallMailboxExchangeStatus;

import com.PairingCallback;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

public final class MailboxSendTask implements Callable {
    public final CallSignal request;
    public final CallMailbox owner;
    public final String peerName;
    public final byte[] secret;
    public final long timeout;

    public MailboxSendTask(String peerName, CallMailbox callMailbox, byte[] secret, long timeout,
                           CallSignal request) {
        this.peerName = peerName;
        this.owner = callMailbox;
        this.secret = secret;
        this.timeout = timeout;
        this.request = request;
    }

    @Override
    public final Object call()
            throws NoSuchAlgorithmException
    {
        String peerName = this.peerName;
        CallMailbox owner = this.owner;
        byte[] context = this.secret;
        long timeout = this.timeout;
        CallSignal request = this.request;

        boolean exchangeStatus;
        try {
            String lowered = peerName.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(lowered, "toLowerCase(...)");

            List list = (List) owner.bindings().get(lowered);
            InboundMessage binding;

            // A missing list and an empty list are treated alike: firstOrNull returns null, so the
            // task returns false before acquire is called.
            if (list == null || (binding = (InboundMessage) CollectionsKt.firstOrNull(list)) == null) {
                return Boolean.FALSE;
            }

            // acquire is asked for an entry without pairing. A null entry or connection leaves
            // status null, which does not equal OK.
            boolean pairing = false;
            PeerEntry entry = owner.acquire(lowered, binding, pairing);

            TurnResource connection;
            CallMailboxExchangeStatus status;
            if (entry != null && (connection = entry.connection) != null) {
                PairingCallback extension = new PairingCallback(
                        timeout,
                        owner,
                        lowered,
                        binding,
                        request);

                status = ((CallMailboxExchange) connection).exchange(context, extension).status;
            } else {
                status = null;
            }
            exchangeStatus = status == CallMailboxExchangeStatus.OK;
        } finally {
            // This finally runs on every exit, including the early false return and any thrown
            // exception.
            t6.l_2.o(context);
        }
        return exchangeStatus;
    }
}
