/*
 * Builds a set of trust event names once, when the class loads. The names cover launch, the
 * creation and receipt of requests, acceptances, proof acks, grants, declines and revokes, and
 * denials for chat and files. record is synchronized on the instance.
 */
package app.renbero.delivery2;

import kotlin.collections.SetsKt;

public final class TrustEvents {

    static {
        SetsKt.setOf((Object[]) new String[]{"launch", "request_created", "accept_sas_created", "accept_qr_created", "proof_ack_created", "grant_activated", "decline_created", "revoke_created", "request_received", "accept_received", "proof_ack_received", "grant_received", "decline_received", "revoke_received", "revoke_receipt_received", "chat_denied", "files_denied"});
    }

    public final synchronized void record(String event) {
    }
}
