/*
 * Acknowledgement statuses, each bound to a fixed integer code from 1 to 5.
 */
package app.renbero.shared.file

enum class FileAckStatus(val code: Int) {
    VERIFIED_COMPLETE(1),
    REJECTED(2),
    QUOTA_EXCEEDED(3),
    UNSAFE(4),
    EXPIRED(5);

    companion object {
        /**
         * Linear search; an unknown code such as 0 or 6 gives null instead of throwing.
         */
        fun fromCode(code: Int): FileAckStatus? = entries.firstOrNull { it.code == code }
    }
}
