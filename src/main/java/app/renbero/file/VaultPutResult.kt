/*
 * Lists the outcomes of a vault put: success carries the stored plaintext byte count, and five
 * object cases cover the other results.
 */
package app.renbero.file

sealed interface VaultPutResult {
    data class Stored(val plaintextBytes: Int) : VaultPutResult
    data object AlreadyPresent : VaultPutResult
    data object QuotaExceeded : VaultPutResult
    data object AuthenticationFailed : VaultPutResult
    data object IoFailure : VaultPutResult
    data object Conflict : VaultPutResult
}
