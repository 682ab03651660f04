package app.renbero.store

/** Simple read/write storage contract for lightweight persisted application state. */
interface MutableBlobStore {
    /** Reads persisted value. */
    fun read(): String

    /** Persists value. */
    fun write(value: String)
}
