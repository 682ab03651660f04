/*
 * Suspends while passing each change from the owner's mesh store to a ChangeSink.
 */
package app.circle.envelope

internal class MeshStartCoroutine(private val owner: CircleMessenger) {
    suspend operator fun invoke() {
        owner.mesh.store.changes.collect(ChangeSink(owner, 1))
    }
}
