package app.renbero.shared.identity

/**
 * Step of one identity transfer as the later version's transfer states (app.sorting's
 * ChatScreenParams and ContactScreenParams) hold it: waiting for the other phone's code, for the
 * two short codes to be confirmed equal, for the sealed secret, then done or failed.
 */
enum class IdentityTransferState { AWAITING_PEER, AWAITING_CODE_MATCH, AWAITING_SECRET, COMPLETED, FAILED }
