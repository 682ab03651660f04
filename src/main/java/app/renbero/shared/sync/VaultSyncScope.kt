package app.renbero.shared.sync

/**
 * The scopes of the account's encrypted vault; [code] is the scope number on the wire (sync event
 * rows, the event codec's scope byte), 1 to 4.
 */
enum class VaultSyncScope(@JvmField val code: Int) {
    /**
     * Codes are stored in sync event rows, so never renumber them.
     */
    SETTINGS(1),
    METADATA(2),
    HISTORY(3),
    FILES(4),
}
