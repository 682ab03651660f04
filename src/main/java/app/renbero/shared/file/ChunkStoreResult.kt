/*
 * Names three chunk-store outcomes with no codes or behaviour attached.
 */
package app.renbero.shared.file

enum class ChunkStoreResult { STORED, DUPLICATE, OUT_OF_RANGE }
