package app.renbero.mesh

/**
 * Thin wrapper that starts, stops and exposes a [MeshEngine].
 */
class MeshService(
    private val engine: MeshEngine,
) {
    /**
     * Delegates directly to the engine; this wrapper holds no state of its own.
     */
    fun peerCount(): Int = engine.peerCount()

    fun start() = engine.start()

    fun stop() = engine.stop()

    fun engine(): MeshEngine = engine
}
