/*
 * Static helpers for the account and attachment sync layer: strict readers for required JSON
 * fields, login-step builders that validate email and account id, base64 and SHA-256 wrappers,
 * domain-separated id derivations, and the attachment upload pipeline. The attachment methods line
 * up by type. planAttachmentUpload hashes the ciphertext into a plan, buildAttachmentManifest
 * joins that plan with a candidate into a manifest, and buildSyncEvent encrypts, signs and queues
 * that manifest while returning an advanced engine state. Validation failures throw.
 * normalizeEmail and readOptionalText return null instead, and isPrefixedHexKey returns false.
 */
package app.renbero.sync;

import android.util.Base64;

import app.account.crypto.AccountContextInfo;
import app.account.crypto.AccountCrypto;
import app.renbero.collections.ByteArrays;
import app.renbero.regex.StringUtils;
import app.vault.wire.AttachmentManifest;
import app.vault.wire.VaultCodec;
import app.vault.wire.VaultSyncEvent;
import app.renbero.shared.sync.VaultSyncScope;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AccountUtils {
  /**
   * Returns the named array or throws IllegalStateException naming the key. An absent key and a
   * key holding a non-array value both count as missing, since optJSONArray yields null for
   * either.
   */
  public static final JSONArray requireAccountArray(JSONObject json, String name) {
    JSONArray value = json.optJSONArray(name);
    if (value == null) {
      throw new IllegalStateException("missing account array: ".concat(name).toString());
    }
    return value;
  }

  public static final long requireAccountLong(JSONObject json, String name) {
    try {
      // An absent key and an explicit JSON null are both rejected before getLong. getLong can
      // still fail with a checked JSONException on a non-numeric value; the catch rethrows that
      // unwrapped, just as it rethrows the IllegalStateException thrown here.
      if (!json.has(name) || json.isNull(name)) {
        throw new IllegalStateException("missing account number: ".concat(name).toString());
      }
      return json.getLong(name);
    } catch (Throwable cause) {
      throw rethrowUnchecked(cause);
    }
  }

  /**
   * Same contract as requireAccountArray, applied to objects: an absent key or a non-object value
   * throws.
   */
  public static final JSONObject requireAccountObject(JSONObject json, String name) {
    JSONObject value = json.optJSONObject(name);
    if (value == null) {
      throw new IllegalStateException("missing account object: ".concat(name).toString());
    }
    return value;
  }

  public static final String requireAccountString(JSONObject json, String name) {
    // optString yields an empty string for an absent key, so absent, empty and whitespace-only
    // values all become null here and are rejected below.
    String value = json.optString(name);
    if (StringUtils.isBlank(value)) {
      value = null;
    }
    if (value == null) {
      throw new IllegalStateException("missing account field: ".concat(name).toString());
    }
    return value;
  }

  public static EnterCode createCodeRequestStep(LoginStep step, String emailInput, String codeRequestId) {
    Intrinsics.checkNotNullParameter(step, "step");
    // Only the empty state or an earlier code step may move to code entry, so a code can be
    // requested again from EnterCode.
    if (!(step instanceof EmptyState) && !(step instanceof EnterCode)) {
      throw new IllegalArgumentException("unexpected login step");
    }
    // The stored email is the trimmed form returned by normalizeEmail, not the raw input.
    String email = normalizeEmail(emailInput);
    if (email == null) {
      throw new IllegalArgumentException("invalid login email");
    }
    if (StringUtils.isBlank(codeRequestId)) {
      throw new IllegalArgumentException("missing code request id");
    }
    return new EnterCode(codeRequestId, email);
  }

  public static EnterPasswordStep createEnterPasswordStep(EnterCode step, String accountId, boolean accountExists, boolean resetPending) {
    Intrinsics.checkNotNullParameter(step, "step");
    // The account id must be exactly 22 characters, each from A-Z, a-z, 0-9, '-' or '_'. The
    // bounds '[', '{' and ':' are the characters right after 'Z', 'z' and '9', so the comparisons
    // are exclusive ends of those ranges.
    if (accountId.length() != 22) {
      throw new IllegalArgumentException("invalid account id");
    }
    for (int index = 0; index < accountId.length(); index++) {
      char character = accountId.charAt(index);
      boolean allowed = 'A' <= character && character < '[' || 'a' <= character && character < '{' || '0' <= character && character < ':' || character == '-' || character == '_';
      if (!allowed) {
        throw new IllegalArgumentException("invalid account id");
      }
    }
    // create is the inverse of accountExists, so an unknown account goes to password creation. The
    // email is carried over from the code step, not taken from new input.
    return new EnterPasswordStep(step.email, accountId, !accountExists, resetPending);
  }

  public static String formatDecimal(double value) {
    // Rounds to one decimal place and drops a zero tenth. 2.34 gives 23 tenths and "2.3"; 4.96
    // gives 50 tenths and "5". formatUsageSummary, the caller here, clamps negatives before
    // calling.
    long tenths = Math.round(value * (double) 10);
    long units = tenths / (long) 10;
    long fraction = tenths % (long) 10;
    if (fraction == (long) 0) {
      return String.valueOf(units);
    }
    return units + "." + fraction;
  }

  public static byte[] decodeBase64(String value) {
    Intrinsics.checkNotNullParameter(value, "value");
    // Uses the same flag value 11 as encodeBase64, so text produced there decodes here. The
    // platform decoder throws IllegalArgumentException on malformed input.
    byte[] bytes = Base64.decode(value, 11);
    Intrinsics.checkNotNullExpressionValue(bytes, "decode(...)");
    return bytes;
  }

  public static String normalizeEmail(String raw) {
    Intrinsics.checkNotNullParameter(raw, "raw");
    String value = StringUtils.trim(raw).toString();
    // After trimming, the length must be 6 to 254, and every character must be printable ASCII
    // other than space (codes 33 to 126). Any control character, space, DEL or non-ASCII character
    // rejects the address.
    if (6 > value.length() || value.length() >= 255) {
      return null;
    }
    for (int index = 0; index < value.length(); index++) {
      char character = value.charAt(index);
      if (' ' >= character || character >= '\u007f') {
        return null;
      }
    }
    int atIndex = StringUtils.indexOf(value, '@', 0, 6);
    // Exactly one '@' is allowed, and it may be neither the first nor the last character.
    if (atIndex <= 0 || atIndex != StringUtils.lastIndexOf(value, '@', 0, 6) || atIndex == StringUtils.lastIndex(value)) {
      return null;
    }
    String domain = value.substring(atIndex + 1);
    Intrinsics.checkNotNullExpressionValue(domain, "substring(...)");
    int dotIndex = StringUtils.lastIndexOf(domain, '.', 0, 6);
    if (dotIndex <= 0 || dotIndex == StringUtils.lastIndex(domain)) {
      return null;
    }
    // The address is returned trimmed but otherwise unchanged; case is not folded.
    return value;
  }

  public static String encodeBase64(byte[] value) {
    Intrinsics.checkNotNullParameter(value, "value");
    String encoded = Base64.encodeToString(value, 11);
    Intrinsics.checkNotNullExpressionValue(encoded, "encodeToString(...)");
    return encoded;
  }

  /**
   * The object id is the first 16 bytes of SHA-256(tag, 0x00, UTF-8 of chunkDigest).
   * buildSyncEvent passes the base64url blob id here, so a given blob id always maps to the same
   * object id.
   */
  public static byte[] deriveAttachmentObjectId(String chunkDigest) {
    byte[] tag = "renbero-attachment-object-v1".getBytes(Charsets.UTF_8);
    Intrinsics.checkNotNullExpressionValue(tag, "getBytes(...)");
    byte[] prefix = ByteArrays.concat(tag, ZERO_BYTES);
    byte[] idBytes = chunkDigest.getBytes(Charsets.UTF_8);
    Intrinsics.checkNotNullExpressionValue(idBytes, "getBytes(...)");
    byte[] hash = sha256(ByteArrays.concat(prefix, idBytes));
    byte[] truncated = Arrays.copyOf(hash, 16);
    Intrinsics.checkNotNullExpressionValue(truncated, "copyOf(...)");
    return truncated;
  }

  public static void requireLength(String label, int expected, byte[] value) {
    // A null array fails the same way as a wrong length, so a decoder that returns null on bad
    // input is covered by this one check.
    if (value == null || value.length != expected) {
      throw new IllegalArgumentException("invalid ".concat(label));
    }
  }

  public static byte[] sha256(byte[] value) {
    try {
      // getInstance declares NoSuchAlgorithmException. The catch rethrows it unchecked, so callers
      // need no throws clause.
      MessageDigest digest = MessageDigest.getInstance("SHA-256");
      byte[] bytes = digest.digest(value);
      Intrinsics.checkNotNullExpressionValue(bytes, "digest(...)");
      return bytes;
    } catch (Throwable cause) {
      throw rethrowUnchecked(cause);
    }
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable cause) throws T {
    // T is erased, so the cast does nothing at run time and the original throwable propagates. The
    // RuntimeException return type only lets callers write "throw rethrowUnchecked(...)".
    throw (T) cause;
  }

  public static String formatUsageSummary(long usedBytes, int fileCount, long quotaBytes) {
    // Negative byte counts are clamped to zero; fileCount is used as given. Used bytes are shown
    // in MiB and the quota in GiB: 1572864 used and 1073741824 quota give "1.5 МБ из 1 ГБ".
    long safeUsedBytes = usedBytes < (long) 0 ? 0 : usedBytes;
    long safeQuotaBytes = quotaBytes < (long) 0 ? 0 : quotaBytes;
    double usedMiB = safeUsedBytes / 1048576.0;
    double quotaGiB = safeQuotaBytes / 1.073741824E9;
    String usedText = formatDecimal(usedMiB);
    String quotaText = formatDecimal(quotaGiB);
    return "" + "Файлы: " + fileCount + ", " + usedText + " МБ" + " из " + quotaText + " ГБ";
  }

  /**
   * A single zero byte used as the separator between the domain tag and the inputs in both id
   * derivations below.
   */
  public static final byte[] ZERO_BYTES = new byte[]{(byte) 0};

  public static boolean isPrefixedHexKey(String prefixed) {
    String key = StringUtils.substringAfter(prefixed, ':', "");
    // Accepts only "m:" or "a:" followed by a non-empty remainder that decodes as base64url.
    // Anything else, including a bare "m:", returns false.
    if (prefixed.length() > 2 && prefixed.charAt(1) == ':' && (prefixed.charAt(0) == 'm' || prefixed.charAt(0) == 'a') && key.length() > 0) {
      return VaultSyncCodec.decodeBase64Url(key) != null;
    }
    return false;
  }

  public static String deriveAccountBlobId(String accountId, String fileIdHex) {
    Intrinsics.checkNotNullParameter(accountId, "accountId");
    Intrinsics.checkNotNullParameter(fileIdHex, "fileIdHex");
    // The file id arrives as hex and must decode to exactly 16 bytes. Non-hex text and a wrong
    // length fail with the same "invalid file id" message.
    byte[] fileId = VaultSyncCodec.hexDecode(fileIdHex);
    if (fileId == null) {
      throw new IllegalArgumentException("invalid file id");
    }
    requireLength("file id", 16, fileId);
    byte[] bytes = "renbero-account-blob-v1".getBytes(Charsets.UTF_8);
    Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
    byte[] input = ByteArrays.concat(bytes, ZERO_BYTES);
    byte[] bytes2 = accountId.getBytes(Charsets.UTF_8);
    Intrinsics.checkNotNullExpressionValue(bytes2, "getBytes(...)");
    // The hash input is the tag, 0x00, the UTF-8 account id, 0x00 and the file id bytes. The first
    // 16 bytes of the digest are returned as base64url, so one account and file always yield the
    // same blob id.
    byte[] bytes3 = sha256(ByteArrays.concat(ByteArrays.concat(ByteArrays.concat(input, bytes2), ZERO_BYTES), fileId));
    byte[] truncated = Arrays.copyOf(bytes3, 16);
    Intrinsics.checkNotNullExpressionValue(truncated, "copyOf(...)");
    return VaultSyncCodec.encodeBase64Url(truncated);
  }

  public static BuiltEvent2 buildSyncEvent(String accountId, byte[] manifestScopeKey, byte[] deviceSigningPublicKey, AttachmentSyncEngineState state, AttachmentManifest manifest, byte[] eventId, long hybridTime, kotlin.jvm.functions.Function1<byte[], byte[]> identitySigner) {
    Intrinsics.checkNotNullParameter(accountId, "accountId");
    Intrinsics.checkNotNullParameter(manifestScopeKey, "manifestScopeKey");
    Intrinsics.checkNotNullParameter(deviceSigningPublicKey, "deviceSigningPublicKey");
    Intrinsics.checkNotNullParameter(state, "state");
    Intrinsics.checkNotNullParameter(eventId, "eventId");
    // Preconditions are a 32-byte device key, a 16-byte event id, a non-negative clock reading,
    // and a manifest from the same epoch as the state.
    requireLength("device signing key", 32, deviceSigningPublicKey);
    requireLength("event id", 16, eventId);
    if (hybridTime < 0L) {
      throw new IllegalArgumentException("invalid clock reading");
    }
    if (manifest.epoch != state.epoch) {
      throw new IllegalArgumentException("manifest belongs to another storage key");
    }
    byte[] payload = VaultCodec.encodeManifest(manifest);
    // The encoded manifest is capped at 4096 bytes. It travels inside the encrypted event and also
    // as plain base64url on the pending event.
    if (payload.length > 4096) {
      throw new IllegalArgumentException("attachment manifest is too large");
    }
    String version = VaultSyncCodec.encodeBase64Url(manifest.blobId);
    // Event times never go backwards for this author. With lastHybridTime 100, a reading of 90
    // becomes 101, and a reading of 150 stays 150. The event and the new state use this value; the
    // signed info and the pending record carry the raw reading.
    long stableHybridTime = Math.max(hybridTime, state.lastHybridTime + 1L);
    byte[] vaultKey = VaultSyncCodec.deriveVaultKey(accountId);
    byte[] objectId = deriveAttachmentObjectId(version);
    List emptyLists = java.util.Collections.emptyList();
    // The event carries the current nextAuthorSequence and an empty list. Its object id ties it to
    // the manifest's blob through the version string.
    VaultSyncEvent vaultEvent = new VaultSyncEvent(vaultKey, VaultSyncScope.HISTORY, state.epoch, eventId, deviceSigningPublicKey, state.nextAuthorSequence, stableHybridTime, 3, objectId, emptyLists, payload);
    byte[] eventBytes = VaultCodec.encodeEvent(vaultEvent);
    String itemId = VaultSyncCodec.encodeBase64Url(eventId);
    // The encryption is bound to the account id, the value 3, the epoch and the item id, which is
    // the base64url event id.
    byte[] encrypted = AccountCrypto.encryptEvent(manifestScopeKey, eventBytes, accountId, 3, state.epoch, itemId);
    // itemIdHash is the base64url SHA-256 of the ciphertext, and it goes into signInfo, so the
    // signature also covers the exact encrypted bytes.
    String itemIdHash = VaultSyncCodec.encodeBase64Url(sha256(encrypted));
    byte[] signInfo = AccountContextInfo.buildSyncEventInfo(3, state.epoch, state.nextAuthorSequence, hybridTime, accountId, VaultSyncCodec.encodeBase64Url(deviceSigningPublicKey), itemId, itemIdHash);
    // identitySigner is called exactly once, with signInfo, and its result is stored
    // base64url-encoded as the signature.
    AttachmentSyncPendingEvent event = new AttachmentSyncPendingEvent(itemId, state.epoch, state.nextAuthorSequence, itemIdHash, VaultSyncCodec.encodeBase64Url(encrypted), VaultSyncCodec.encodeBase64Url((byte[]) identitySigner.invoke(signInfo)), hybridTime, version, VaultSyncCodec.encodeBase64Url(payload));
    // Mask 89 sets bits 1, 8, 16 and 64. So copy keeps uploads, published and remote from state
    // and takes the passed values: sequence plus one, the stabilized time, and pending with this
    // event appended. state itself is not changed, so building another event from it would reuse
    // the same sequence.
    BuiltEvent2 builtEvent = new BuiltEvent2(event, AttachmentSyncEngineState.copy(state, state.nextAuthorSequence + 1L, stableHybridTime, null, null, kotlin.collections.CollectionsKt.plus((java.util.Collection) state.pending, event), null, 89));
    return builtEvent;
  }

  public static final String readOptionalText(int index, List list, boolean missing) {
    // Returns null when missing is set, when the entry is "-", or when it does not decode as
    // base64url. Otherwise it returns the decoded UTF-8 text passed through normalizeField.
    if (!missing && !Intrinsics.areEqual(list.get(index), "-")) {
      Object value = list.get(index);
      Intrinsics.checkNotNullExpressionValue(value, "get(...)");
      byte[] bytes = VaultSyncCodec.decodeBase64Url((String) value);
      if (bytes != null) {
        return VaultSyncCodec.normalizeField(new String(bytes, Charsets.UTF_8));
      }
    }
    return null;
  }

  public static AttachmentUploadPlan planAttachmentUpload(AttachmentCiphertextWindow window, String blobId, long epoch, int maxAcceptedBytes, int maxChunkSize) throws NoSuchAlgorithmException {
    // The entry of chunkOffsets at index chunkCount is taken as the total ciphertext length, which
    // must be at least 1.
    long expectedBytes = window.chunkOffsets[window.chunkCount];
    if (expectedBytes < 1L) {
      throw new IllegalArgumentException("attachment ciphertext is empty");
    }
    // maxChunkSize must be 1 to 262144, and maxAcceptedBytes must be 1 to maxChunkSize.
    if (1 > maxChunkSize || maxChunkSize >= 262145) {
      throw new IllegalArgumentException("invalid server chunk bound");
    }
    if (1 > maxAcceptedBytes || maxAcceptedBytes > maxChunkSize) {
      throw new IllegalArgumentException("attachment chunk exceeds the server bound");
    }
    long byteSize = maxAcceptedBytes;
    // Ceiling division: 600000 bytes at 262144 per chunk gives (600000 + 262143) / 262144 = 3
    // chunks. The range check keeps the later int casts exact.
    long chunkCount = (expectedBytes + byteSize - 1L) / byteSize;
    if (1L > chunkCount || chunkCount >= 2147483648L) {
      throw new IllegalArgumentException("attachment has too many chunks");
    }
    MessageDigest digest = MessageDigest.getInstance("SHA-256");
    long offset = 0;
    for (int index = 0; index < (int) chunkCount; index++) {
      // Each read must return 1 to maxAcceptedBytes bytes. The offset advances by the actual
      // length, so short reads are only caught by the total check after the loop.
      byte[] chunk = window.readCiphertext(maxAcceptedBytes, offset);
      if (chunk.length == 0 || chunk.length > maxAcceptedBytes) {
        throw new IllegalArgumentException("invalid ciphertext window");
      }
      digest.update(chunk);
      offset += chunk.length;
    }
    // If the reads do not add up to exactly expectedBytes, the ciphertext is treated as changed
    // and no plan is made.
    if (offset != expectedBytes) {
      throw new IllegalArgumentException("attachment changed while planning");
    }
    // cipherHash is the SHA-256 of the whole ciphertext in read order, base64url-encoded.
    String cipherHash = VaultSyncCodec.encodeBase64Url(digest.digest());
    return new AttachmentUploadPlan(blobId, epoch, expectedBytes, (int) chunkCount, maxAcceptedBytes, cipherHash);
  }

  public static AttachmentManifest buildAttachmentManifest(AttachmentUploadPlan plan, AttachmentSyncCandidate candidate, byte[] wrappedKey) {
    Intrinsics.checkNotNullParameter(plan, "plan");
    Intrinsics.checkNotNullParameter(candidate, "candidate");
    // Each decoded field is length-checked, and requireLength also rejects a failed decode that
    // returns null. Blob id and file id must be 16 bytes and both hashes 32 bytes. wrappedKey is
    // passed through as given.
    byte[] blobId = VaultSyncCodec.decodeBase64Url(plan.blobId);
    requireLength("blob id", 16, blobId);
    byte[] fileId = VaultSyncCodec.hexDecode(candidate.fileIdHex);
    requireLength("file id", 16, fileId);
    byte[] cipherHash = VaultSyncCodec.decodeBase64Url(plan.cipherHash);
    requireLength("cipher hash", 32, cipherHash);
    byte[] plainHash = VaultSyncCodec.decodeBase64Url(candidate.plaintextHash);
    requireLength("plaintext hash", 32, plainHash);
    // Ciphertext-side values come from the plan: epoch, total bytes and chunk count. Plaintext
    // size, chunk layout, name and mime come from the candidate.
    return new AttachmentManifest(blobId, fileId, plan.epoch, plan.expectedBytes, candidate.plaintextBytes, plan.chunkCount, candidate.chunkSize, candidate.chunkCount, cipherHash, plainHash, wrappedKey, candidate.name, candidate.mime);
  }
}
