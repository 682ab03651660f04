/*
 * Cancellation reasons, each bound to a fixed integer code from 1 to 4.
 */
package app.renbero.shared.file

enum class FileCancelReason(val code: Int) {
    USER_CANCELLED(1),
    STORAGE_CLEARED(2),
    POLICY_CHANGED(3),
    SUPERSEDED(4);

    companion object {
        /**
         * Unknown codes such as 5 map to null.
         */
        fun fromCode(code: Int): FileCancelReason? = entries.firstOrNull { it.code == code }
    }
}
