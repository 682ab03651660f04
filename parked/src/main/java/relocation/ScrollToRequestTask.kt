/*
 * Forwards the given coordinates to requestBringIntoView for this sort order.
 */
package relocation

import app.renbero.internal.requestBringIntoView
import app.renbero.ui2.HexUtils

internal suspend fun SortOrder.scrollToRequest(coords: HexUtils) {
    requestBringIntoView(this, coords)
}
