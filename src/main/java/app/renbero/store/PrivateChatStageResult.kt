package app.renbero.store

/**
 * Outcomes of staging; STORAGE_FAILURE also covers invalid records and a full journal.
 */
enum class PrivateChatStageResult {
    STAGED,
    ALREADY_STAGED,
    CONFLICT,
    STORAGE_FAILURE,
}
