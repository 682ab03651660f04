package app.renbero.account

/** Outcome of a message-history sync run. */
enum class TimelineSyncStatus { SYNCED, PARTIAL, DISABLED, PASSWORD_NEEDED, FAILED }

/** Outcome of a contacts sync run. */
enum class ContactsSyncStatus { SYNCED, INCOMPLETE, PASSWORD_NEEDED, FAILED }

/** Outcome of a files and media sync run, or of one file in it. */
enum class AttachmentSyncStatus { SYNCED, PARTIAL, DISABLED, WAITING_FOR_WIFI, PASSWORD_NEEDED, REJECTED, FAILED }

/** The network a files sync runs on. */
enum class AttachmentNetwork { WIFI, CELLULAR }
