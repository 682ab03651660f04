package app.renbero.chat

import app.renbero.mesh.MeshEvent
import kotlinx.coroutines.flow.FlowCollector

/**
 * The later debug screen's collectors of the mesh's events, one class chosen by kind (a
 * compiler-made lambda bag). Kind 4 is its operation log: each event is put at the top of the log
 * lines as the built debug screen writes it, so the log stays newest-first.
 */
class MeshStatusAction(private val logLines: MutableList<Any?>, private val kind: Int) : FlowCollector<MeshEvent> {
    override suspend fun emit(value: MeshEvent) {
        when (kind) {
            // Inserting at index 0 keeps the log newest-first. Any kind other than 4 throws on the
            // first event.
            4 -> logLines.add(0, "${value::class.simpleName}: $value")
            else -> throw IllegalStateException("no mesh status collector $kind")
        }
    }
}
