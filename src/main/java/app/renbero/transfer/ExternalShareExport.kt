package app.renbero.transfer

import app.renbero.file.FileTransferManager
import kotlinx.coroutines.CoroutineScope
import java.io.File

/**
 * ExternalShareExportJob, as the later code hands it to withContext: the block that writes a
 * received file's clear copy for another app (the built manager's exportForShare, which takes only a
 * completed, authenticated file), named after the file's display name.
 */
fun ExternalShareExportJob(manager: FileTransferManager, fileId: String): suspend CoroutineScope.() -> File = {
    val summary = manager.incoming.value.firstOrNull { it.fileId == fileId }
        ?: throw IllegalArgumentException("incoming file not found")
    manager.exportForShare(fileId, summary.displayName)
}
