/*
 * Holds attached requester nodes and, on bringIntoView, issues the same rectangle request through
 * each of them in turn.
 */
package relocation

import androidx.compose.runtime.collection.mutableVectorOf
import androidx.compose.ui.geometry.Rect
import app.renbero.internal.requestBringIntoView

class BringIntoViewRequesterImpl {
    val requesters = mutableVectorOf<BringIntoViewRequesterNode>()
    suspend fun bringIntoView(rect: Rect?) {
        requesters.forEach { requestBringIntoView(it, { rect }) }
    }
}
