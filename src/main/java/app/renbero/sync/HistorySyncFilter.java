/*
 * Decides whether a remote sync event carries a valid history attachment manifest, and otherwise
 * hands the event to an optional fallback. For scope-3 events, matches runs a chain of checks:
 * author device membership, ciphertext hash, Ed25519 signature over the event context, decryption
 * with the content key, agreement between the decrypted event and its outer fields, and manifest
 * parsing. A manifest that passes goes to the handler, whose answer is returned and raises
 * acceptedCount when true. A disabled filter, a missing key, an epoch mismatch or any failed step
 * routes the event to the fallback, or gives false if none is set.
 */
package app.renbero.sync;

import kotlin.jvm.functions.Function1;
import app.renbero.crypto.Ed25519Keys;
import app.renbero.shared.sync.VaultSyncScope;

import app.account.crypto.AccountContextInfo;
import app.account.crypto.AccountCrypto;

import app.vault.wire.AttachmentManifest;
import app.vault.wire.VaultCodec;
import app.vault.wire.VaultSyncEvent;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Set;

public final class HistorySyncFilter implements RemoteEventPredicate {
    /**
     * Number of manifests the handler has accepted. It is only raised in matches and is a plain
     * mutable int.
     */
    public int acceptedCount;
    public final String accountId;
    public final long epoch;
    public final byte[] contentKey;
    /**
     * Author device keys as they appear on events, encoded. Membership is checked before any
     * decoding.
     */
    public final Set activeDeviceKeys;
    public final boolean enabled;
    /**
     * May be null; then every event this filter does not take ends in false.
     */
    public final RemoteEventApplier fallback;
    /**
     * Receives each manifest that passed every check; its boolean becomes the result of matches.
     */
    public final Function1<AttachmentManifest, Boolean> handler;

    /**
     * accountId and activeDeviceKeys must be non-null. A null contentKey or a false enabled sends
     * every scope-3 event to the fallback.
     */
    public HistorySyncFilter(String accountId, long epoch, byte[] contentKey, Set activeDeviceKeys, boolean enabled, RemoteEventApplier remoteEventApplier, Function1<AttachmentManifest, Boolean> functionReferenceAdapter) {
        Intrinsics.checkNotNullParameter(accountId, "accountId");
        Intrinsics.checkNotNullParameter(activeDeviceKeys, "activeDeviceKeys");
        this.accountId = accountId;
        this.epoch = epoch;
        this.contentKey = contentKey;
        this.activeDeviceKeys = activeDeviceKeys;
        this.enabled = enabled;
        this.fallback = remoteEventApplier;
        this.handler = functionReferenceAdapter;
    }

    @Override
    public boolean matches(ContactsSyncRemoteEvent contactsSyncRemoteEvent) throws NoSuchAlgorithmException {
        AttachmentManifest attachmentManifest = null;
        // Only scope code 3 is handled here. Other scopes go straight to the fallback.
        if (contactsSyncRemoteEvent.scope != 3) {
            return this.fallback != null ? this.fallback.matches(contactsSyncRemoteEvent) : false;
        }
        // When disabled, the whole check chain is skipped and the event goes to the fallback at
        // the end.
        if (this.enabled) {
            byte[] key = this.contentKey;
            // Only events from the filter's own epoch are checked; an event from epoch 4 seen by a
            // filter built for epoch 5 falls through to the fallback.
            if (key != null && contactsSyncRemoteEvent.epoch == this.epoch) {
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(this.accountId, "accountId");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(this.activeDeviceKeys, "activeDeviceKeys");
                // The author key string must be in the active set before anything is decoded.
                if (contactsSyncRemoteEvent.scope == 3 && contactsSyncRemoteEvent.epoch == epoch && activeDeviceKeys.contains(contactsSyncRemoteEvent.authorDeviceKey)) {
                    byte[] authorKey = VaultSyncCodec.decodeBase64Url(contactsSyncRemoteEvent.authorDeviceKey);
                    // An Ed25519 public key is 32 bytes, so a null decode or any other length ends
                    // the checks.
                    if (authorKey != null && authorKey.length == 32) {
                        byte[] signature = VaultSyncCodec.decodeBase64Url(contactsSyncRemoteEvent.signature);
                        if (signature != null) {
                            byte[] ciphertext = VaultSyncCodec.decodeBase64Url(contactsSyncRemoteEvent.ciphertext);
                            // The ciphertext's hash from AccountUtils.sha256, base64url-encoded,
                            // must equal the event's cipherHash text exactly. This ties the signed
                            // hash to the bytes about to be decrypted.
                            if (ciphertext != null && VaultSyncCodec.encodeBase64Url(AccountUtils.sha256(ciphertext)).equals(contactsSyncRemoteEvent.cipherHash)) {
                                // The author's signature covers the event metadata and the ciphertext hash.
                                Object failureOf;
                                try {
                                    failureOf = AccountContextInfo.buildSyncEventInfo(contactsSyncRemoteEvent.scope, contactsSyncRemoteEvent.epoch, contactsSyncRemoteEvent.authorSequence, contactsSyncRemoteEvent.createdAt, accountId, contactsSyncRemoteEvent.authorDeviceKey, contactsSyncRemoteEvent.eventId, contactsSyncRemoteEvent.cipherHash);
                                } catch (Throwable th) {
                                    failureOf = ResultKt.createFailure(th);
                                }
                                // A throw while building the signed bytes becomes a Result failure
                                // and then null, so a bad field quietly rejects the event instead
                                // of propagating.
                                byte[] signedBytes = (byte[]) (failureOf instanceof Result.Failure ? null : failureOf);
                                if (signedBytes != null) {
                                    Ed25519Keys ed25519Keys = Ed25519Keys.INSTANCE;
                                    // Verifies the decoded signature with the author's 32-byte key
                                    // over the bytes built just above.
                                    if (ed25519Keys.verify(authorKey, signedBytes, signature)) {
                                        Object failureOf2;
                                        try {
                                            SecureRandom random = AccountCrypto.random;
                                            // The account id, scope, epoch and event id are passed
                                            // to decryption along with the key and ciphertext. As
                                            // with signing, a throw here becomes null.
                                            failureOf2 = AccountCrypto.decryptEvent(key, ciphertext, accountId, contactsSyncRemoteEvent.scope, contactsSyncRemoteEvent.epoch, contactsSyncRemoteEvent.eventId);
                                        } catch (Throwable th2) {
                                            failureOf2 = ResultKt.createFailure(th2);
                                        }
                                        byte[] plaintext = (byte[]) (failureOf2 instanceof Result.Failure ? null : failureOf2);
                                        if (plaintext != null) {
                                            VaultSyncEvent parseEvent = VaultCodec.parseEvent(plaintext);
                                            // parseEvent may return null. The inner event must be
                                            // operation 3 in the HISTORY scope.
                                            if (parseEvent != null && parseEvent.operation == 3) {
                                                VaultSyncScope vaultSyncScope = VaultSyncScope.HISTORY;
                                                if (parseEvent.scope == vaultSyncScope) {
                                                    // The vault id is derived from the account id, and
                                                    // the inner vaultId must match it byte for byte.
                                                    byte[] vaultKey = VaultSyncCodec.deriveVaultKey(accountId);
                                                    // The decrypted event must repeat the outer event's identity.
                                                    if (Arrays.equals(parseEvent.vaultId, vaultKey) && parseEvent.epoch == contactsSyncRemoteEvent.epoch && VaultSyncCodec.encodeBase64Url(parseEvent.eventId).equals(contactsSyncRemoteEvent.eventId) && Arrays.equals(parseEvent.authorDeviceId, authorKey) && parseEvent.authorSequence == contactsSyncRemoteEvent.authorSequence) {
                                                        byte[] payload = parseEvent.payload;
                                                        // Payloads over 4096 bytes are rejected before
                                                        // manifest parsing; exactly 4096 passes and 4097
                                                        // does not.
                                                        if (payload.length <= 4096) {
                                                            AttachmentManifest manifest = VaultCodec.parseManifest(payload);
                                                            // The manifest's epoch must equal the outer epoch.
                                                            // The inner objectId must equal the id derived from
                                                            // the manifest's base64url blobId, so an event can
                                                            // carry only the manifest for the object it names.
                                                            if (manifest != null && manifest.epoch == contactsSyncRemoteEvent.epoch && Arrays.equals(parseEvent.objectId, AccountUtils.deriveAttachmentObjectId(VaultSyncCodec.encodeBase64Url(manifest.blobId)))) {
                                                                attachmentManifest = manifest;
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
                }
                // Only a manifest that passed every check reaches the handler.
                if (attachmentManifest != null) {
                    boolean booleanValue = ((Boolean) this.handler.invoke(attachmentManifest)).booleanValue();
                    if (booleanValue) {
                        this.acceptedCount++;
                    }
                    // A false from the handler is returned as is; the fallback is not consulted in
                    // that case.
                    return booleanValue;
                }
            }
        }
        // Reached when the filter is disabled, the key is null, the epoch differs, or any check
        // failed.
        RemoteEventApplier remoteEventApplier = this.fallback;
        return remoteEventApplier != null ? remoteEventApplier.matches(contactsSyncRemoteEvent) : false;
    }
}
