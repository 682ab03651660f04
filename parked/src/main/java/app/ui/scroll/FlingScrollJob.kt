package app.ui.scroll

import B0.E_2
import I6.u_2
import app.ui.scroll.Q0_2
import app.ui.scroll.T0_2

/**
 * Animates a scroll by [offset] on the given scroll scope, passing each
 * animation frame to the scroll block.
 */
class FlingScrollJob(
    private val tracker: T0_2,
    private val offset: Long,
    private val onScroll: u_2
) {

    /**
     * Executes the primary scroll job.
     */
    suspend fun run(dx: Q0_2) {
        // The animation target comes from tracker.f of the packed offset, so frames arrive in
        // whatever unit that returns.
        val sdp = tracker.f(offset)

        val continuation = E_2(onScroll, tracker, dx)

        // Animate from 0 to the converted offset with the default spec
        g0.d_2.c(0f, sdp, 0f, g0.d_2.n(7, null), continuation)
    }
}
