/*
 * Keeps one durable record per transfer and direction in EncryptedSharedPreferences, keyed 'o:' or
 * 'i:' plus the file id's hex storage key. Each record is a '|'-separated string: version tag,
 * direction, peer hex, Base64 offer, Base64 content key, Base64 media descriptor, circle id,
 * logical id, circle target count, lifecycle, failure and update time. Writes commit synchronously
 * and throw IllegalStateException when the commit fails. The update methods read a record, apply a
 * state transition and write it back, turning any exception into false. Reads decode each value
 * and skip those that fail to parse, and older v2 to v4 records are rewritten as v5 whenever the
 * store is constructed.
 */
package app.renbero.file

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

import app.renbero.shared.file.DurableTransferState
import app.renbero.shared.file.FileId
import app.renbero.shared.file.FileOffer
import app.renbero.shared.file.FileProtocolCodec
import app.renbero.shared.file.FileTransferMessage
import app.renbero.shared.file.TransferFailure
import app.renbero.shared.file.TransferLifecycle
import app.renbero.shared.file.TransferStateMachine
import app.renbero.shared.media.MediaAttachmentCodec
import app.renbero.shared.media.MediaAttachmentDescriptor

import java.util.Locale

class FileTransferSecretStore(context: Context) {
    /**
     * Construction fails with IllegalStateException when the encrypted store cannot be opened;
     * there is no unencrypted fallback.
     */
    private val prefs = try {
        val key = MasterKey.Builder(context.applicationContext).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()
        EncryptedSharedPreferences.create(context.applicationContext, PREFS_NAME, key,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM)
    } catch (exception: Exception) {
        throw IllegalStateException("secure file-transfer storage unavailable", exception)
    }

    /**
     * Migration runs after prefs is set, because it reads and rewrites through it.
     */
    init { migrateReadableLegacyRecords() }

    fun put(
        peerHex: String,
        offer: FileOffer,
        contentKey: ByteArray,
        mediaDescriptor: MediaAttachmentDescriptor? = null,
        circleIdHex: String? = null,
        logicalFileIdHex: String? = null,
        circleTargetCount: Int? = null,
        state: DurableTransferState = DurableTransferState(
            TransferLifecycle.WAITING_ACCEPT, updatedAtMs = offer.createdAtMs,
        ),
    ) {
        require(PEER_HEX.matches(peerHex)) { "invalid peer id" }
        require(contentKey.size == 32) { "invalid content key" }
        // Circle metadata is all or nothing: circle id, logical id and target count are either all
        // set or all null, and the count lies in 1..100. Without circle data the count is written
        // as 0, which decode reads back as absent.
        require((circleIdHex == null) == (logicalFileIdHex == null) &&
            (circleIdHex == null) == (circleTargetCount == null)) { "incomplete Circle file metadata" }
        circleIdHex?.let { require(CIRCLE_HEX.matches(it)) { "invalid circle id" } }
        logicalFileIdHex?.let { require(CIRCLE_HEX.matches(it)) { "invalid logical file id" } }
        circleTargetCount?.let { require(it in 1..100) { "invalid Circle target count" } }
        val encoded = Base64.encodeToString(FileProtocolCodec.encode(offer), Base64.NO_WRAP)
        val encodedKey = Base64.encodeToString(contentKey, Base64.NO_WRAP)
        require(mediaDescriptor == null || mediaDescriptor.fileId == offer.fileId) { "media file id mismatch" }
        val encodedMedia = mediaDescriptor?.let { Base64.encodeToString(MediaAttachmentCodec.encode(it), Base64.NO_WRAP) }
        // commit() writes synchronously and returns false on failure, which check turns into
        // IllegalStateException. Writing the same file id again overwrites the record.
        check(prefs.edit().putString(outgoingKey(offer.fileId.storageKey()), "v5|O|$peerHex|$encoded|" +
            "$encodedKey|${encodedMedia.orEmpty()}|${circleIdHex.orEmpty()}|" +
            "${logicalFileIdHex.orEmpty()}|${circleTargetCount ?: 0}|" +
            "${state.lifecycle.name}|${state.failure.name}|${state.updatedAtMs}").commit()) {
            "cannot persist outgoing transfer state"
        }
    }

    fun annotateCircle(
        fileIdStorageKey: String,
        circleIdHex: String,
        logicalFileIdHex: String,
        targetCount: Int,
    ): Boolean {
        val record = get(fileIdStorageKey) ?: return false
        // Rewrites the whole record with the new circle fields and its existing state. A
        // validation or write error gives false instead of throwing.
        return try {
            put(record.peerHex, record.offer, record.contentKey, record.mediaDescriptor,
                circleIdHex.lowercase(), logicalFileIdHex.lowercase(), targetCount, record.state)
            true
        } catch (_: Exception) { false }
    }

    /**
     * The saved timestamp is never earlier than the stored one; for example, nowMs 900 against a
     * stored 1000 saves 1000. A transition that TransferStateMachine refuses throws inside
     * updateOutgoing and comes back as false.
     */
    fun updateOutgoingState(
        fileIdStorageKey: String,
        lifecycle: TransferLifecycle,
        failure: TransferFailure = TransferFailure.NONE,
        nowMs: Long = System.currentTimeMillis(),
    ): Boolean = updateOutgoing(fileIdStorageKey) { record ->
        record.copy(state = TransferStateMachine.transition(
            record.state, lifecycle, maxOf(nowMs, record.state.updatedAtMs), failure))
    }

    /**
     * Decodes every stored value and keeps the outgoing records, newest offer first; unreadable
     * records are left out.
     */
    fun list(): List<StoredOutgoingTransfer> = prefs.all.values.mapNotNull { it as? String }
        .mapNotNull { decode(it) as? StoredRecord.Outgoing }.map { it.value }
        .sortedByDescending { it.offer.createdAtMs }

    fun get(fileIdStorageKey: String): StoredOutgoingTransfer? {
        val encoded = prefs.getString(outgoingKey(fileIdStorageKey), null) ?: return null
        return (decode(encoded) as? StoredRecord.Outgoing)?.value
    }

    fun remove(fileIdStorageKey: String) {
        prefs.edit().remove(outgoingKey(fileIdStorageKey)).commit()
    }

    /**
     * The default state is WAITING_ACCEPT without a key and TRANSFERRING with one. Circle fields
     * are always written empty with a count of 0, so an incoming record never carries circle data.
     */
    fun putIncoming(
        peerHex: String,
        offer: FileOffer,
        contentKey: ByteArray? = null,
        mediaDescriptor: MediaAttachmentDescriptor? = null,
        state: DurableTransferState = DurableTransferState(
            if (contentKey == null) TransferLifecycle.WAITING_ACCEPT else TransferLifecycle.TRANSFERRING,
            updatedAtMs = offer.createdAtMs,
        ),
    ) {
        require(PEER_HEX.matches(peerHex)) { "invalid peer id" }
        require(contentKey == null || contentKey.size == 32) { "invalid content key" }
        val encoded = Base64.encodeToString(FileProtocolCodec.encode(offer), Base64.NO_WRAP)
        val encodedKey = contentKey?.let { Base64.encodeToString(it, Base64.NO_WRAP) }.orEmpty()
        require(mediaDescriptor == null || mediaDescriptor.fileId == offer.fileId) { "media file id mismatch" }
        val encodedMedia = mediaDescriptor?.let { Base64.encodeToString(MediaAttachmentCodec.encode(it), Base64.NO_WRAP) }
        check(prefs.edit().putString(incomingKey(offer.fileId.storageKey()), "v5|I|$peerHex|" +
            "$encoded|$encodedKey|${encodedMedia.orEmpty()}|||0|" +
            "${state.lifecycle.name}|${state.failure.name}|${state.updatedAtMs}").commit()) {
            "cannot persist incoming transfer state"
        }
    }

    fun updateIncomingState(
        fileIdStorageKey: String,
        lifecycle: TransferLifecycle,
        failure: TransferFailure = TransferFailure.NONE,
        nowMs: Long = System.currentTimeMillis(),
    ): Boolean = updateIncoming(fileIdStorageKey) { record ->
        record.copy(state = TransferStateMachine.transition(
            record.state, lifecycle, maxOf(nowMs, record.state.updatedAtMs), failure))
    }

    fun getIncoming(fileIdStorageKey: String): StoredIncomingTransfer? {
        val encoded = prefs.getString(incomingKey(fileIdStorageKey), null) ?: return null
        return (decode(encoded) as? StoredRecord.Incoming)?.value
    }

    /**
     * Same scan as list, keeping the incoming records.
     */
    fun listIncoming(): List<StoredIncomingTransfer> = prefs.all.values.mapNotNull { it as? String }
        .mapNotNull { decode(it) as? StoredRecord.Incoming }.map { it.value }
        .sortedByDescending { it.offer.createdAtMs }

    fun removeIncoming(fileIdStorageKey: String) {
        prefs.edit().remove(incomingKey(fileIdStorageKey)).commit()
    }

    /**
     * True when the outgoing or incoming record stored under this key was cancelled for this
     * peer, so a retransmission of its messages is ignored.
     */
    fun isTombstoned(peerHex: String, fileIdStorageKey: String): Boolean =
        listOfNotNull(get(fileIdStorageKey)?.let { it.peerHex to it.state },
            getIncoming(fileIdStorageKey)?.let { it.peerHex to it.state })
            .any { (peer, state) -> peer.equals(peerHex, ignoreCase = true) && state.lifecycle == TransferLifecycle.CANCELLED }

    fun clear() {
        check(prefs.edit().clear().commit()) { "cannot clear secure transfer state" }
    }

    // Parses a '|'-separated record; v2 to v4 are older layouts, v5 carries the durable state.
    private fun decode(value: String): StoredRecord? = try {
        // Version tag and field count must agree: v2 has 5 fields, v3 has 6, v4 has 10 and v5 has
        // 12. Anything else, or a peer that is not 16 hex digits, is rejected.
        val fields = value.split('|'); val versionV2 = fields.size == 5 && fields[0] == "v2"
        val versionV3 = fields.size == 6 && fields[0] == "v3"
        val versionV4 = fields.size == 10 && fields[0] == "v4"
        val versionV5 = fields.size == 12 && fields[0] == "v5"
        if ((!versionV2 && !versionV3 && !versionV4 && !versionV5) ||
            !PEER_HEX.matches(fields[2])) return null
        val offer = FileProtocolCodec.decode(Base64.decode(fields[3], Base64.NO_WRAP)) as? FileOffer
            ?: return null
        // An empty key field means no key yet; a present key must be 32 bytes.
        val key = fields[4].takeIf { it.isNotEmpty() }?.let { Base64.decode(it, Base64.NO_WRAP) }
        if (key != null && key.size != 32) return null
        // v2 has no media field. A media descriptor must carry the same file id and MIME type as
        // the offer.
        val media = if (versionV2 || fields[5].isEmpty()) null else
            MediaAttachmentCodec.decode(Base64.decode(fields[5], Base64.NO_WRAP)) ?: return null
        if (media != null && (media.fileId != offer.fileId || media.detectedMime != offer.detectedMime)) return null
        val v4 = versionV4 || versionV5
        val circleId = if (v4 && fields[6].isNotEmpty()) fields[6].lowercase() else null
        val logicalId = if (v4 && fields[7].isNotEmpty()) fields[7].lowercase() else null
        // A count outside 1..100, including the 0 written when there is no circle, reads as null.
        val circleCount = if (v4) fields[8].toIntOrNull()?.takeIf { it in 1..100 } else null
        if ((circleId == null) != (logicalId == null) || (circleId == null) != (circleCount == null) ||
            (circleId != null && !CIRCLE_HEX.matches(circleId)) ||
            (logicalId != null && !CIRCLE_HEX.matches(logicalId))) return null
        // Only v4 has a delivered flag, '0' or '1', in field 9; in v5 that field holds the
        // lifecycle name.
        val circleDelivered = when {
            !versionV4 -> false
            fields[9] == "0" -> false
            fields[9] == "1" -> true
            else -> return null
        }
        // v5 restores the exact state. Names must match enum entries, and the timestamp must be a
        // non-negative number.
        val state = if (versionV5) {
            val lifecycle = TransferLifecycle.entries.firstOrNull { it.name == fields[9] } ?: return null
            val failure = TransferFailure.entries.firstOrNull { it.name == fields[10] } ?: return null
            val updated = fields[11].toLongOrNull()?.takeIf { it >= 0L } ?: return null
            DurableTransferState(lifecycle, failure, updated)
        } else DurableTransferState(when {
            fields[1] == "O" && circleDelivered -> TransferLifecycle.COMPLETED
            fields[1] == "O" -> TransferLifecycle.WAITING_ACCEPT
            key == null -> TransferLifecycle.WAITING_ACCEPT
            else -> TransferLifecycle.TRANSFERRING
        }, updatedAtMs = offer.createdAtMs)
        when (fields[1]) {
            "O" -> { val key2 = key ?: return null
                StoredRecord.Outgoing(StoredOutgoingTransfer(fields[2], offer, key2, media,
                    circleId, logicalId, circleCount, state)) }
            "I" -> StoredRecord.Incoming(StoredIncomingTransfer(fields[2], offer, key, media, state))
            else -> null
        }
    } catch (_: Exception) { null }

    /**
     * The prefix keeps incoming and outgoing records for the same file id apart.
     */
    private fun outgoingKey(id: String) = "o:$id"
    private fun incomingKey(id: String) = "i:$id"

    /**
     * Read, transform, write back. A missing record gives false, and so does any exception,
     * including one from put's checks.
     */
    private fun updateOutgoing(
        fileIdStorageKey: String,
        transform: (StoredOutgoingTransfer) -> StoredOutgoingTransfer,
    ): Boolean = try {
        val current = get(fileIdStorageKey) ?: return false
        val updated = transform(current)
        put(updated.peerHex, updated.offer, updated.contentKey, updated.mediaDescriptor,
            updated.circleIdHex, updated.logicalFileIdHex, updated.circleTargetCount, updated.state)
        true
    } catch (_: Exception) { false }

    private fun updateIncoming(
        fileIdStorageKey: String,
        transform: (StoredIncomingTransfer) -> StoredIncomingTransfer,
    ): Boolean = try {
        val current = getIncoming(fileIdStorageKey) ?: return false
        val updated = transform(current)
        putIncoming(updated.peerHex, updated.offer, updated.contentKey, updated.mediaDescriptor,
            updated.state)
        true
    } catch (_: Exception) { false }

    /**
     * Each readable record not yet in v5 is rewritten as v5 under the same key. Records that
     * cannot be decoded or rewritten are left as they are.
     */
    private fun migrateReadableLegacyRecords() {
        prefs.all.values.mapNotNull { it as? String }.filterNot { it.startsWith("v5|") }
            .forEach { encoded -> when (val record = decode(encoded)) {
                is StoredRecord.Outgoing -> runCatching { with(record.value) {
                    put(peerHex, offer, contentKey, mediaDescriptor, circleIdHex,
                        logicalFileIdHex, circleTargetCount, state) } }
                is StoredRecord.Incoming -> runCatching { with(record.value) {
                    putIncoming(peerHex, offer, contentKey, mediaDescriptor, state) } }
                null -> Unit
            } }
    }

    /**
     * Tags a decoded record with its direction, so list and get can filter by type.
     */
    private sealed interface StoredRecord {
        data class Outgoing(val value: StoredOutgoingTransfer) : StoredRecord
        data class Incoming(val value: StoredIncomingTransfer) : StoredRecord
    }

    companion object {
        private const val PREFS_NAME = "renbero_file_transfers_secure_v1"
        /**
         * Peer ids are 16 hex digits, and circle and logical ids are 32, in either case.
         */
        private val PEER_HEX = Regex("[0-9a-fA-F]{16}")
        private val CIRCLE_HEX = Regex("[0-9a-fA-F]{32}")
    }
}

/**
 * Each byte becomes two lowercase hex digits, negative bytes included; for example, 0x0A followed
 * by 0xFF gives '0aff'.
 */
internal fun FileId.storageKey(): String = copyBytes().joinToString("") { "%02x".format(it) }
