package app.ui.pointer

import M1.c_2
import app.ui.pointer.H_2
import app.ui.pointer.b_2
import app.ui.pointer.k_2
import app.ui.pointer.l_2
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import app.layout2.f_2
import app.renbero.core.W0_2
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Pointer Input Scope Implementation
 * Implements: Density contract delegating to the owning pointer input node
 * Provides timeout-safe gesture handling via suspended coroutines
 */
class PointerInputScopeImpl(
    private val viewConfigProvider: H_2,
    private val mainContinuation: CancellableContinuation<Any?>
) : c_2, Continuation<Any?> {

    private val density: H_2 = viewConfigProvider
    private var state: k_2 = k_2.Main
    private val continuationContext: CoroutineContext = EmptyCoroutineContext
    internal var resumeContinuation: CancellableContinuation<Any?>? = null

    // ============ Node-derived Values ============

    val centerOffset: Long
        get() {
            // Half of how far the minimum touch target exceeds the node's size, per axis
            val viewConfig = f_2.v(viewConfigProvider).y2
            val leftOffset = viewConfigProvider.X(viewConfig.g())
            val rightOffset = viewConfigProvider.w2

            // leftOffset packs two floats as raw bits: x in the high 32 bits, y in the low.
            // rightOffset packs two integers. Example: target width 48f and node width 40 give x =
            // (48 - 40) / 2 = 4.
            val xCenter = maxOf(0f, Float.fromBits((leftOffset shr 32).toInt()) - (rightOffset shr 32).toInt()) / 2f
            val yCenter = maxOf(0f, Float.fromBits((leftOffset and 0xFFFFFFFF).toInt()) - (rightOffset and 0xFFFFFFFF).toInt()) / 2f

            // x is packed into the high 32 bits and y into the low. maxOf keeps each at zero when
            // the node is larger than the target.
            return (xCenter.toRawBits().toLong() shl 32) or (yCenter.toRawBits().toLong() and 0xFFFFFFFFL)
        }

    val viewConfig: W0_2
        get() = f_2.v(viewConfigProvider).y2

    override val context: CoroutineContext
        get() = continuationContext

    // ============ Density Delegating Implementations ============

    override fun G(l: Long): Float = density.G(l)

    override fun N(f: Float): Int = density.N(f)

    override fun X(l: Long): Long = density.X(l)

    override fun Z(l: Long): Float = density.Z(l)

    override fun b(): Float = density.b()

    override fun g0(f: Float): Long = density.g0(f)

    override fun j(): Float = density.j()

    override fun o0(f: Int): Float = density.o0(f)

    /**
     * r0 and v are computed here from b() rather than forwarded: r0 divides by it and v multiplies
     * by it.
     */
    override fun r0(f: Float): Float = f / density.b()

    override fun s(f: Float): Long = density.s(f)

    override fun t(l: Long): Long = density.t(l)

    override fun v(f: Float): Float = f * density.b()

    // ============ Continuation Interface Implementation ============

    /**
     * Resume with callback
     * Implements: Unregister this handler from the node, then forward the result to the main continuation
     */
    override fun resumeWith(result: Result<Any?>) {
        // s2 is changed only while holding t2. This handler is removed before the main
        // continuation resumes, so it is already gone when the caller continues.
        synchronized(viewConfigProvider.t2) {
            viewConfigProvider.s2.k(this)
        }
        mainContinuation.resumeWith(result)
    }

    // ============ Suspension Support ============

    /**
     * Set state and await
     * Implements: Record the pass to wait for and suspend until this handler is resumed
     */
    suspend fun setStateAndAwait(
        pass: k_2
    ): Any? = suspendCancellableCoroutine { cont ->
        state = pass
        // Kept so DelayedResumeJob or a non-positive timeout can fail this wait.
        resumeContinuation = cont
    }

    /**
     * Await with timeout
     * Implements: Suspend with timeout protection and continuation tracking
     */
    suspend fun awaitWithTimeout(
        timeMillis: Long,
        block: (suspend PointerInputScopeImpl.() -> Any?)?
    ): Any? {
        // Immediate failure if timeout is zero or negative
        if (timeMillis <= 0) {
            // A non-positive timeout fails any pending wait at once. The timed job below is still
            // launched.
            resumeContinuation?.resumeWith(Result.failure(l_2(timeMillis)))
        }

        // Launch delayed resume job
        val job = viewConfigProvider.v0().launch {
            with(DelayedResumeJob(timeMillis, this@PointerInputScopeImpl)) { run() }
        }

        return try {
            block?.invoke(this)
        } finally {
            // Cancelling in finally stops the timeout job whether block returns or throws, so it
            // cannot fail a later wait.
            job.cancel(b_2.c)
        }
    }
}
