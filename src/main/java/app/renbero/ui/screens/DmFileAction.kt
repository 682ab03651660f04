package app.renbero.ui.screens

/** Action available on a DM file card. */
enum class DmFileAction {
    OPEN,
    ACCEPT,
    SAVE,
    FORWARD,
    RETRY,
    TRANSCRIBE,
    COPY_DETAILS,
    CANCEL,
    DELETE,
    SPEED_UP_WIFI,
}
