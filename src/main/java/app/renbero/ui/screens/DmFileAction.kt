package app.renbero.ui.screens

/** Action available on a DM file card. */
enum class DmFileAction {
    OPEN,
    ACCEPT,
    SAVE,
    FORWARD,
    RETRY,
    COPY_DETAILS,
    CANCEL,
    DELETE,
}
