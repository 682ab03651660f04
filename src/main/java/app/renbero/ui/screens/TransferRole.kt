package app.renbero.ui.screens

/** Which side of an identity transfer this phone takes: none chosen yet, the old phone or the new one. */
enum class TransferRole { UNCHOSEN, SOURCE, TARGET }
