/*
 * Forwards mesh events from a flow to the transfer manager: received transfer messages go to
 * handle, a ready session resumes pending work for that peer, and all other events are dropped.
 */
package app.renbero.file

import app.renbero.mesh.MeshEvent

import kotlinx.coroutines.flow.FlowCollector

internal class FileTransferManagerBindCollector(
    private val manager: FileTransferManager
) : FlowCollector<MeshEvent> {
    override suspend fun emit(event: MeshEvent) {
        when (event) {
            is MeshEvent.FileTransferReceived ->
                manager.handle(event.peerHex, event.encodedMessage, null)

            is MeshEvent.SessionReady -> {
                // Completion-ack resume below still runs when automatic resume is suppressed.
                if (!manager.fieldSuppressAutomaticResume) {
                    manager.resumeOutgoingOffers(event.peerHex, 1)
                    manager.resumeIncomingRequests(event.peerHex, 1)
                }
                manager.resumeIncomingCompletionAcks(event.peerHex, 1)
            }

            else -> Unit
        }
    }
}
