/*
 * Holds staged private chats in memory, keyed by conversationKey, and mirrors them to a
 * LanEventSink as text with one record per line. The constructor loads the text. A read exception,
 * an undecodable line, a duplicate key or more than 128 records leaves the store empty and marked
 * invalid, and then stage and unstage refuse every call. stage validates a record and lowercases
 * its hex fields before inserting it. Both stage and unstage rewrite the whole backing text
 * through persist, and undo their in-memory change if the write fails.
 */
package app.renbero.dedup;

import app.renbero.store.PrivateChatStageResult;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public final class PendingPrivateChatStore {
    public static final Q6.k_2 chatIdPattern = new Q6.k_2("[0-9a-f]{16}");
    public static final Q6.k_2 shortIdPattern = new Q6.k_2("[0-9a-f]{16}");
    public static final Q6.k_2 hashPattern = new Q6.k_2("[0-9a-f]{64}");
    public static final Base64.Encoder urlEncoder = Base64.getUrlEncoder().withoutPadding();
    public static final Base64.Decoder urlDecoder = Base64.getUrlDecoder();
    public final LanEventSink backingStore;
    public final LinkedHashMap records;
    /**
     * Set to false only by a failed load and never set back to true here. While it is false, stage
     * returns STORAGE_FAILURE and unstage returns false.
     */
    public boolean valid;

    public PendingPrivateChatStore(LanEventSink backingStore) {
        this.backingStore = backingStore;
        this.records = new LinkedHashMap();
        this.valid = true;
        String raw;
        try {
            // A RuntimeException from read leaves records empty and valid false.
            raw = backingStore.read();
        } catch (RuntimeException e) {
            this.valid = false;
            return;
        }
        // When this check on the raw text passes, the store stays valid and empty.
        if (Q6.l_2.H(raw)) {
            return;
        }
        // One record per line; an undecodable or duplicate record invalidates the whole store.
        List decoded = P6.l_2.h(P6.l_2.d(P6.l_2.b(Q6.l_2.L(raw), IsNotBlankFunction.INSTANCE), new FunctionReferenceAdapter(1, this, PendingPrivateChatStore.class, "decode", "decode(Ljava/lang/String;)Lapp/renbero/store/PendingPrivateChat;", 0, 0)));
        // A single null from decode discards every record from the file, not just that line.
        boolean anyNull = false;
        if (!decoded.isEmpty()) {
            for (Object element : decoded) {
                if (((PendingPrivateChat) element) == null) {
                    anyNull = true;
                    break;
                }
            }
        }
        if (anyNull) {
            this.valid = false;
            this.records.clear();
            return;
        }
        ArrayList nonNull = new ArrayList();
        for (Object element : decoded) {
            if (((PendingPrivateChat) element) != null) {
                nonNull.add(element);
            }
        }
        for (Object element : nonNull) {
            PendingPrivateChat r = (PendingPrivateChat) element;
            // put returns the earlier value for that key. A non-null result means two lines share
            // a conversation key, so everything loaded so far is cleared.
            if (this.records.put(r.conversationKey(), r) != null) {
                this.valid = false;
                this.records.clear();
                return;
            }
        }
        // The load limit matches the stage cap of 128. Only a file written some other way can
        // exceed it.
        if (this.records.size() > 128) {
            this.valid = false;
            this.records.clear();
        }
    }

    /**
     * Returns true when no record is stored for the key, so removing twice succeeds. The lookup
     * uses the argument's conversationKey as given, while the comparison is made against its
     * normalized form.
     */
    public final synchronized boolean unstage(PendingPrivateChat record) {
        Intrinsics.checkNotNullParameter(record, "record");
        if (!this.valid) {
            return false;
        }
        PendingPrivateChat existing = (PendingPrivateChat) this.records.get(record.conversationKey());
        if (existing == null) {
            return true;
        }
        // The stored record must equal the argument in full after normalization. This stops a
        // different message for the same conversation from removing the staged one.
        if (!existing.equals(normalize(record))) {
            return false;
        }
        this.records.remove(record.conversationKey());
        if (persist()) {
            return true;
        }
        // If writing fails, the removed record is put back. Memory then still matches what the
        // backing store last held.
        this.records.put(record.conversationKey(), existing);
        return false;
    }

    /**
     * Validation comes before normalization. A record with the same key returns ALREADY_STAGED
     * when it is identical and CONFLICT otherwise, and the stored record is never replaced.
     */
    public final synchronized PrivateChatStageResult stage(PendingPrivateChat record) {
        Intrinsics.checkNotNullParameter(record, "record");
        if (!this.valid || !isValid(record)) {
            return PrivateChatStageResult.STORAGE_FAILURE;
        }
        PendingPrivateChat normalized = normalize(record);
        PendingPrivateChat existing = (PendingPrivateChat) this.records.get(normalized.conversationKey());
        if (existing != null) {
            return existing.equals(normalized) ? PrivateChatStageResult.ALREADY_STAGED : PrivateChatStageResult.CONFLICT;
        }
        // The check uses >= so an insert can never take the map past 128 entries.
        if (this.records.size() >= 128) {
            return PrivateChatStageResult.STORAGE_FAILURE;
        }
        this.records.put(normalized.conversationKey(), normalized);
        // The insert is undone when persist fails, so the map never holds a record the backing
        // store lacks.
        if (!persist()) {
            this.records.remove(normalized.conversationKey());
            return PrivateChatStageResult.STORAGE_FAILURE;
        }
        return PrivateChatStageResult.STAGED;
    }

    /**
     * Rewrites the whole backing store from all current records, using the encode reference with
     * "\n" as the separator. It returns false on a RuntimeException and leaves the map unchanged,
     * so callers must roll back their own change.
     */
    public final boolean persist() {
        try {
            LanEventSink lanEventSink = this.backingStore;
            Collection<PendingPrivateChat> values = this.records.values();
            Intrinsics.checkNotNullExpressionValue(values, "<get-values>(...)");
            lanEventSink.write(t6.m_2.H((Iterable) values, "\n", null, null, new FunctionReferenceAdapter(1, this, PendingPrivateChatStore.class, "encode", "encode(Lapp/renbero/store/PendingPrivateChat;)Ljava/lang/String;", 0, 1), 30));
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static boolean isValid(PendingPrivateChat record) {
        // The text must be non-null and non-empty and stay within 4096 by the length of Q6.s_2.h's
        // result. ttl must lie in 0 to 255 and the timestamp must not be negative.
        if (!chatIdPattern.b(record.peerIdHex) || !shortIdPattern.b(record.messageIdHex) || record.text == null || record.text.length() <= 0 || Q6.s_2.h(record.text).length > 4096 || record.ttl < 0 || record.ttl >= 256 || record.timestampMs < 0) {
            return false;
        }
        String nickname = record.nickname;
        if (nickname == null) {
            // A null nickname is measured as empty, so it always passes the 256 limit.
            nickname = "";
        }
        if (Q6.s_2.h(nickname).length > 256) {
            return false;
        }
        String fingerprint = record.fingerprint;
        // The fingerprint is optional, but when present it must match the 64-digit hex pattern.
        if (fingerprint != null && !hashPattern.b(fingerprint)) {
            return false;
        }
        String replyTo = record.replyToMessageIdHex;
        if (replyTo == null || shortIdPattern.b(replyTo)) {
            // The expiry is optional, but when set it must be strictly later than the timestamp.
            // With timestampMs 1000, an expiry of 1000 is rejected and 1001 is accepted.
            return record.expiresAtMillis == null || record.expiresAtMillis.longValue() > record.timestampMs;
        }
        return false;
    }

    /**
     * Lowercases only the peer id, message id, fingerprint and reply-to id, using Locale.ROOT so
     * the result does not depend on the default locale. Equal ids in different case thus give the
     * same key and compare equal. All other fields are copied unchanged.
     */
    public static PendingPrivateChat normalize(PendingPrivateChat pendingPrivateChat) {
        String peerId = pendingPrivateChat.peerIdHex;
        Locale root = Locale.ROOT;
        String lowerPeerId = peerId.toLowerCase(root);
        Intrinsics.checkNotNullExpressionValue(lowerPeerId, "toLowerCase(...)");
        String lowerMessageId = pendingPrivateChat.messageIdHex.toLowerCase(root);
        Intrinsics.checkNotNullExpressionValue(lowerMessageId, "toLowerCase(...)");
        String fingerprint = pendingPrivateChat.fingerprint;
        String lowerFingerprint = fingerprint != null ? fingerprint.toLowerCase(root) : null;
        String replyTo = pendingPrivateChat.replyToMessageIdHex;
        return new PendingPrivateChat(lowerPeerId, lowerMessageId, pendingPrivateChat.text, pendingPrivateChat.ttl, pendingPrivateChat.nickname, lowerFingerprint, pendingPrivateChat.verified, pendingPrivateChat.timestampMs, replyTo != null ? replyTo.toLowerCase(root) : null, pendingPrivateChat.expiresAtMillis);
    }

}
