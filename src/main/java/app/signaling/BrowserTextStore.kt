package app.signaling

import app.browser.RendezvousEnvelope
import app.renbero.shared.online.BrowserTextHandleResult

/**
 * The browser link's durable text queue: stages a text the browser sent and answers it with a
 * receipt through [respond], and applies the browser's receipts for texts sent to it. Its
 * implementation is the later version's text service (parked `app/circle/BrowserAuth`).
 */
interface BrowserTextStore {
    /**
     * Stages an incoming text and hands its receipt envelope to respond. checkFreshness is passed
     * in by the caller.
     */
    fun handleText(peer: ByteArray, encoded: ByteArray, checkFreshness: Boolean, respond: (RendezvousEnvelope) -> Boolean): BrowserTextHandleResult

    fun handleReceipt(peer: ByteArray, encodedReceipt: ByteArray): BrowserTextHandleResult
}
