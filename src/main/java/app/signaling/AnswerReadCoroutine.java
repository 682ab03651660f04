/*
 * Reads the answer stored in a mailbox for a pending SignalingInvite and decrypts it. It sends a
 * read request for the invite's mailbox id and expects status 200 with both ciphertext and
 * expiresAt. It then checks the reported expiry and decrypts the ciphertext as an ANSWER with the
 * invite's credentials. create builds a fresh instance with the same channel and invite, and
 * invoke starts that instance at once with Unit.
 */
package app.signaling;

import app.renbero.internal.ResultUtils;

import app.renbero.internal.DigestMixer;

import app.renbero.shared.routing.EncryptedSignalingKind;

import kotlin.collections.SetsKt;

import routing.MailboxCredentials;

import app.renbero.lan.SealedRecord;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import kotlin.coroutines.Continuation;

import kotlin.Unit;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

public final class AnswerReadCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final SignalingInvite pending;
    public final BrowserTextChannel signaling;

    public AnswerReadCoroutine(BrowserTextChannel browserTextChannel, SignalingInvite signalingInvite, Continuation continuation) {
        super(2, continuation);
        this.signaling = browserTextChannel;
        this.pending = signalingInvite;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Each call builds a new instance bound to the given continuation and runs it straight
        // away.
        return ((AnswerReadCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new AnswerReadCoroutine(this.signaling, this.pending, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the resume value carries a failure, before any request is sent.
        ResultUtils.throwOnFailure(obj);
        MailboxCredentials mailboxCredentials = this.pending.handle;
        BrowserTextChannel browserTextChannel = this.signaling;
        // The request body is {"action":"read","id":"<mailboxId>","kind":"answer"}, and the
        // response must have status 200 and both listed fields.
        SealedRecord parseSignalResponse = browserTextChannel.parseSignalResponse(200, SetsKt.setOf(new String[]{"ciphertext", "expiresAt"}), DigestMixer.appendFields(new StringBuilder("{\"action\":\"read\",\"id\":\""), mailboxCredentials.mailboxId, "\",\"kind\":\"answer\"}"));
        long expiresAt = parseSignalResponse.getExpiresAt();
        browserTextChannel.checkExpiry(expiresAt);
        // A known expiry (non-zero) must match what the server reports now
        long knownExpiry = mailboxCredentials.expiry;
        // Example: a known expiry of 0 accepts any reported value. A known expiry of 1000 decrypts
        // when 1000 is reported and throws when 2000 is reported.
        if (knownExpiry == 0 || expiresAt == knownExpiry) {
            return BrowserTextChannel.decryptSignal(mailboxCredentials, EncryptedSignalingKind.ANSWER, parseSignalResponse.getCiphertext());
        }
        throw new IllegalArgumentException("mailbox expiry changed");
    }
}
