package app.call

import app.renbero.call.CallAudioRoute

/**
 * The call that [CallAudioManager] presents to the system, as the manager reaches it: the system's
 * mute goes to the session's microphone, an answer or hang-up from the system to the gate, and the
 * route and the active/inactive changes to the callbacks.
 */
abstract class CallAudioListener(@JvmField val session: Session, @JvmField val gate: Gate) {
    abstract fun onRoutesChanged(route: CallAudioRoute, routes: Set<CallAudioRoute>)

    abstract fun onSpeakerToggled(on: Boolean)

    /**
     * A fun interface, so a lambda can serve as the session.
     */
    fun interface Session {
        fun setMicrophoneEnabled(enabled: Boolean)
    }

    interface Gate {
        /** The system answered the call. */
        fun release()

        /** The system hung the call up. */
        fun disconnect()
    }
}
