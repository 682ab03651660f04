/*
 * Names the stages that file preparation progress can report.
 */
package app.renbero.file

enum class FilePreparationStage {
    HASHING,
    ENCRYPTING,
}
