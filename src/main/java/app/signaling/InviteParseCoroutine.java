/*
 * Turns a mailbox invite string into a ReceivedSignalingOffer. The invite must be exactly
 * "renbero-mailbox-v1:" followed by a mailbox id, one dot and an encoded secret, with no
 * surrounding whitespace. The secret must decode to 32 bytes. The offer stored in the mailbox is
 * then read, its expiry checked, and its ciphertext decrypted as an OFFER with credentials built
 * from the id, the expiry and the secret. Every temporary secret array is wiped in a finally
 * block, whether parsing succeeds or throws.
 */
package app.signaling;

import app.galrabex.MailboxIdValidator;

import app.renbero.internal.ResultUtils;

import app.renbero.shared.routing.EncryptedSignalingKind;

import collections.ByteArrays;

import kotlin.collections.SetsKt;

import app.renbero.regex.StringUtils;

import kotlin.text.StringsKt;

import routing.MailboxCredentials;

import app.renbero.lan.SealedRecord;

import java.util.Arrays;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import kotlin.coroutines.Continuation;

import kotlin.Unit;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.jvm.internal.Intrinsics;

public final class InviteParseCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String invite;
    public final BrowserTextChannel signaling;

    public InviteParseCoroutine(BrowserTextChannel signaling, String invite, Continuation continuation) {
        super(2, continuation);
        this.signaling = signaling;
        this.invite = invite;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((InviteParseCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new InviteParseCoroutine(this.signaling, this.invite, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultUtils.throwOnFailure(obj);
        BrowserTextChannel browserTextChannel = this.signaling;
        String str = this.invite;
        Intrinsics.checkNotNullParameter(str, "invite");
        // Rejects leading or trailing whitespace instead of trimming it, so an invite with a
        // leading space fails.
        if (!str.equals(StringUtils.trim(str).toString())) {
            throw new IllegalArgumentException("invalid mailbox invite");
        }
        // The prefix match is case-sensitive because ignoreCase is false.
        if (!StringsKt.startsWith(str, "renbero-mailbox-v1:", false)) {
            throw new IllegalArgumentException("invalid mailbox invite");
        }
        // After the prefix the invite holds "<mailbox id>.<encoded secret>"
        String substringAfter = StringUtils.substringAfter(str, "renbero-mailbox-v1:");
        CharSequence charSequence = substringAfter;
        int i = 0;
        // Counts the dots after the prefix, and exactly one is required. So "a.b" passes, while
        // "ab" and "a.b.c" are rejected before any splitting.
        for (int i2 = 0; i2 < charSequence.length(); i2++) {
            if (charSequence.charAt(i2) == '.') {
                i++;
            }
        }
        if (i != 1) {
            throw new IllegalArgumentException("invalid mailbox invite");
        }
        String substringBefore = StringUtils.substringBefore(substringAfter, '.');
        // The third argument is the fallback for a missing dot, which the count check above has
        // already ruled out.
        String substringAfter2 = StringUtils.substringAfter(substringAfter, '.', substringAfter);
        // Both the id and the encoded secret are validated before any bytes are decoded.
        if (!MailboxIdValidator.isValidMailboxId(substringBefore) || !MailboxIdValidator.isValidEncoding(substringAfter2, 43)) {
            throw new IllegalArgumentException("invalid mailbox invite");
        }
        byte[] decode = MailboxIdValidator.decode(substringAfter2);
        byte[] secret;
        try {
            // Works on a copy so that the decoded array can be wiped in finally even when a check
            // below throws.
            secret = Arrays.copyOf(decode, decode.length);
            Intrinsics.checkNotNullExpressionValue(secret, "copyOf(...)");
            if (!MailboxIdValidator.isValidMailboxId(substringBefore)) {
                throw new IllegalArgumentException("invalid mailbox ID");
            }
            // The length is checked on the decoded bytes, not on the encoded text.
            if (secret.length != 32) {
                throw new IllegalArgumentException("invalid mailbox secret");
            }
        } finally {
            ByteArrays.wipe(decode);
        }
        try {
            // Requires status 200 with both ciphertext and expiresAt present. The id is placed
            // into the JSON as is, after passing isValidMailboxId.
            SealedRecord parseSignalResponse = browserTextChannel.parseSignalResponse(200, SetsKt.setOf(new String[]{"ciphertext", "expiresAt"}), "{\"action\":\"read\",\"id\":\"" + substringBefore + "\",\"kind\":\"offer\"}");
            long expiresAt = parseSignalResponse.getExpiresAt();
            browserTextChannel.checkExpiry(expiresAt);
            // MailboxCredentials is built from a separate copy that is wiped right after
            // construction. The outer secret is wiped when this block exits.
            byte[] secret2 = Arrays.copyOf(secret, secret.length);
            Intrinsics.checkNotNullExpressionValue(secret2, "copyOf(...)");
            MailboxCredentials mailboxCredentials;
            try {
                mailboxCredentials = new MailboxCredentials(substringBefore, expiresAt, secret2);
            } finally {
                ByteArrays.wipe(secret2);
            }
            return new ReceivedSignalingOffer(mailboxCredentials, BrowserTextChannel.decryptSignal(mailboxCredentials, EncryptedSignalingKind.OFFER, parseSignalResponse.getCiphertext()));
        } finally {
            ByteArrays.wipe(secret);
        }
    }
}
