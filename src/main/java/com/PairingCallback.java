package com;

import app.call.mailbox.CallMailbox;
import app.call.mailbox.CallSignal;
import app.call.mailbox.InboundMessage;

import kotlin.jvm.functions.Function0;

/**
 * The gate a MailboxSendTask hands its exchange: the signal may go out only while the mailbox is
 * open, still holds this binding for the peer, and the 35 seconds CallSignalSender waits for the
 * task have not passed since it was asked for (startedAt, System.nanoTime()).
 */
public final class PairingCallback implements Function0 {
    public final long startedAt;
    public final CallMailbox owner;
    public final String peer;
    public final InboundMessage binding;
    public final CallSignal request;

    public PairingCallback(long startedAt, CallMailbox owner, String peer, InboundMessage binding, CallSignal request) {
        this.startedAt = startedAt;
        this.owner = owner;
        this.peer = peer;
        this.binding = binding;
        this.request = request;
    }

    @Override
    public Object invoke() {
        // The subtraction keeps working across nanoTime wraparound. 35 s is 35_000_000_000 ns.
        // allows is asked only while the time is left and the mailbox is open.
        return System.nanoTime() - startedAt < 35_000_000_000L && !owner.closed.get() && owner.allows(peer, binding);
    }
}
