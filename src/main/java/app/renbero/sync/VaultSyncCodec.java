/*
 * Converts local contacts to and from the binary contact-record format, builds encrypted and
 * signed vault sync events, and reconciles a reduced remote contact view with the local list.
 * `toContactRecord` turns hex-string contacts into binary records, and `encodeContactRecord` and
 * `decodeContactRecord` share one flag-driven byte layout. `createEvent` wraps a metadata mutation
 * into an encrypted, signed event and returns it with an updated copy of the engine state.
 * `mergeContacts` applies remote records and tombstones to local contacts and reports conflicts
 * and removed peers. The hex, Base64url, label-normalising and SHA-256 helpers are shared by all
 * of these.
 */
package app.renbero.sync;

import kotlin.jvm.internal.Ref;

import app.renbero.collections.ByteArrays;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;

import app.account.crypto.AccountContextInfo;
import app.account.crypto.AccountCrypto;

import kotlin.Result;
import kotlin.ResultKt;


import app.renbero.regex.StringUtils;
import kotlin.text.StringsKt;
import kotlin.text.Charsets;

import kotlin.internal.ProgressionUtilKt;

import app.vault.wire.ContactSyncRecord;
import app.vault.wire.VaultCodec;
import app.vault.wire.VaultMetadataMutation;
import app.vault.wire.VaultSyncEvent;

import app.renbero.shared.sync.VaultSyncScope;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public abstract class VaultSyncCodec {
    public static final int SCHEMA_VERSION;

    static {
        SCHEMA_VERSION = 3;
    }

    /**
     * Builds the merged contact list in a map keyed by lowercase peer id. It walks the remote
     * records, then the tombstones, then does a consistency pass that collects conflicts, so the
     * three loops must run in this order.
     */
    public static ContactsApplyResult mergeContacts(ReducedContacts reduced, List list) {
        LinkedHashMap contactsByPeer = new LinkedHashMap();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            ContactsSyncLocalContact localContact = (ContactsSyncLocalContact) it.next();
            // Lowercasing makes hex ids that differ only in case match. If two local contacts
            // share a key, the later one replaces the earlier.
            String peerKey = localContact.peerIdHex.toLowerCase(Locale.ROOT);
            contactsByPeer.put(peerKey, localContact);
        }
        Set<String> keySet = contactsByPeer.keySet();
        // Snapshot of the original local keys, taken before any merge step, so the end of the
        // method can report which of them disappeared.
        Iterable localPeerIds = CollectionsKt.toList(keySet);
        LinkedHashSet conflicts = new LinkedHashSet();
        Map records = reduced.records;
        for (Map.Entry entry : (Set<Map.Entry>) records.entrySet()) {
            String peerKey = (String) entry.getKey();
            ContactSyncRecord record = (ContactSyncRecord) entry.getValue();
            byte[] noiseStatic = record.noiseStatic;
            // Remote keys become lowercase hex, or null when absent, so they compare directly with
            // the local hex fields.
            String noiseHex = noiseStatic != null ? toHex(noiseStatic) : null;
            byte[] signingPublic = record.signingPublic;
            String signingHex = signingPublic != null ? toHex(signingPublic) : null;
            ContactsSyncLocalContact contact = (ContactsSyncLocalContact) contactsByPeer.get(peerKey);
            byte[] personRoot = record.personRootIdentityId;
            String remoteAlias = record.alias;
            String remoteProfileName = record.profileName;
            String remoteDeviceName = record.deviceName;
            if (contact != null) {
                if (contact.verified) {
                    // A verified local contact keeps its pinned keys; a differing remote record is a conflict.
                    if (!Objects.equals(noiseHex, contact.noisePublicKeyHex) || !Objects.equals(signingHex, contact.signingPublicKeyHex)) {
                        conflicts.add(peerKey);
                        // Skips all field merging, so the local entry stays exactly as it was.
                        continue;
                    }
                } else if (record.verified && noiseHex != null && signingHex != null) {
                    contact = ContactsSyncLocalContact.copy$default(contact, noiseHex, signingHex, null, null, null, null, 473);
                }
                String localAlias = normalizeField(contact.alias);
                String remoteAliasNormalized = normalizeField(remoteAlias);
                // An empty local alias takes the remote one. For example, local " " normalises to
                // null, so remote "Ana" is adopted. Two different non-empty aliases raise a
                // conflict and keep the local value.
                if (localAlias == null && remoteAliasNormalized != null) {
                    contact = ContactsSyncLocalContact.copy$default(contact, null, null, remoteAliasNormalized, null, null, null, 503);
                } else if (localAlias != null && remoteAliasNormalized != null && !localAlias.equals(remoteAliasNormalized)) {
                    conflicts.add(peerKey);
                }
                // Profile name, device name and person root keep their local values. Remote values
                // only fill gaps.
                String profileName = contact.profileName;
                if (profileName == null) {
                    profileName = normalizeField(remoteProfileName);
                }
                String deviceName = contact.deviceName;
                if (deviceName == null) {
                    deviceName = normalizeField(remoteDeviceName);
                }
                String personRootHex = contact.personRootIdentityIdHex;
                contactsByPeer.put(peerKey, ContactsSyncLocalContact.copy$default(contact, null, null, null, personRootHex == null ? personRoot != null ? toHex(personRoot) : null : personRootHex, profileName, deviceName, 63));
            } else if (noiseHex != null && signingHex != null && contactsByPeer.size() < 256) {
                contactsByPeer.put(peerKey, new ContactsSyncLocalContact(peerKey, noiseHex, signingHex, normalizeField(remoteAlias), false, record.verified, personRoot != null ? toHex(personRoot) : null, normalizeField(remoteProfileName), normalizeField(remoteDeviceName)));
            }
        }
        // A tombstone deletes an unverified contact. A verified contact survives it and is
        // reported as a conflict. Tombstoned ids with no local entry are ignored.
        Iterator<String> tombstones = reduced.tombstones.iterator();
        while (tombstones.hasNext()) {
            String peerKey = tombstones.next();
            ContactsSyncLocalContact contact = (ContactsSyncLocalContact) contactsByPeer.get(peerKey);
            if (contact != null) {
                if (contact.verified) {
                    conflicts.add(peerKey);
                } else {
                    contactsByPeer.remove(peerKey);
                }
            }
        }
        Collection values = contactsByPeer.values();
        // Every merged contact is checked against its remote record. It is a conflict if it has no
        // record (such as a local-only contact), if it is verified locally but not remotely, if
        // its normalised alias differs, or if it is verified with different keys. The set keeps
        // each peer once, at its first position.
        for (ContactsSyncLocalContact contact : (List<ContactsSyncLocalContact>) CollectionsKt.toList(values)) {
            String peerKey = contact.peerIdHex.toLowerCase(Locale.ROOT);
            ContactSyncRecord record = (ContactSyncRecord) records.get(peerKey);
            if (record == null) {
                conflicts.add(peerKey);
            } else {
                byte[] noiseStatic = record.noiseStatic;
                boolean keysDiffer = !Objects.equals(noiseStatic != null ? toHex(noiseStatic) : null, contact.noisePublicKeyHex);
                if (!keysDiffer) {
                    byte[] signingPublic = record.signingPublic;
                    keysDiffer = !Objects.equals(signingPublic != null ? toHex(signingPublic) : null, contact.signingPublicKeyHex);
                }
                if ((contact.verified && !record.verified) || !Objects.equals(normalizeField(contact.alias), normalizeField(record.alias)) || (contact.verified && keysDiffer)) {
                    conflicts.add(peerKey);
                }
            }
        }
        Collection mergedValues = contactsByPeer.values();
        // Contacts come back sorted by peerIdHex. Conflicts keep the order in which they were
        // first found.
        List sortedContacts = CollectionsKt.sortedWith(mergedValues, java.util.Comparator.comparing((ContactsSyncLocalContact c) -> c.peerIdHex));
        List conflictList = CollectionsKt.toList(conflicts);
        // Local peers that no longer exist after the merge.
        ArrayList removed = new ArrayList();
        // Keys leave the map only in the tombstone loop, so this collects exactly the unverified
        // local contacts that were tombstoned.
        for (Object peerId : localPeerIds) {
            if (!contactsByPeer.keySet().contains(peerId)) {
                removed.add(peerId);
            }
        }
        return new ContactsApplyResult(sortedContacts, conflictList, CollectionsKt.toList(removed));
    }

    /**
     * URL-safe alphabet with no padding. For example, a 16-byte event id becomes 22 characters.
     */
    public static String encodeBase64Url(byte[] value) {
        String encoded = Base64.getUrlEncoder().withoutPadding().encodeToString(value);
        return encoded;
    }

    /**
     * Builds one metadata event and returns it together with the next engine state. The key must
     * be 32 bytes, the event id 16 bytes and the clock non-negative, otherwise it throws.
     */
    public static ContactsBuiltEvent createEvent(
        String accountId,
        byte[] scopeKey,
        byte[] deviceSigningPublicKey,
        ContactsSyncEngineState state,
        VaultMetadataMutation mutation,
        byte[] eventId,
        long clockMs,
        kotlin.jvm.functions.Function1<byte[], byte[]> localDeviceSigner
    ) {
        if (deviceSigningPublicKey.length != 32) {
            throw new IllegalArgumentException("invalid device signing key".toString());
        }
        if (eventId.length != 16) {
            throw new IllegalArgumentException("invalid event id".toString());
        }
        if (clockMs < 0) {
            throw new IllegalArgumentException("invalid clock reading".toString());
        }
        // Keeps event clocks strictly increasing. For example, with lastHybridTime 1000 and
        // clockMs 900, the event clock is 1001.
        long clock = Math.max(clockMs, state.lastHybridTime + 1);
        // A null value marks a deletion, encoded as operation 2. Any other value is operation 1.
        boolean isDeletion = mutation.value == null;
        byte[] payload = VaultCodec.encodeMetadata(mutation);
        // The event carries only the first 16 bytes of the key's SHA-256, not the key text.
        byte[] keyHash = Arrays.copyOf(sha256(mutation.key.getBytes(Charsets.UTF_8)), 16);
        // The vault id depends only on the account id, so every device of the account derives the
        // same one.
        byte[] vaultId = deriveVaultKey(accountId);
        VaultSyncScope vaultSyncScope = VaultSyncScope.METADATA;
        int operation = isDeletion ? 2 : 1;
        byte[] eventBytes = VaultCodec.encodeEvent(new VaultSyncEvent(vaultId, vaultSyncScope, state.epoch, eventId, deviceSigningPublicKey, state.nextAuthorSequence, clock, operation, keyHash, EmptyList.INSTANCE, payload));
        String eventIdText = encodeBase64Url(eventId);
        byte[] ciphertext = AccountCrypto.encryptEvent(scopeKey, eventBytes, accountId, 2, state.epoch, eventIdText);
        String cipherHash = encodeBase64Url(sha256(ciphertext));
        String signingKeyText = encodeBase64Url(deviceSigningPublicKey);
        // The signed context includes the ciphertext's hash rather than the ciphertext, so the
        // signature covers the ciphertext through its SHA-256.
        byte[] signedBytes = AccountContextInfo.buildSyncEventInfo(2, state.epoch, state.nextAuthorSequence, clockMs, accountId, signingKeyText, eventIdText, cipherHash);
        String ciphertextText = encodeBase64Url(ciphertext);
        String signature = encodeBase64Url((byte[]) localDeviceSigner.invoke(signedBytes));
        String eventText = encodeBase64Url(eventBytes);
        ContactsSyncPendingEvent pendingEvent = new ContactsSyncPendingEvent(eventIdText, state.epoch, state.nextAuthorSequence, cipherHash, ciphertextText, signature, clockMs, eventText);
        // The returned state has the author sequence incremented, lastHybridTime set to the event
        // clock and the event appended to pending. Callers must keep it for the next call, or the
        // next event reuses the same author sequence.
        return new ContactsBuiltEvent(
            pendingEvent,
            ContactsSyncEngineState.copy$default(state, state.nextAuthorSequence + 1, clock, 0L, 0L, null, CollectionsKt.plus((java.util.Collection) state.pending, pendingEvent), 57)
        );
    }

    /**
     * Returns null for empty input and for any character outside A–Z, a–z, 0–9, '-' and '_', so
     * padded input with '=' is refused. It also returns null for input the decoder rejects. For
     * example, "AQ" decodes to the single byte 1.
     */
    public static byte[] decodeBase64Url(String value) {
        if (value.length() == 0) {
            return null;
        }
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            // '[', '{' and ':' are the characters just after 'Z', 'z' and '9', so each pair of
            // comparisons is an inclusive range test.
            if (('A' > ch || ch >= '[') && (('a' > ch || ch >= '{') && (('0' > ch || ch >= ':') && ch != '-' && ch != '_'))) {
                return null;
            }
        }
        Object decoded = null;
        try {
            decoded = Base64.getUrlDecoder().decode(value);
        } catch (Throwable th) {
            // The caught error is stored as a Result failure, which the instanceof check below
            // turns into null.
            decoded = ResultKt.createFailure(th);
        }
        if (decoded instanceof Result.Failure) {
            return null;
        }
        return (byte[]) decoded;
    }

    /**
     * Accepts upper and lower case digits. For example, "0aFF" yields the bytes 0x0a and 0xff.
     * Odd-length or empty input and any non-hex character give null.
     */
    public static byte[] hexDecode(String value) {
        if (value.length() % 2 != 0 || value.length() == 0) {
            return null;
        }
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if ((('0' > ch || ch >= ':') && ('a' > ch || ch >= 'g')) && ('A' > ch || ch >= 'G')) {
                return null;
            }
        }
        int length = value.length() / 2;
        byte[] bytes = new byte[length];
        for (int index = 0; index < length; index++) {
            String pair = value.substring(index * 2, (index * 2) + 2);
            // Two hex digits parse to 0..255. The byte cast keeps the low 8 bits, so 255 is stored
            // as -1.
            bytes[index] = (byte) Integer.parseInt(pair, 16);
        }
        return bytes;
    }

    /**
     * Trims the label and caps it at 64 UTF-8 bytes. Null, blank or fully trimmed input returns
     * null, so callers can treat "no label" uniformly.
     */
    public static String normalizeField(String label) {
        String trimmed = label != null ? StringUtils.trim(label).toString() : null;
        if (trimmed == null) {
            trimmed = "";
        }
        // Drop trailing characters until the UTF-8 form fits in 64 bytes.
        while (trimmed.length() > 0) {
            byte[] bytes = trimmed.getBytes(Charsets.UTF_8);
            if (bytes.length <= 64) {
                break;
            }
            // One character is removed per pass. For example, 70 ASCII characters end at 64, and
            // 33 two-byte characters (66 bytes) end at 32 characters.
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        if (trimmed.length() == 0) {
            return null;
        }
        return trimmed;
    }

    /**
     * The peer id must decode to 8 bytes, which is 16 hex characters. Each key and the person root
     * must decode to 32 bytes when present, otherwise it throws. A contact that is verified but
     * lacks either key produces an unverified record, and a negative verifiedAtMs is clamped to 0.
     */
    public static ContactSyncRecord toContactRecord(ContactsSyncLocalContact contact, long verifiedAtMs) {
        byte[] peerId = hexDecode(contact.peerIdHex);
        if (peerId == null || peerId.length != 8) {
            throw new IllegalArgumentException("invalid contact peer id".toString());
        }
        String noiseHex = contact.noisePublicKeyHex;
        byte[] noiseStatic = noiseHex != null ? hexDecode(noiseHex) : null;
        String signingHex = contact.signingPublicKeyHex;
        byte[] signingPublic = signingHex != null ? hexDecode(signingHex) : null;
        if ((noiseHex != null && (noiseStatic == null || noiseStatic.length != 32)) || (signingHex != null && (signingPublic == null || signingPublic.length != 32))) {
            throw new IllegalArgumentException("invalid contact key".toString());
        }
        boolean verified = (contact.verified || contact.remoteVerified) && noiseStatic != null && signingPublic != null;
        String personRootHex = contact.personRootIdentityIdHex;
        byte[] personRoot = personRootHex != null ? hexDecode(personRootHex) : null;
        if (personRootHex != null && (personRoot == null || personRoot.length != 32)) {
            throw new IllegalArgumentException("invalid person root".toString());
        }
        return new ContactSyncRecord(peerId, noiseStatic, signingPublic, normalizeField(contact.alias), verified, Math.max(0L, verifiedAtMs), personRoot, normalizeField(contact.profileName), normalizeField(contact.deviceName));
    }

    /**
     * Validates the record, then writes the magic bytes, a version byte of 2, the 8-byte peer id
     * and a flag byte. After those come the flagged optional fields in bit order and an 8-byte
     * timestamp. The mutation key is "contact." plus the lowercase hex peer id.
     */
    public static VaultMetadataMutation encodeContactRecord(ContactSyncRecord record) {
        byte[] peerId = record.peerId;
        if (peerId.length != 8) {
            throw new IllegalArgumentException("peerId must be 8 bytes");
        }
        String key = "contact." + toHex(peerId);
        if (peerId.length != 8) {
            throw new IllegalArgumentException("peerId must be 8 bytes");
        }
        byte[] noiseStatic = record.noiseStatic;
        if (noiseStatic != null && noiseStatic.length != 32) {
            throw new IllegalArgumentException("noiseStatic must be 32 bytes");
        }
        byte[] signingPublic = record.signingPublic;
        if (signingPublic != null && signingPublic.length != 32) {
            throw new IllegalArgumentException("signingPublic must be 32 bytes");
        }
        byte[] personRoot = record.personRootIdentityId;
        if (personRoot != null && personRoot.length != 32) {
            throw new IllegalArgumentException("person root must be 32 bytes");
        }
        String alias = record.alias;
        byte[] aliasBytes = alias != null ? StringsKt.encodeToByteArray(alias) : null;
        String profileName = record.profileName;
        byte[] profileNameBytes = profileName != null ? StringsKt.encodeToByteArray(profileName) : null;
        String deviceName = record.deviceName;
        byte[] deviceNameBytes = deviceName != null ? StringsKt.encodeToByteArray(deviceName) : null;
        // Labels must be 1 to 64 UTF-8 bytes, so each fits the single length byte written before
        // it.
        if (aliasBytes != null && (aliasBytes.length == 0 || aliasBytes.length > 64)) {
            throw new IllegalArgumentException("alias is invalid");
        }
        if (profileNameBytes != null && (profileNameBytes.length == 0 || profileNameBytes.length > 64)) {
            throw new IllegalArgumentException("profile name is invalid");
        }
        if (deviceNameBytes != null && (deviceNameBytes.length == 0 || deviceNameBytes.length > 64)) {
            throw new IllegalArgumentException("device name is invalid");
        }
        long verifiedAtMs = record.verifiedAtMs;
        if (verifiedAtMs < 0) {
            throw new IllegalArgumentException("verifiedAtMs must be non-negative");
        }
        boolean verified = record.verified;
        if (verified && (noiseStatic == null || signingPublic == null)) {
            throw new IllegalArgumentException("verified contact requires pinned keys");
        }
        // Flag bits: 1 verified, then one bit per optional field in write order.
        int flags = verified ? 1 : 0;
        if (noiseStatic != null) {
            flags |= 2;
        }
        if (signingPublic != null) {
            flags |= 4;
        }
        if (aliasBytes != null) {
            flags |= 8;
        }
        if (personRoot != null) {
            flags |= 16;
        }
        if (profileNameBytes != null) {
            flags |= 32;
        }
        if (deviceNameBytes != null) {
            flags |= 64;
        }
        // The fixed 14 bytes are 4 magic bytes, 1 version byte, 8 peer-id bytes and 1 flag byte.
        // The final 8 bytes are the timestamp. For example, an unverified record with both keys
        // and alias "Bo" has flags 14 and size 14+32+32+3+8 = 89.
        int size = (noiseStatic != null ? 32 : 0) + 14 + (signingPublic != null ? 32 : 0) + (aliasBytes != null ? aliasBytes.length + 1 : 0) + (personRoot != null ? 32 : 0) + (profileNameBytes != null ? profileNameBytes.length + 1 : 0) + (deviceNameBytes != null ? deviceNameBytes.length + 1 : 0) + 8;
        byte[] out = new byte[size];
        Ref.IntRef cursor = new Ref.IntRef();
        VaultCodec.writeBytes(out, cursor, VaultCodec.CONTENT_MAGIC);
        out[cursor.element++] = (byte) 2;
        VaultCodec.writeBytes(out, cursor, peerId);
        out[cursor.element++] = (byte) flags;
        if (noiseStatic != null) {
            VaultCodec.writeBytes(out, cursor, noiseStatic);
        }
        if (signingPublic != null) {
            VaultCodec.writeBytes(out, cursor, signingPublic);
        }
        if (aliasBytes != null) {
            out[cursor.element++] = (byte) aliasBytes.length;
            VaultCodec.writeBytes(out, cursor, aliasBytes);
        }
        if (personRoot != null) {
            VaultCodec.writeBytes(out, cursor, personRoot);
        }
        if (profileNameBytes != null) {
            out[cursor.element++] = (byte) profileNameBytes.length;
            VaultCodec.writeBytes(out, cursor, profileNameBytes);
        }
        if (deviceNameBytes != null) {
            out[cursor.element++] = (byte) deviceNameBytes.length;
            VaultCodec.writeBytes(out, cursor, deviceNameBytes);
        }
        // verifiedAtMs as 8 big-endian bytes
        int shift = 56;
        // Shifts run 56, 48, …, 0, writing 8 bytes big-endian. For example, 1000 is written as 00
        // 00 00 00 00 00 03 e8.
        int lastShift = ProgressionUtilKt.getProgressionLastElement(56, 0, -8);
        if (lastShift <= 56) {
            while (true) {
                out[cursor.element++] = (byte) (verifiedAtMs >> shift);
                if (shift == lastShift) {
                    break;
                }
                shift -= 8;
            }
        }
        // Confirms the write loop filled exactly the precomputed buffer length.
        if (cursor.element != size) {
            throw new IllegalStateException("Check failed.");
        }
        return new VaultMetadataMutation(key, out);
    }

    /**
     * Reads a contact record as encodeContactRecord writes it, or null when the bytes are not
     * exactly one.
     */
    public static ContactSyncRecord decodeContactRecord(byte[] bytes) {
        // 22 is the smallest valid record: the 14-byte header plus the 8-byte timestamp.
        if (bytes.length < 22 || !Arrays.equals(Arrays.copyOf(bytes, 4), VaultCodec.CONTENT_MAGIC) || bytes[4] != 2) {
            return null;
        }
        Ref.IntRef cursor = new Ref.IntRef();
        cursor.element = 5;
        byte[] peerId = VaultCodec.takeBytes(cursor, bytes, 8);
        int flags = bytes[cursor.element++] & 0xff;
        // Only bits 0 to 6 are defined, so a set top bit rejects the record.
        if (flags > 127) {
            return null;
        }
        byte[] noiseStatic = (flags & 2) != 0 ? VaultCodec.takeBytes(cursor, bytes, 32) : null;
        byte[] signingPublic = (flags & 4) != 0 ? VaultCodec.takeBytes(cursor, bytes, 32) : null;
        String alias = (flags & 8) != 0 ? readLabel(cursor, bytes) : null;
        byte[] personRoot = (flags & 16) != 0 ? VaultCodec.takeBytes(cursor, bytes, 32) : null;
        String profileName = (flags & 32) != 0 ? readLabel(cursor, bytes) : null;
        String deviceName = (flags & 64) != 0 ? readLabel(cursor, bytes) : null;
        // Every flagged field must have been read successfully, and exactly the 8 timestamp bytes
        // must remain. Trailing or missing bytes give null.
        if (((flags & 2) != 0 && noiseStatic == null) || ((flags & 4) != 0 && signingPublic == null)
                || ((flags & 8) != 0 && alias == null) || ((flags & 16) != 0 && personRoot == null)
                || ((flags & 32) != 0 && profileName == null) || ((flags & 64) != 0 && deviceName == null)
                || cursor.element != bytes.length - 8) {
            return null;
        }
        long verifiedAtMs = 0L;
        for (int i = 0; i < 8; i++) {
            verifiedAtMs = (verifiedAtMs << 8) | (bytes[cursor.element++] & 0xffL);
        }
        boolean verified = (flags & 1) != 0;
        // A timestamp with its top bit set is negative and rejected. As in the encoder, a verified
        // record must carry both keys.
        if (verifiedAtMs < 0 || (verified && (noiseStatic == null || signingPublic == null))) {
            return null;
        }
        return new ContactSyncRecord(peerId, noiseStatic, signingPublic, alias, verified, verifiedAtMs, personRoot, profileName, deviceName);
    }

    /**
     * Reads a length byte and that many bytes as UTF-8. It returns null at the end of input or
     * when the length is outside 1 to 64. Malformed UTF-8 is replaced, as String's constructor
     * does, rather than rejected.
     */
    private static String readLabel(Ref.IntRef cursor, byte[] bytes) {
        if (cursor.element >= bytes.length) {
            return null;
        }
        int length = bytes[cursor.element++] & 0xff;
        byte[] text = length >= 1 && length <= 64 ? VaultCodec.takeBytes(cursor, bytes, length) : null;
        return text != null ? new String(text, Charsets.UTF_8) : null;
    }

    public static byte[] sha256(byte[] input) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(input);
            return digest;
        } catch (Throwable e) {
            // A checked NoSuchAlgorithmException passes through unchanged instead of being
            // wrapped.
            throw rethrow(e);
        }
    }

    /**
     * Produces two lowercase digits per byte, matching the lowercase peer keys used by
     * mergeContacts. For example, the bytes 0x0a and 0xff give "0aff", and an empty array gives
     * "".
     */
    public static String toHex(byte[] value) {
        StringBuilder hex = new StringBuilder(value.length * 2);
        for (byte b : value) hex.append(String.format("%02x", b & 0xff));
        return hex.toString();
    }

    /**
     * Takes the first 16 bytes of SHA-256 over a fixed label followed by the account id's UTF-8
     * bytes. The result is deterministic for a given account id.
     */
    public static byte[] deriveVaultKey(String accountId) {
        byte[] bytes = "renbero-account-vault-v1".getBytes(Charsets.UTF_8);
        byte[] accountBytes = accountId.getBytes(Charsets.UTF_8);
        byte[] vaultId = Arrays.copyOf(sha256(ByteArrays.concat(bytes, accountBytes)), 16);
        return vaultId;
    }

    /**
     * Throws any Throwable unchanged without wrapping. The erased generic cast avoids a throws
     * clause, and the return type lets callers write `throw rethrow(e)`.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
