package app.renbero.file

import app.renbero.shared.file.FileId

/**
 * Negative bytes print unsigned, so -1 becomes "ff"; always two lowercase digits.
 */
internal fun FileId.storageKey(): String = copyBytes().joinToString("") { "%02x".format(it) }
