/*
 * Creates a new mailbox holding an encrypted offer and returns its credentials together with an
 * invite string. A random id and secret are generated, and the offer is sealed as OFFER and sent
 * in a "create" action. That action must answer with status 201 and expiresAt, and the checked
 * expiry goes into the published credentials. The invite has the form
 * "renbero-mailbox-v1:<id>.<encoded secret>", the same layout InviteParseCoroutine splits apart.
 * Every secret array, and the first credentials' secret, is wiped in a finally block.
 */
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
        // Calling getClass throws NullPointerException on a null channel before any random bytes
        // are drawn.
        browserTextChannel.getClass();
        Intrinsics.checkNotNullParameter(this.offer, "clearSignal");
        // Random 16-byte mailbox id and 32-byte mailbox secret
        byte[] idBytes = new byte[16];
        // Both arrays are filled from the SecureRandom held in the channel's initialDocument
        // field.
        SecureRandom secureRandom = (SecureRandom) browserTextChannel.initialDocument;
        secureRandom.nextBytes(idBytes);
        byte[] secretBytes = new byte[32];
        secureRandom.nextBytes(secretBytes);
        String mailboxId;
        MailboxCredentials mailboxCredentials;
        try {
            mailboxId = MailboxIdValidator.encode(idBytes);
            // Expiry 0 is used until the create response supplies one, and the raw id and secret
            // arrays are wiped once they are encoded and handed over.
            mailboxCredentials = new MailboxCredentials(mailboxId, 0L, secretBytes);
        } finally {
            ByteArrays.wipe(idBytes);
            ByteArrays.wipe(secretBytes);
        }
        try {
            String sealedOffer = BrowserTextChannel.encodeSignal(browserTextChannel, mailboxCredentials, EncryptedSignalingKind.OFFER, this.offer);
            // Status 201 is required here, unlike the 200 expected for read and answer requests.
            long expiresAt = browserTextChannel.parseSignalResponse(201, SetsKt.setOf("expiresAt"), "{\"action\":\"create\",\"id\":\"" + mailboxId + "\",\"offer\":" + TextCodec.encode(sealedOffer) + "}").getExpiresAt();
            browserTextChannel.checkExpiry(expiresAt);
            byte[] secret = mailboxCredentials.getSecret();
            MailboxCredentials publishedCredentials;
            try {
                publishedCredentials = new MailboxCredentials(mailboxId, expiresAt, secret);
            } finally {
                ByteArrays.wipe(secret);
            }
            byte[] publishedSecret = publishedCredentials.getSecret();
            String invite;
            try {
                // Built from publishedCredentials' secret, which is wiped right after it is
                // encoded.
                invite = "renbero-mailbox-v1:" + mailboxId + "." + MailboxIdValidator.encode(publishedSecret);
            } finally {
                ByteArrays.wipe(publishedSecret);
            }
            return new PublishedSignalingOffer(publishedCredentials, invite);
        } finally {
            // The first credentials' secret is wiped on every exit path, whether creation succeeds
            // or throws.
            mailboxCredentials.wipeSecret();
        }
    }
}
