/*
 * Reports how many of the total bytes the current stage has processed.
 */
package app.renbero.file

data class FilePreparationProgress(
    val processedBytes: Long,
    val totalBytes: Long,
    val stage: FilePreparationStage,
)
