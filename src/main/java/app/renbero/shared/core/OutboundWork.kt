/*
 * Holds one unit of outbound work; construction rejects blank or over-long ids, non-positive byte
 * sizes and negative sequences.
 */
package app.renbero.shared.core

data class OutboundWork(
    val id: String,
    val queueClass: QueueClass,
    val encodedBytes: Long,
    val sequence: Long,
) {
    init {
        require(id.isNotBlank() && id.length <= MAX_ID_LENGTH) { "invalid work id" }
        require(encodedBytes > 0) { "encodedBytes must be positive" }
        require(sequence >= 0) { "sequence must not be negative" }
    }

    private companion object {
        const val MAX_ID_LENGTH = 160
    }
}
