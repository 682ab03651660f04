/*
 * Works out which actions a file transfer allows. Incoming files can be accepted until accepted
 * and forwarded once completed. Outgoing files can be retried or cancelled until completed.
 */
package app.renbero.ui.screens

internal data class DmFileActionContext(
    val incoming: Boolean,
    val accepted: Boolean,
    val completed: Boolean,
    val canAccept: Boolean = incoming && !accepted,
    val canRetry: Boolean = !incoming && !completed,
    val canCancel: Boolean = !incoming && !completed,
    val canForward: Boolean = incoming && completed,
)
