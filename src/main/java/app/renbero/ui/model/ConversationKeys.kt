package app.renbero.ui.model

/** Stable conversation-map keys. */
object ConversationKeys {
    /**
     * Key of the shared public thread; private threads are keyed by peer hex instead.
     */
    const val PUBLIC_KEY: String = "public"
}
