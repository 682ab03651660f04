package app.renbero.ui.screens

/**
 * The attachment the later DM screen's sheet asked for, waiting for the sheet to close before it is
 * presented; the pending-attachment coroutine switches on this ordinal order.
 */
enum class PendingDmAttachmentPresentation { CAMERA, LOCATION, CONTACT, POLL }
