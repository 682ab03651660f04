/*
 * Forwards a stored transfer to another route, refusing view-once media, and hands the new offer
 * to handleOffer before returning it.
 */
package app.renbero.transfer

import app.circle.envelope.SwitchMapper
import kotlin.uuid.ExperimentalUuidApi

@OptIn(ExperimentalUuidApi::class)
internal suspend fun FileTransferService.forwardFileTask(sourceTransferId: String, targetRouteId: String, targetKey: SwitchMapper): FileOffer {
    // A missing transfer or descriptor passes this check.
    if (transferStore.findTransfer(sourceTransferId)?.mediaDescriptor?.viewOnce == true)
        throw IllegalArgumentException("view-once media cannot be forwarded")
    val offer = forwardFile(sourceTransferId, targetRouteId, targetRoutePublicKey = targetKey)
    handleOffer(targetRouteId, offer)
    return offer
}
