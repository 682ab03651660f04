package app.renbero.sync;

// The rest of AccountUtils (see AccountUtils.java): the attachment and vault-event builders, kept
// out of the build because they need the vault codecs (app.vault.wire.VaultCodec,
// VaultSyncCodec) that are parked until the chat action codec they read is in the build. Join
// these members back into AccountUtils when those compile.
public abstract class AccountUtils {
  /**
   * Blob id is the first 16 bytes of SHA-256 over tag, 0, accountId, 0, fileId, in base64url. The
   * zero bytes keep the fields apart, so changing any part changes every id. The file id must
   * decode from hex to exactly 16 bytes.
   */
  public static String deriveAccountBlobId(String accountId, String fileIdHex) {
    Intrinsics.checkNotNullParameter(accountId, "accountId");
    Intrinsics.checkNotNullParameter(fileIdHex, "fileIdHex");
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
    byte[] bytes3 = sha256(ByteArrays.concat(ByteArrays.concat(ByteArrays.concat(input, bytes2), ZERO_BYTES), fileId));
    byte[] truncated = Arrays.copyOf(bytes3, 16);
    Intrinsics.checkNotNullExpressionValue(truncated, "copyOf(...)");
    return VaultSyncCodec.encodeBase64Url(truncated);
  }

  /**
   * Builds a signed, encrypted manifest event and returns it along with the next state. The input
   * state is not changed, so the caller must keep the returned state or the author sequence will
   * be reused.
   */
  public static BuiltEvent2 buildSyncEvent(String accountId, byte[] manifestScopeKey, byte[] deviceSigningPublicKey, AttachmentSyncEngineState state, AttachmentManifest manifest, byte[] eventId, long hybridTime, IdentitySigner identitySigner) {
    Intrinsics.checkNotNullParameter(accountId, "accountId");
    Intrinsics.checkNotNullParameter(manifestScopeKey, "manifestScopeKey");
    Intrinsics.checkNotNullParameter(deviceSigningPublicKey, "deviceSigningPublicKey");
    Intrinsics.checkNotNullParameter(state, "state");
    Intrinsics.checkNotNullParameter(eventId, "eventId");
    requireLength("device signing key", 32, deviceSigningPublicKey);
    requireLength("event id", 16, eventId);
    if (hybridTime < 0L) {
      throw new IllegalArgumentException("invalid clock reading");
    }
    // A manifest from another epoch would be encrypted under the wrong scope key.
    if (manifest.epoch != state.epoch) {
      throw new IllegalArgumentException("manifest belongs to another storage key");
    }
    byte[] payload = VaultCodec.encodeManifest(manifest);
    if (payload.length > 4096) {
      throw new IllegalArgumentException("attachment manifest is too large");
    }
    String version = VaultSyncCodec.encodeBase64Url(manifest.blobId);
    // Keeps the event time strictly increasing even when the clock goes back. For example, last
    // 100 and now 90 gives 101.
    long stableHybridTime = Math.max(hybridTime, state.lastHybridTime + 1L);
    byte[] vaultKey = VaultSyncCodec.deriveVaultKey(accountId);
    byte[] objectId = deriveAttachmentObjectId(version);
    EmptyLists emptyLists = EmptyLists.INSTANCE;
    VaultSyncEvent vaultEvent = new VaultSyncEvent(vaultKey, VaultSyncScope.HISTORY, state.epoch, eventId, deviceSigningPublicKey, state.nextAuthorSequence, stableHybridTime, 3, objectId, emptyLists, payload);
    byte[] eventBytes = VaultCodec.encodeEvent(vaultEvent);
    String itemId = VaultSyncCodec.encodeBase64Url(eventId);
    byte[] encrypted = AccountCrypto.encryptEvent(manifestScopeKey, eventBytes, accountId, 3, state.epoch, itemId);
    String itemIdHash = VaultSyncCodec.encodeBase64Url(sha256(encrypted));
    // The signature covers the raw hybridTime, not stableHybridTime, and the pending event carries
    // the raw value too.
    byte[] signInfo = AccountContextInfo.buildSyncEventInfo(3, state.epoch, state.nextAuthorSequence, hybridTime, accountId, VaultSyncCodec.encodeBase64Url(deviceSigningPublicKey), itemId, itemIdHash);
    AttachmentSyncPendingEvent event = new AttachmentSyncPendingEvent(itemId, state.epoch, state.nextAuthorSequence, itemIdHash, VaultSyncCodec.encodeBase64Url(encrypted), VaultSyncCodec.encodeBase64Url((byte[]) identitySigner.sign(signInfo)), hybridTime, version, VaultSyncCodec.encodeBase64Url(payload));
    // Mask 89 keeps uploads, published and remote from the source and replaces the author
    // sequence, time and pending list.
    BuiltEvent2 builtEvent = new BuiltEvent2(event, AttachmentSyncEngineState.copy(state, state.nextAuthorSequence + 1L, stableHybridTime, null, null, ListUtils.plus(state.pending, event), null, 89));
    return builtEvent;
  }

  /**
   * A "-" entry or a true missing flag means absent. Undecodable text also yields null instead of
   * throwing.
   */
  public static final String readOptionalText(int index, List list, boolean missing) {
    if (!missing && !Intrinsics.areEqual(list.get(index), "-")) {
      Object value = list.get(index);
      Intrinsics.checkNotNullExpressionValue(value, "get(...)");
      byte[] bytes = VaultSyncCodec.decodeBase64Url((String) value);
      if (bytes != null) {
        return VaultSyncCodec.normalizeText(new String(bytes, Charsets.UTF_8));
      }
    }
    return null;
  }

  public static AttachmentUploadPlan planAttachmentUpload(AttachmentCiphertextWindow window, String blobId, long epoch, int maxAcceptedBytes, int maxChunkSize) throws NoSuchAlgorithmException {
    // chunkOffsets[chunkCount] holds the total ciphertext length.
    long expectedBytes = window.chunkOffsets[window.chunkCount];
    if (expectedBytes < 1L) {
      throw new IllegalArgumentException("attachment ciphertext is empty");
    }
    // The server chunk bound must be from 1 to 262144. maxAcceptedBytes may not exceed it.
    if (1 > maxChunkSize || maxChunkSize >= 262145) {
      throw new IllegalArgumentException("invalid server chunk bound");
    }
    if (1 > maxAcceptedBytes || maxAcceptedBytes > maxChunkSize) {
      throw new IllegalArgumentException("attachment chunk exceeds the server bound");
    }
    long byteSize = maxAcceptedBytes;
    // Rounds up. For example, 10 bytes in 4-byte chunks gives 3 chunks.
    long chunkCount = (expectedBytes + byteSize - 1L) / byteSize;
    if (1L > chunkCount || chunkCount >= 2147483648L) {
      throw new IllegalArgumentException("attachment has too many chunks");
    }
    MessageDigest digest = MessageDigest.getInstance("SHA-256");
    long offset = 0;
    for (int index = 0; index < (int) chunkCount; index++) {
      // Re-reads the ciphertext and hashes it. A short or long total means the file changed, and
      // the plan is rejected.
      byte[] chunk = window.readCiphertext(maxAcceptedBytes, offset);
      if (chunk.length == 0 || chunk.length > maxAcceptedBytes) {
        throw new IllegalArgumentException("invalid ciphertext window");
      }
      digest.update(chunk);
      offset += chunk.length;
    }
    if (offset != expectedBytes) {
      throw new IllegalArgumentException("attachment changed while planning");
    }
    String cipherHash = VaultSyncCodec.encodeBase64Url(digest.digest());
    return new AttachmentUploadPlan(blobId, epoch, expectedBytes, (int) chunkCount, maxAcceptedBytes, cipherHash);
  }

  public static AttachmentManifest buildAttachmentManifest(AttachmentUploadPlan plan, AttachmentSyncCandidate candidate, byte[] wrappedKey) {
    Intrinsics.checkNotNullParameter(plan, "plan");
    Intrinsics.checkNotNullParameter(candidate, "candidate");
    byte[] blobId = VaultSyncCodec.decodeBase64Url(plan.blobId);
    requireLength("blob id", 16, blobId);
    byte[] fileId = VaultSyncCodec.hexDecode(candidate.fileIdHex);
    requireLength("file id", 16, fileId);
    byte[] cipherHash = VaultSyncCodec.decodeBase64Url(plan.cipherHash);
    requireLength("cipher hash", 32, cipherHash);
    byte[] plainHash = VaultSyncCodec.decodeBase64Url(candidate.plaintextHash);
    requireLength("plaintext hash", 32, plainHash);
    return new AttachmentManifest(blobId, fileId, plan.epoch, plan.expectedBytes, candidate.plaintextBytes, plan.chunkCount, candidate.chunkSize, candidate.chunkCount, cipherHash, plainHash, wrappedKey, candidate.name, candidate.mime);
  }

}
