/*
 * Decides whether a remote sync event is accepted and, in strict mode, verifies, decrypts and
 * applies it. matches first filters on scope 3, and with strict off it accepts without further
 * work. With strict on it needs a root key and a matching epoch, then checks the author key,
 * ciphertext hash, Ed25519 signature, decryption and inner header before batching the event into
 * messages and actions. Messages go to journal.replaceWith, each action is recorded in the
 * CallHistoryStore under the other party, and appliedCount keeps a running total of stored
 * messages across calls.
 */
package app.renbero.sync;

import app.renbero.internal.ResultUtils;

import app.account.crypto.AccountContextInfo;
import app.account.crypto.AccountCrypto;
import app.chat.action.ChatAction;
import app.chat.action.ChatActionCodec;
import app.chat.action.ChatMessageRecord;
import app.chat.action.ChatWireCodec;
import app.vault.wire.TimelineSyncState;
import app.vault.wire.VaultCodec;
import app.vault.wire.VaultSyncEvent;

import app.renbero.crypto.Ed25519Keys;
import app.renbero.protocol.HexKt;
import app.renbero.shared.sync.VaultSyncScope;

import app.renbero.calls.CallHistoryStore;
import kotlin.jvm.internal.Intrinsics;
import app.renbero.files.FileAssembler;
import kotlin.Result;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.text.StringsKt;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class RemoteEventApplier implements RemoteEventPredicate {
    public final CallHistoryStore actions;
    public final long epoch;
    /**
     * Only events whose authorDeviceKey string is in this set get past strict checking. The
     * reference passed in is kept as is and read on each call.
     */
    public final Set activeDeviceKeys;
    public final String accountId;
    /**
     * When false, every scope 3 event matches and nothing is verified, stored or counted.
     */
    public final boolean strict;
    public final FileAssembler journal;
    /**
     * May be null. In strict mode a null root key makes matches return false for every event.
     */
    public final byte[] rootKey;
    /**
     * Grows by the message count of each durable apply. Actions are not counted, and nothing here
     * resets it.
     */
    public int appliedCount;

    /**
     * rootKey is the only reference argument left unchecked for null, and matches handles a null
     * key itself.
     */
    public RemoteEventApplier(String accountId, long epoch, byte[] rootKey, Set set, FileAssembler fileAssembler, CallHistoryStore callHistoryStore, boolean strict) {
        Intrinsics.checkNotNullParameter(accountId, "accountId");
        Intrinsics.checkNotNullParameter(set, "activeDeviceKeys");
        Intrinsics.checkNotNullParameter(fileAssembler, "journal");
        Intrinsics.checkNotNullParameter(callHistoryStore, "actions");
        this.accountId = accountId;
        this.epoch = epoch;
        this.rootKey = rootKey;
        this.activeDeviceKeys = set;
        this.journal = fileAssembler;
        this.actions = callHistoryStore;
        this.strict = strict;
    }

    @Override
    public final boolean matches(ContactsSyncRemoteEvent contactsSyncRemoteEvent) throws NoSuchAlgorithmException {
        // Events of any other scope are declined before the strict checks, so they never reach
        // decryption or the stores.
        if (contactsSyncRemoteEvent.scope != 3) {
            return false;
        }
        if (!this.strict) {
            return true;
        }
        byte[] rootKey = this.rootKey;
        // Unlike a failed verification further down, which still returns true, a missing root key
        // or a different epoch returns false.
        if (rootKey == null || contactsSyncRemoteEvent.epoch != this.epoch) {
            return false;
        }
        String accountId = this.accountId;
        Set set = this.activeDeviceKeys;
        Intrinsics.checkNotNullParameter(accountId, "accountId");
        Intrinsics.checkNotNullParameter(set, "activeDeviceKeys");
        // Each check below either moves on to the next one or leaves vaultSyncEvent null. Null at
        // the end means the event is dropped and matches still returns true.
        VaultSyncEvent vaultSyncEvent = null;
        if (contactsSyncRemoteEvent.scope != 3 || contactsSyncRemoteEvent.epoch != this.epoch || !this.activeDeviceKeys.contains(contactsSyncRemoteEvent.authorDeviceKey)) {
            vaultSyncEvent = null;
        } else {
            byte[] authorKey = VaultSyncCodec.decodeBase64Url(contactsSyncRemoteEvent.authorDeviceKey);
            if (authorKey != null) {
                // Ed25519 public keys are 32 bytes, so any other length is rejected before the
                // signature is checked.
                if (authorKey.length != 32) {
                    authorKey = null;
                }
                if (authorKey != null) {
                    byte[] signatureBytes = VaultSyncCodec.decodeBase64Url(contactsSyncRemoteEvent.signature);
                    if (signatureBytes != null) {
                        byte[] ciphertextBytes = VaultSyncCodec.decodeBase64Url(contactsSyncRemoteEvent.ciphertext);
                        if (ciphertextBytes != null) {
                            MessageDigest instance = MessageDigest.getInstance("SHA-256");
                            byte[] digest = instance.digest(ciphertextBytes);
                            Intrinsics.checkNotNullExpressionValue(digest, "digest(...)");
                            // The SHA-256 of the decoded ciphertext must equal cipherHash as a
                            // base64url string, so the signature over cipherHash below also binds
                            // the ciphertext bytes.
                            if (VaultSyncCodec.encodeBase64Url(digest).equals(contactsSyncRemoteEvent.cipherHash)) {
                                Object signedInfoResult;
                                try {
                                    // The signed bytes are rebuilt from the outer header (scope,
                                    // epoch, author sequence, creation time, account, author key,
                                    // event id and cipher hash), so a change to any of them makes
                                    // verification fail.
                                    signedInfoResult = AccountContextInfo.buildSyncEventInfo(contactsSyncRemoteEvent.scope, contactsSyncRemoteEvent.epoch, contactsSyncRemoteEvent.authorSequence, contactsSyncRemoteEvent.createdAt, accountId, contactsSyncRemoteEvent.authorDeviceKey, contactsSyncRemoteEvent.eventId, contactsSyncRemoteEvent.cipherHash);
                                } catch (Throwable e) {
                                    signedInfoResult = ResultUtils.createFailure(e);
                                }
                                // A thrown exception becomes a failure result and then null, so a
                                // malformed header drops the event instead of escaping from
                                // matches.
                                byte[] signedInfo = (byte[]) (signedInfoResult instanceof Result.Failure ? null : signedInfoResult);
                                if (signedInfo != null && Ed25519Keys.INSTANCE.verify(authorKey, signedInfo, signatureBytes)) {
                                    Object plaintextResult;
                                    try {
                                        // Decryption runs only after the signature passes, and it
                                        // receives the account, scope, epoch and event id
                                        // alongside the ciphertext.
                                        plaintextResult = AccountCrypto.decryptEvent(rootKey, ciphertextBytes, accountId, contactsSyncRemoteEvent.scope, contactsSyncRemoteEvent.epoch, contactsSyncRemoteEvent.eventId);
                                    } catch (Throwable e) {
                                        plaintextResult = ResultUtils.createFailure(e);
                                    }
                                    byte[] plaintext = (byte[]) (plaintextResult instanceof Result.Failure ? null : plaintextResult);
                                    if (plaintext != null) {
                                        VaultSyncEvent parseEvent = VaultCodec.parseEvent(plaintext);
                                        if (parseEvent != null) {
                                            byte[] payload = parseEvent.payload;
                                            int operation = parseEvent.operation;
                                            boolean payloadValid;
                                            if (operation == 1) {
                                                String payloadText = null;
                                                try {
                                                    // With the last argument true, malformed UTF-8
                                                    // throws instead of being replaced, and the catch
                                                    // turns that into a null record.
                                                    payloadText = StringsKt.decodeToString(payload, 0, payload.length, true);
                                                } catch (Exception e) {
                                                    // a payload that is not valid text carries no message record
                                                }
                                                ChatMessageRecord messageRecord = payloadText == null ? null : ChatWireCodec.parseMessageRecord(payloadText);
                                                payloadValid = messageRecord != null;
                                            } else {
                                                // Operation 2 must decode as a ChatAction, and any
                                                // operation other than 1 or 2 is invalid.
                                                payloadValid = operation == 2 && ChatActionCodec.decode(payload) != null;
                                            }
                                            // Inner events of any other scope leave vaultSyncEvent
                                            // null.
                                            if (parseEvent.scope == VaultSyncScope.HISTORY) {
                                                byte[] derivedVaultId = VaultSyncCodec.deriveVaultKey(accountId);
                                                // The decrypted header must echo the outer one: the
                                                // vault id derived from accountId, the same epoch,
                                                // the same event id once base64url encoded, the raw
                                                // author key bytes and the same author sequence,
                                                // together with a valid payload.
                                                if (!Arrays.equals(parseEvent.vaultId, derivedVaultId) || parseEvent.epoch != contactsSyncRemoteEvent.epoch || !VaultSyncCodec.encodeBase64Url(parseEvent.eventId).equals(contactsSyncRemoteEvent.eventId) || !Arrays.equals(parseEvent.authorDeviceId, authorKey) || parseEvent.authorSequence != contactsSyncRemoteEvent.authorSequence || !payloadValid) {
                                                    vaultSyncEvent = null;
                                                } else {
                                                    vaultSyncEvent = parseEvent;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        TimelineSyncState timelineSyncState = null;
        if (vaultSyncEvent != null) {
            List singletonList = CollectionsKt.listOf(vaultSyncEvent);
            if (singletonList.isEmpty()) {
                EmptyList emptyList = EmptyList.INSTANCE;
                timelineSyncState = new TimelineSyncState(emptyList, emptyList);
            } else {
                LinkedHashMap linkedHashMap = new LinkedHashMap();
                HashSet hashSet = new HashSet();
                Iterator iterator = singletonList.iterator();
                while (iterator.hasNext()) {
                    VaultSyncEvent candidate = (VaultSyncEvent) iterator.next();
                    String eventKey = VaultSyncCodec.toHex(candidate.eventId);
                    // An event is kept only if neither its event id nor its author and sequence
                    // pair has been seen. The pair key is author hex, a colon and the unsigned
                    // sequence, so sequence -1 from author ab becomes "ab:18446744073709551615"
                    // rather than "ab:-1".
                    if (!linkedHashMap.containsKey(eventKey) && hashSet.add(VaultSyncCodec.toHex(candidate.authorDeviceId) + ':' + Long.toUnsignedString(candidate.authorSequence))) {
                        linkedHashMap.put(eventKey, candidate);
                    }
                }
                Object batchResult;
                try {
                    // A batching failure also ends in a return of true with nothing stored.
                    batchResult = VaultCodec.batchEvents(CollectionsKt.toList(linkedHashMap.values()));
                } catch (Throwable e) {
                    batchResult = ResultUtils.createFailure(e);
                }
                timelineSyncState = (TimelineSyncState) (batchResult instanceof Result.Failure ? null : batchResult);
            }
        }
        // No state means the event failed a check or could not be batched, so it is accepted and
        // dropped.
        if (timelineSyncState == null) {
            return true;
        }
        FileAssembler fileAssembler = this.journal;
        CallHistoryStore callHistoryStore = this.actions;
        Intrinsics.checkNotNullParameter(fileAssembler, "journal");
        Intrinsics.checkNotNullParameter(callHistoryStore, "actions");
        ApplyResult applyResult = null;
        if (!timelineSyncState.messages.isEmpty()) {
            List list = timelineSyncState.messages;
            // The journal receives the whole message list. A false return makes the pass
            // non-durable and skips all actions.
            boolean stored = list.isEmpty() || fileAssembler.replaceWith(list);
            if (!stored) {
                applyResult = new ApplyResult(0, 0, 0, false);
            }
        }
        if (applyResult == null) {
            Iterator actionIterator = ((List) timelineSyncState.actions).iterator();
            int skipped = 0;
            int applied = 0;
            while (actionIterator.hasNext()) {
                ChatAction chatAction = (ChatAction) actionIterator.next();
                Object encodedResult;
                try {
                    // Each action is encoded in signed form and decoded again. Only actions that
                    // survive the round trip are considered, and the encoded bytes are what gets
                    // stored.
                    encodedResult = ChatActionCodec.encodeSigned(chatAction);
                } catch (Throwable e) {
                    encodedResult = ResultUtils.createFailure(e);
                }
                byte[] encoded = (byte[]) (encodedResult instanceof Result.Failure ? null : encodedResult);
                boolean add = false;
                if (encoded != null) {
                    ChatAction decoded = ChatActionCodec.decode(encoded);
                    if (decoded != null) {
                        // Locale.ROOT keeps the lowercasing independent of the device language,
                        // such as Turkish rules for i.
                        String localKey = callHistoryStore.localDeviceKey().toLowerCase(Locale.ROOT);
                        String fromKey = HexKt.toHex(decoded.actorPeerId);
                        String toKey = HexKt.toHex(decoded.recipientPeerId);
                        // the action is recorded against the other party of the exchange
                        if (localKey.equals(fromKey)) {
                            add = callHistoryStore.record(toKey, localKey, encoded);
                        } else if (localKey.equals(toKey)) {
                            add = callHistoryStore.record(fromKey, localKey, encoded);
                        }
                    }
                }
                // An action that fails the round trip, names neither party as the local device, or
                // is refused by record counts as skipped. Skipped actions do not make the pass
                // non-durable.
                if (add) {
                    applied++;
                } else {
                    skipped++;
                }
            }
            // messages is the size of the batch's message list, which is 0 when there were none.
            applyResult = new ApplyResult(timelineSyncState.messages.size(), applied, skipped, true);
        }
        // Only a failed journal store reaches this point. It returns false and leaves appliedCount
        // unchanged.
        if (!applyResult.durable) {
            return false;
        }
        this.appliedCount += applyResult.messages;
        return true;
    }
}
