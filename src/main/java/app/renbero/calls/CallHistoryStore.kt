package app.renbero.calls

import app.renbero.store.MutableBlobStore
import java.util.Base64

/**
 * The signed chat actions (reactions, edits, poll votes …) this device keeps for timeline sync,
 * encoded as ChatActionCodec writes them, per other party, in [storage]. [localDeviceKey] is this
 * device's peer id in hex: an action is kept against the side of it that is not this device.
 */
class CallHistoryStore(private val storage: MutableBlobStore, private val localDeviceKey: () -> String) {

    fun localDeviceKey(): String = localDeviceKey.invoke()

    /** Every kept action, oldest first. */
    @Synchronized
    fun loadActions(): List<ByteArray> = rows().map { Base64.getUrlDecoder().decode(it.substringAfter('|')) }

    /** Keeps [encoded] against [peerKey]; false when it is there already. */
    @Synchronized
    fun record(peerKey: String, localKey: String, encoded: ByteArray): Boolean {
        // peerKey must not contain '|': loadActions reads the encoded part after the first '|'.
        val row = peerKey + "|" + Base64.getUrlEncoder().withoutPadding().encodeToString(encoded)
        val rows = rows()
        // Duplicates are checked on the whole row, so the same action under two peers is kept
        // twice.
        if (row in rows) return false
        // Only the newest 4096 rows are kept. For example, the 4097th record drops the oldest, and
        // a dropped action can be recorded again.
        storage.write((rows + row).takeLast(MAX_ACTIONS).joinToString("\n"))
        return true
    }

    /**
     * Lines without '|', such as the single empty line of an empty store, are skipped.
     */
    private fun rows(): List<String> = storage.read().lines().filter { it.contains('|') }

    companion object {
        const val MAX_ACTIONS = 4096
    }
}
