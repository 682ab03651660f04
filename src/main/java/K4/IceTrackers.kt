package K4

/** What a peer session does next about sending its gathered local description. */
sealed interface IceQuietAction
object IceQuietNone : IceQuietAction
/** The quiet period after the last candidate has passed: the description is sent. */
object IceQuietElapsed : IceQuietAction
class IceQuietSchedule(@JvmField val generation: Long, @JvmField val delayMillis: Long) : IceQuietAction

/**
 * ICE gathering of one peer session: the local description goes out once it is set, a candidate
 * was seen and gathering completed or no candidate came for [QUIET_MS].
 */
class IceGatheringTracker {
    @JvmField var closed = false
    @JvmField var completed = false
    @JvmField var generation = 0L
    @JvmField var localDescriptionReady = false
    @JvmField var candidateSeen = false
    @JvmField var gatheringComplete = false
    @JvmField var lastCandidateAt = 0L

    fun advanceGeneration() {
        generation += 1
    }

    fun scheduleQuiet(now: Long): IceQuietAction {
        advanceGeneration()
        return IceQuietSchedule(generation, QUIET_MS)
    }

    fun finish(): IceQuietAction {
        completed = true
        advanceGeneration()
        return IceQuietElapsed
    }

    companion object {
        const val QUIET_MS = 500L
    }
}

/** What a peer session does next about its selected ICE route. */
sealed interface RouteAction
object RouteNone : RouteAction
object RouteCheckNow : RouteAction
object RouteSelected : RouteAction
object RouteFailed : RouteAction
class RouteRetry(@JvmField val generation: Long, @JvmField val delayMillis: Long) : RouteAction
class RouteDeadline(@JvmField val delayMillis: Long) : RouteAction

/** The selected-route check of one peer session, started once its data channel opens. */
class RouteTracker {
    @JvmField var closed = false
    @JvmField var started = false
    @JvmField var selected = false
    @JvmField var deadline = 0L
    @JvmField var generation = 0L

    fun isWaiting(): Boolean = started && !closed && !selected

    fun advanceGeneration() {
        generation += 1
    }
}
