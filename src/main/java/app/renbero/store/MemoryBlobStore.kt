/*
 * In-memory MutableBlobStore; the string lasts only as long as the instance.
 */
package app.renbero.store

class MemoryBlobStore(initial: String = "") : MutableBlobStore {
    private var data = initial

    override fun read(): String = data

    override fun write(value: String) {
        data = value
    }
}
