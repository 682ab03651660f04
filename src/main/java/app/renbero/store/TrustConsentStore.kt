/*
 * Keeps one trust request record per request id, moving it from REQUEST through ACCEPT, proof ACK
 * and GRANT to ACTIVE, or ending it as DECLINED or REVOKED. Each mutator checks the incoming
 * control with validControl, finds the record by its hex request id, and applies a check for the
 * record's current state. It then hands a new map to commit, which writes the whole encoded map to
 * the blob store before swapping it in. At construction, load rebuilds the records from that same
 * text format and verifies each one again. A failed read, write or parse clears healthy; after
 * that, every mutator and hasActiveGrant return false and snapshot returns an empty list until
 * clear succeeds.
 */
package app.renbero.store

import app.renbero.crypto.Ed25519Keys
import app.renbero.crypto.noise.NoiseCrypto
import app.renbero.protocol.toHex
import app.renbero.shared.trust.TrustCapability
import app.renbero.shared.trust.TrustControlCodec
import app.renbero.shared.trust.TrustControlKind
import app.renbero.shared.trust.TrustControlMessage
import app.renbero.shared.trust.TrustTranscript
import java.security.MessageDigest
import java.util.Base64

/**
 * Durable store for directional trust request records.
 *
 * Every control signature is verified, each peer id must derive from its
 * embedded Noise static key, and follow-up controls are compared with the
 * immutable fields from the original REQUEST. Proof ACK and GRANT must match
 * the ACCEPT proof method and transcript hash.
 */
class TrustConsentStore(
    private val localPeerId: ByteArray,
    private val storage: MutableBlobStore,
    private val maxRecords: Int = MAX_RECORDS,
) {
    /**
     * Runs before the fields below are set, so a local id that is not 8 bytes or a cap that is not
     * positive makes the constructor throw IllegalArgumentException.
     */
    init {
        require(localPeerId.size == 8)
        require(maxRecords > 0)
    }

    /**
     * Keyed by the hex form of the request id; mutators replace the whole map through commit, so a
     * failed write leaves the previous map in place.
     */
    private var records = LinkedHashMap<String, TrustRequestRecord>()
    /**
     * Set to false by any storage or parse failure and set back to true only by a successful
     * clear.
     */
    private var healthy = true

    /**
     * Must follow the two fields above, because initializers run in declaration order and load
     * reads and assigns both of them.
     */
    init {
        load()
    }

    val isHealthy: Boolean
        @Synchronized get() = healthy

    /**
     * Returns copies marked EXPIRED for live records that are past expiry and leaves the stored
     * map unchanged; this is why load treats a persisted EXPIRED status as corrupt.
     */
    @Synchronized
    fun snapshot(nowMs: Long): List<TrustRequestRecord> {
        if (!healthy) return emptyList()
        return records.values.map {
            // A grant's expiry takes precedence over the request's, and the acceptance's expiry is
            // not used here; for example, a grant expiring at 5_000 with nowMs 5_000 yields
            // EXPIRED even if the request runs to 10_000.
            val expiry = (it.grant ?: it.request).expiresAtMs
            if (nowMs >= expiry &&
                it.status != TrustRequestStatus.DECLINED &&
                it.status != TrustRequestStatus.REVOKED
            ) {
                it.copy(status = TrustRequestStatus.EXPIRED)
            } else {
                it
            }
        }
    }

    @Synchronized
    fun get(requestId: ByteArray): TrustRequestRecord? = records[requestId.toHex()]

    /**
     * Stores a signed REQUEST as PENDING when the local peer is its requester or recipient, and
     * returns true only when the new map was written.
     */
    @Synchronized
    fun recordRequest(message: TrustControlMessage): Boolean {
        if (
            !healthy ||
            message.kind != TrustControlKind.REQUEST ||
            !validControl(message)
        ) {
            return false
        }
        val direction = directionFor(message) ?: return false
        val key = message.requestId.toHex()
        // Replaying the identical REQUEST returns true without writing; a different REQUEST under
        // an existing id, or one seen from the other direction, returns false.
        records[key]?.let { existing ->
            return existing.direction == direction &&
                TrustControlCodec.encode(existing.request)
                .contentEquals(TrustControlCodec.encode(message))
        }
        val opposite = message.peerOpposite(localPeerId) ?: return false
        // Refuses the request while another record for the same peer is still live at the new
        // request's creation time. PENDING records are live until the request expires,
        // ACCEPTED_PENDING_PROOF until the acceptance (or else the request) expires, and ACTIVE
        // until the grant expires, or indefinitely without a grant. Example: a grant expiring at
        // 9_000 blocks a request created at 8_999 but not one created at 9_000.
        records.values.any { existing ->
            val sameOpposite = existing.peerId(localPeerId)
                ?.contentEquals(opposite) == true
            if (!sameOpposite) return@any false
            when (existing.status) {
                TrustRequestStatus.PENDING ->
                    message.createdAtMs < existing.request.expiresAtMs

                TrustRequestStatus.ACCEPTED_PENDING_PROOF ->
                    message.createdAtMs <
                        (existing.acceptance?.expiresAtMs ?: existing.request.expiresAtMs)

                TrustRequestStatus.ACTIVE ->
                    message.createdAtMs <
                        (existing.grant?.expiresAtMs ?: Long.MAX_VALUE)

                else -> false
            }
        }.let { if (it) return false }
        // Works on a copy so the in-memory map changes only if commit succeeds.
        val next = LinkedHashMap(records)
        // A record counts as expired when the new request was created at or after the expiry of
        // its grant, else its acceptance, else its request; sortedBy is stable, so records with
        // equal creation times keep map order.
        if (next.size >= maxRecords) {
            // Evict the oldest terminal or already expired record to make room.
            val evictable = next.entries
                .sortedBy { it.value.request.createdAtMs }
                .firstOrNull { (_, record) ->
                    record.status == TrustRequestStatus.DECLINED ||
                        record.status == TrustRequestStatus.REVOKED ||
                        message.createdAtMs >=
                        (record.grant ?: record.acceptance)?.expiresAtMs
                        ?: record.request.expiresAtMs
                }
            // When the store is full and every record is still live, the new request is refused
            // and no live record is dropped.
            if (evictable == null) return false
            next.remove(evictable.key)
        }
        next[key] = TrustRequestRecord(direction, TrustRequestStatus.PENDING, message)
        return commit(next)
    }

    /**
     * Moves a PENDING or ACCEPTED_PENDING_PROOF record to ACCEPTED_PENDING_PROOF. The acceptance
     * must keep the request's parties and keys, ask for a subset of its capabilities, and fit
     * inside the request's lifetime.
     */
    @Synchronized
    fun recordAcceptance(message: TrustControlMessage): Boolean =
        update(message, TrustControlKind.ACCEPT) { record ->
            val existing = record.acceptance
            // An identical resend returns the record unchanged before any status check, so the
            // transform still succeeds after the record has moved on.
            if (existing != null && sameControl(existing, message)) {
                return@update record
            }
            // The lifetime of the acceptance is capped by MAX_ACCEPT_TTL_MS: created at 1_000 and
            // expiring at 301_000 passes, while expiring at 301_001 is refused.
            if (
                (record.status == TrustRequestStatus.PENDING ||
                    record.status == TrustRequestStatus.ACCEPTED_PENDING_PROOF) &&
                matchesRequest(record.request, message) &&
                message.capabilities.all { it in record.request.capabilities } &&
                message.createdAtMs >= record.request.createdAtMs &&
                message.expiresAtMs <= record.request.expiresAtMs &&
                message.expiresAtMs - message.createdAtMs <=
                MAX_ACCEPT_TTL_MS
            ) {
                // A later ACCEPT replaces the earlier one and drops any stored ACK, because that
                // ACK's transcript hash was computed over the old acceptance.
                record.copy(
                    status = TrustRequestStatus.ACCEPTED_PENDING_PROOF,
                    acceptance = message,
                    proofAck = null,
                )
            } else {
                null
            }
        }

    /**
     * Only a PENDING record can be declined; afterwards no mutator accepts a status change for it.
     */
    @Synchronized
    fun recordDecline(message: TrustControlMessage): Boolean =
        update(message, TrustControlKind.DECLINE) { record ->
            val existing = record.terminalControl
            if (existing != null && sameControl(existing, message)) {
                return@update record
            }
            if (
                record.status == TrustRequestStatus.PENDING &&
                matchesRequest(record.request, message)
            ) {
                record.copy(
                    status = TrustRequestStatus.DECLINED,
                    terminalControl = message,
                )
            } else {
                null
            }
        }

    /**
     * Stores the ACK without changing status; activateGrant later requires that it is present.
     */
    @Synchronized
    fun recordProofAck(message: TrustControlMessage): Boolean =
        update(message, TrustControlKind.ACK) { record ->
            val existing = record.proofAck
            if (existing != null && sameControl(existing, message)) {
                return@update record
            }
            val acceptance = record.acceptance ?: return@update null
            // The transcript hash covers the stored request and acceptance, so the ACK must commit
            // to the acceptance currently on the record and use its proof method.
            val digest = MessageDigest.getInstance("SHA-256")
                .digest(TrustTranscript.input(record.request, acceptance))
            if (
                record.status == TrustRequestStatus.ACCEPTED_PENDING_PROOF &&
                matchesRequest(record.request, message) &&
                message.proofMethod == acceptance.proofMethod &&
                message.transcriptSha256.contentEquals(digest)
            ) {
                record.copy(proofAck = message)
            } else {
                null
            }
        }

    /** Promotes an accepted record with an acknowledged proof to ACTIVE. */
    @Synchronized
    fun activateGrant(message: TrustControlMessage): Boolean =
        update(message, TrustControlKind.GRANT) { record ->
            val existing = record.grant
            if (existing != null && sameControl(existing, message)) {
                return@update record
            }
            val acceptance = record.acceptance ?: return@update null
            // Requires a stored acceptance and ACK, and the grant must repeat the acceptance's
            // capabilities exactly, its proof method and the same transcript hash.
            if (
                record.status == TrustRequestStatus.ACCEPTED_PENDING_PROOF &&
                record.proofAck != null
            ) {
                val digest = MessageDigest.getInstance("SHA-256")
                    .digest(TrustTranscript.input(record.request, acceptance))
                if (
                    matchesRequest(record.request, message) &&
                    message.capabilities == acceptance.capabilities &&
                    message.proofMethod == acceptance.proofMethod &&
                    message.transcriptSha256.contentEquals(digest)
                ) {
                    return@update record.copy(
                        status = TrustRequestStatus.ACTIVE,
                        grant = message,
                        terminalControl = null,
                    )
                }
            }
            null
        }

    /**
     * Only an ACTIVE record can be revoked; the grant stays stored next to the REVOKE, but
     * hasActiveGrant no longer counts it.
     */
    @Synchronized
    fun recordRevoke(message: TrustControlMessage): Boolean =
        update(message, TrustControlKind.REVOKE) { record ->
            val existing = record.terminalControl
            if (existing != null && sameControl(existing, message)) {
                return@update record
            }
            if (
                record.status == TrustRequestStatus.ACTIVE &&
                matchesRequest(record.request, message)
            ) {
                record.copy(
                    status = TrustRequestStatus.REVOKED,
                    terminalControl = message,
                )
            } else {
                null
            }
        }

    @Synchronized
    fun hasActiveGrant(
        peerId: ByteArray,
        capability: TrustCapability,
        nowMs: Long,
    ): Boolean =
        healthy && peerId.size == 8 && nowMs >= 0 && records.values.any { record ->
            val grant = record.grant
            // A record that snapshot would show as EXPIRED also fails here, through the nowMs
            // comparison with the grant's expiry.
            record.status == TrustRequestStatus.ACTIVE &&
                grant != null &&
                nowMs < grant.expiresAtMs &&
                capability in grant.capabilities &&
                record.peerId(localPeerId)?.contentEquals(peerId) == true
        }

    /**
     * Resets both storage and memory and is the only route back to healthy; if the write throws,
     * memory is left as it was and the store stays unhealthy.
     */
    @Synchronized
    fun clear(): Boolean = try {
        storage.write("")
        records.clear()
        healthy = true
        true
    } catch (_: Exception) {
        healthy = false
        false
    }

    /**
     * Shared path for follow-up controls: a null from transform means rejected, and any returned
     * record, even an unchanged one, is written through commit.
     */
    private fun update(
        message: TrustControlMessage,
        expectedKind: TrustControlKind,
        transform: (TrustRequestRecord) -> TrustRequestRecord?,
    ): Boolean {
        if (!healthy || message.kind != expectedKind || !validControl(message)) {
            return false
        }
        val key = message.requestId.toHex()
        val existing = records[key] ?: return false
        val replacement = transform(existing) ?: return false
        // Builds a new map, so records stays untouched if the write fails.
        return commit(records + (key to replacement))
    }

    /**
     * Returns null when the local peer is neither party, so such a request can never be stored and
     * makes load fail.
     */
    private fun directionFor(request: TrustControlMessage): TrustRequestDirection? =
        when {
            request.requesterPeerId.contentEquals(localPeerId) ->
                TrustRequestDirection.OUTGOING
            request.recipientPeerId.contentEquals(localPeerId) ->
                TrustRequestDirection.INCOMING
            else -> null
        }

    /**
     * Compares only the request id and both parties' ids and keys; each caller checks kind,
     * timestamps, capabilities and proof fields itself.
     */
    private fun matchesRequest(
        request: TrustControlMessage,
        control: TrustControlMessage,
    ): Boolean =
        request.requestId.contentEquals(control.requestId) &&
            request.requesterPeerId.contentEquals(control.requesterPeerId) &&
            request.requesterNoisePublicKey.contentEquals(
                control.requesterNoisePublicKey,
            ) &&
            request.requesterSigningPublicKey.contentEquals(
                control.requesterSigningPublicKey,
            ) &&
            request.recipientPeerId.contentEquals(control.recipientPeerId) &&
            request.recipientNoisePublicKey.contentEquals(
                control.recipientNoisePublicKey,
            ) &&
            request.recipientSigningPublicKey.contentEquals(
                control.recipientSigningPublicKey,
            )

    /**
     * Compares by canonical encoding; an encoding error counts as not equal instead of
     * propagating.
     */
    private fun sameControl(
        left: TrustControlMessage,
        right: TrustControlMessage,
    ): Boolean = runCatching {
        TrustControlCodec.encode(left).contentEquals(TrustControlCodec.encode(right))
    }.getOrDefault(false)

    /**
     * The signature is verified over the signing input of the message with its signature emptied,
     * using the key from actorSigningPublicKey, and both peer ids must be derived from the
     * embedded Noise static keys. The 64-byte length check comes first, so a signature of the
     * wrong length never reaches verification.
     */
    private fun validControl(message: TrustControlMessage): Boolean =
        message.signature.size == 64 &&
            NoiseCrypto.peerIdFromStatic(message.requesterNoisePublicKey)
            .contentEquals(message.requesterPeerId) &&
            NoiseCrypto.peerIdFromStatic(message.recipientNoisePublicKey)
            .contentEquals(message.recipientPeerId) &&
            Ed25519Keys.verify(
                publicKey = message.actorSigningPublicKey(),
                message = TrustControlCodec.signingInput(
                    message.copy(signature = ByteArray(0)),
                ),
                signature = message.signature,
            )

    /**
     * Writes before assigning, so memory and storage agree after a success; any write exception
     * marks the store unhealthy and leaves records as it was.
     */
    private fun commit(next: Map<String, TrustRequestRecord>): Boolean {
        if (!healthy) return false
        val sorted = LinkedHashMap(next)
        return try {
            storage.write(encode(sorted))
            records = sorted
            true
        } catch (_: Exception) {
            healthy = false
            false
        }
    }

    /**
     * Writes one header line, then one line per record in request-id order with seven fields
     * separated by '|', which never occurs in URL-safe Base64; absent controls are written as
     * NONE.
     */
    private fun encode(values: Map<String, TrustRequestRecord>): String = buildString {
        append(FORMAT).append('\n')
        values.toSortedMap().values.forEach { record ->
            append(record.direction.name).append('|')
                .append(record.status.name).append('|')
                .append(record.request.encoded()).append('|')
                .append(record.acceptance?.encoded() ?: NONE).append('|')
                .append(record.proofAck?.encoded() ?: NONE).append('|')
                .append(record.grant?.encoded() ?: NONE).append('|')
                .append(record.terminalControl?.encoded() ?: NONE)
                .append('\n')
        }
    }

    private fun TrustControlMessage.encoded(): String =
        Base64.getUrlEncoder().withoutPadding().encodeToString(TrustControlCodec.encode(this))

    /**
     * Returns null both for NONE and for text that fails to decode.
     */
    private fun String.decoded(): TrustControlMessage? {
        if (this == NONE) return null
        return try {
            TrustControlCodec.decode(Base64.getUrlDecoder().decode(this))
        } catch (_: Exception) {
            null
        }
    }

    /**
     * A read failure leaves the map empty and the store unhealthy, while blank content gives an
     * empty, healthy store.
     */
    private fun load() {
        val raw = try {
            storage.read()
        } catch (_: Exception) {
            healthy = false
            return
        }
        if (raw.isBlank()) return
        try {
            // Drops the empty piece left by the newline that encode writes after every line.
            val lines = raw.split('\n').dropLastWhile { it.isEmpty() }
            require(lines.firstOrNull() == FORMAT)
            val loaded = LinkedHashMap<String, TrustRequestRecord>()
            lines.drop(1).forEach { line ->
                val fields = line.split('|')
                require(fields.size == 7)
                val direction = TrustRequestDirection.valueOf(fields[0])
                val status = TrustRequestStatus.valueOf(fields[1])
                val request = fields[2].decoded() ?: throw IllegalArgumentException()
                require(request.kind == TrustControlKind.REQUEST)
                // Each stored request is checked again as if just received: its kind, its
                // direction against the stored direction, and its signature.
                require(directionFor(request) == direction)
                require(validControl(request))
                val acceptance = fields[3].decoded()
                val proofAck = fields[4].decoded()
                val grant = fields[5].decoded()
                val terminal = fields[6].decoded()
                require(acceptance == null || acceptance.kind == TrustControlKind.ACCEPT)
                require(proofAck == null || proofAck.kind == TrustControlKind.ACK)
                require(grant == null || grant.kind == TrustControlKind.GRANT)
                require(
                    terminal == null ||
                        terminal.kind == TrustControlKind.DECLINE ||
                        terminal.kind == TrustControlKind.REVOKE,
                )
                // Every follow-up control must belong to this request and carry a valid signature.
                listOfNotNull(acceptance, proofAck, grant, terminal).forEach {
                    require(matchesRequest(request, it))
                    require(validControl(it))
                }
                // Only snapshot produces EXPIRED and it is never written, so finding it means the
                // data is corrupt.
                require(status != TrustRequestStatus.EXPIRED)
                // Each status must carry exactly the controls the mutators attach on the way to
                // it; for ACCEPTED_PENDING_PROOF, the ACK may be present or absent.
                when (status) {
                    TrustRequestStatus.PENDING ->
                        require(
                            acceptance == null &&
                                proofAck == null &&
                                grant == null &&
                                terminal == null,
                        )

                    TrustRequestStatus.ACCEPTED_PENDING_PROOF ->
                        require(
                            acceptance != null &&
                                grant == null &&
                                terminal == null,
                        )

                    TrustRequestStatus.ACTIVE -> {
                        require(
                            acceptance != null &&
                                proofAck != null &&
                                grant != null &&
                                terminal == null,
                        )
                        // Derives the transcript hash again and repeats the checks that
                        // recordProofAck and activateGrant made on the stored ACK and grant.
                        val digest = MessageDigest.getInstance("SHA-256")
                            .digest(TrustTranscript.input(request, acceptance))
                        require(proofAck.proofMethod == acceptance.proofMethod)
                        require(proofAck.transcriptSha256.contentEquals(digest))
                        require(grant.proofMethod == acceptance.proofMethod)
                        require(grant.capabilities == acceptance.capabilities)
                        require(grant.transcriptSha256.contentEquals(digest))
                    }

                    TrustRequestStatus.DECLINED ->
                        require(
                            acceptance == null &&
                                proofAck == null &&
                                grant == null &&
                                terminal?.kind == TrustControlKind.DECLINE,
                        )

                    TrustRequestStatus.REVOKED ->
                        require(
                            acceptance != null &&
                                proofAck != null &&
                                grant != null &&
                                terminal?.kind ==
                                TrustControlKind.REVOKE,
                        )

                    TrustRequestStatus.EXPIRED ->
                        error("expired is a derived state")
                }
                val record = TrustRequestRecord(
                    direction = direction,
                    status = status,
                    request = request,
                    acceptance = acceptance,
                    proofAck = proofAck,
                    grant = grant,
                    terminalControl = terminal,
                )
                // Duplicate request ids, or more lines than maxRecords, fail the whole load.
                require(loaded.put(record.idHex, record) == null)
                require(loaded.size <= maxRecords)
            }
            records = loaded
        } catch (_: Exception) {
            // One bad line discards every record, not only that line, and disables the store until
            // clear succeeds.
            records.clear()
            healthy = false
        }
    }

    companion object {
        const val MAX_RECORDS = 256
        private const val FORMAT = "trust-consent-store-v1"
        private const val NONE = "-"
        /**
         * The widest span in milliseconds, from creation to expiry, that recordAcceptance allows
         * for an ACCEPT.
         */
        private const val MAX_ACCEPT_TTL_MS = 300_000L
    }
}
