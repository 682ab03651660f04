package app.renbero.call

/**
 * Names of the call as presented to the system (a self-managed call); the value itself is
 * [app.call.AndroidCallPresentation]. Stage is dispatched on by ordinal (0 idle, 3 active,
 * 4 ended), so the order stays.
 */
object AndroidSystemCallPresentation {
    /**
     * Add new stages only at the end. Inserting one shifts the ordinals 3 and 4 that are
     * dispatched on.
     */
    enum class Stage { IDLE, RINGING, CONNECTING, ACTIVE, ENDED }

    enum class Direction { INCOMING, OUTGOING }
}
