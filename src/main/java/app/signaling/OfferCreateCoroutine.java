package app.signaling;

import app.galrabex.MailboxIdValidator;

import app.renbero.internal.ResultUtils;

import app.renbero.shared.routing.EncryptedSignalingKind;

import collections.ByteArrays;

import kotlin.collections.SetsKt;

import json.TextCodec;

import routing.MailboxCredentials;

import java.security.SecureRandom;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import kotlin.coroutines.Continuation;

import kotlin.Unit;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.jvm.internal.Intrinsics;

/**
 * Creates a new mailbox holding the encrypted offer and returns its credentials with a shareable
 * invite.
 */
public final class OfferCreateCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final BrowserTextChannel signaling;
    public final String offer;

    public OfferCreateCoroutine(BrowserTextChannel signaling, String offer, Continuation continuation) {
        super(2, continuation);
        this.signaling = signaling;
        this.offer = offer;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((OfferCreateCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new OfferCreateCoroutine(this.signaling, this.offer, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultUtils.throwOnFailure(obj);
        BrowserTextChannel browserTextChannel = this.signaling;
        browserTextChannel.getClass();
        String str = this.offer;
        Intrinsics.checkNotNullParameter(str, "clearSignal");
        // Random 16-byte mailbox id and 32-byte mailbox secret
        byte[] bArr = new byte[16];
        // The channel's payload must be a SecureRandom, otherwise this cast throws.
        SecureRandom secureRandom = (SecureRandom) browserTextChannel.initialDocument;
        secureRandom.nextBytes(bArr);
        byte[] bArr2 = new byte[32];
        secureRandom.nextBytes(bArr2);
        String encode;
        MailboxCredentials mailboxCredentials;
        try {
            encode = MailboxIdValidator.encode(bArr);
            // Expiry 0 marks that no expiry is known until the server replies.
            mailboxCredentials = new MailboxCredentials(encode, 0L, bArr2);
        } finally {
            // The raw buffers are wiped once they are encoded or held by the credentials. A
            // failure there still wipes them.
            ByteArrays.wipe(bArr);
            ByteArrays.wipe(bArr2);
        }
        try {
            String encodeSignal = BrowserTextChannel.encodeSignal(browserTextChannel, mailboxCredentials, EncryptedSignalingKind.OFFER, str);
            // Creating the mailbox expects a 201 reply with an expiresAt field.
            long expiresAt = browserTextChannel.parseSignalResponse(201, SetsKt.setOf("expiresAt"), "{\"action\":\"create\",\"id\":\"" + encode + "\",\"offer\":" + TextCodec.encode(encodeSignal) + "}").getExpiresAt();
            browserTextChannel.checkExpiry(expiresAt);
            byte[] secret = mailboxCredentials.getSecret();
            MailboxCredentials mailboxCredentials2;
            try {
                mailboxCredentials2 = new MailboxCredentials(encode, expiresAt, secret);
            } finally {
                ByteArrays.wipe(secret);
            }
            byte[] secret2 = mailboxCredentials2.getSecret();
            String invite;
            try {
                // The invite format is the prefix, the id, a dot and the encoded secret, which
                // InviteParseCoroutine splits apart again.
                invite = "renbero-mailbox-v1:" + encode + "." + MailboxIdValidator.encode(secret2);
            } finally {
                ByteArrays.wipe(secret2);
            }
            return new PublishedSignalingOffer(mailboxCredentials2, invite);
        } finally {
            // The temporary credentials with expiry 0 are wiped on every path. Only the
            // credentials carrying the expiry are returned.
            mailboxCredentials.wipeSecret();
        }
    }
}
