/*
 * Posts an encrypted answer to the mailbox named by a received offer and returns fresh credentials
 * carrying the server's expiry. The answer text is sealed as ANSWER with the offer's credentials
 * and sent in an "answer" action. The status-200 response must carry expiresAt, which is checked
 * before it is used. The secret array taken for the new credentials is wiped afterwards.
 */
package app.signaling;

import app.renbero.internal.ResultUtils;

import app.renbero.shared.routing.EncryptedSignalingKind;

import collections.ByteArrays;

import kotlin.collections.SetsKt;

import json.TextCodec;

import routing.MailboxCredentials;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import kotlin.Unit;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.coroutines.Continuation;

public final class AnswerSignalingCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ReceivedSignalingOffer offer;
    public final String answer;
    public final BrowserTextChannel signaling;

    public AnswerSignalingCoroutine(BrowserTextChannel signaling, ReceivedSignalingOffer offer, String answer, Continuation continuation) {
        super(2, continuation);
        this.signaling = signaling;
        this.offer = offer;
        this.answer = answer;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((AnswerSignalingCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new AnswerSignalingCoroutine(this.signaling, this.offer, this.answer, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultUtils.throwOnFailure(obj);
        MailboxCredentials mailboxCredentials = this.offer.handle;
        BrowserTextChannel browserTextChannel = this.signaling;
        String sealedAnswer = BrowserTextChannel.encodeSignal(browserTextChannel, mailboxCredentials, EncryptedSignalingKind.ANSWER, this.answer);
        String mailboxId = mailboxCredentials.mailboxId;
        // The sealed answer goes into the JSON through TextCodec.encode, while the mailbox id is
        // placed between literal quotes.
        long expiresAt = browserTextChannel.parseSignalResponse(200, SetsKt.setOf("expiresAt"), "{\"action\":\"answer\",\"id\":\"" + mailboxId + "\",\"answer\":" + TextCodec.encode(sealedAnswer) + "}").getExpiresAt();
        browserTextChannel.checkExpiry(expiresAt);
        // The array from getSecret is wiped in finally once the new MailboxCredentials is built,
        // even if the constructor throws. The result has the same id and secret with the new
        // expiry.
        byte[] secret = mailboxCredentials.getSecret();
        try {
            return new MailboxCredentials(mailboxId, expiresAt, secret);
        } finally {
            ByteArrays.wipe(secret);
        }
    }
}
