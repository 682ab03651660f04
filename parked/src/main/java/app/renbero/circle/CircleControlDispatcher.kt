package app.renbero.circle

private fun ByteArray.toHexValue(): String = joinToString(separator = "") { "".format(it) }
