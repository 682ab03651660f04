package app.renbero.chat

import androidx.compose.runtime.MutableState
import app.renbero.mesh.MeshNode

// Collects for as long as the caller's scope lives; the flow never completes.
suspend fun MeshStatusCoroutine(
    mesh: MutableState<Any?>,
    logLines: MutableList<Any?>
) {
    (mesh.value as MeshNode).events
        .flow
        .collect(
            MeshStatusAction(
                logLines,
                4
            )
        )
}
