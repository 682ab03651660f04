/*
 * Suspends until a target rectangle has been scrolled into view, returning at once if it is
 * already fully visible or has no bounds. The request is queued by bounds: walking from the newest
 * entry back, it goes right after the first request whose bounds contain it, and requests whose
 * bounds are not inside it are cancelled along the way. Cancelling the caller removes its queued
 * request, and the animation starts if none is running.
 */
package relocation

import app.renbero.ui2.ContactsSyncer
import app.layout2.SessionRoute
import app.ui.scroll.BringIntoViewRequest
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

internal suspend fun SortOrder.bringIntoViewCoroutine(
    coordinates: SessionRoute,
    boundsProvider: ContactsSyncer
) {
    val newRequest = LocalRectProvider(this, coordinates, boundsProvider)
    with(scrollState) {
        val destination = newRequest.invoke()
        if (destination != null && !isMaxVisible(destination, viewportSize)) {
            suspendCancellableCoroutine<Unit> { continuation ->
                val request = BringIntoViewRequest(newRequest, continuation)
                val parent = requestQueue
                val parentRequest = newRequest.invoke()
                if (parentRequest == null) {
                    continuation.resume(Unit)
                    return@suspendCancellableCoroutine
                }
                continuation.invokeOnCancellation { parent.requests.remove(request) }

                with(parent.requests) {
                    // Queue the request behind the newest one whose bounds contain it.
                    run enqueue@{
                        for (index in (0 until size).reversed()) {
                            val nodeRequest = this[index].currentBounds.invoke()
                            if (nodeRequest != null) {
                                val newRequestBounds =
                                    parentRequest.intersect(nodeRequest)

                                // Equality means the node's bounds contain the new ones, e.g. new
                                // (10,10,20,20) within node (0,0,50,50) intersects to
                                // (10,10,20,20).
                                if (newRequestBounds == parentRequest) {
                                    add(index + 1, request)
                                    return@enqueue
                                } else if (newRequestBounds != nodeRequest) {
                                    val newException = CancellationException("bringIntoView call interrupted by a newer, non-overlapping call")
                                    for (last in size - 1 downTo index) {
                                        this[last].continuation.cancel(newException)
                                    }
                                }
                            }
                        }
                        // No containing request was found, so it goes to the front.
                        add(0, request)
                    }
                }
                if (!isAnimationRunning) {
                    launchAnimation()
                }
            }
        }
    }
}
