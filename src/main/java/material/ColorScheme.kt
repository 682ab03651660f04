package material

/**
 * material3's ColorScheme under the name the decompiled code uses: the colours it reads, packed (a, s
 * and w by their place in ColorScheme).
 */
class ColorScheme(scheme: androidx.compose.material3.ColorScheme) {
    /** primary */
    @JvmField val a: Long = scheme.primary.value.toLong()

    /** primary */
    @JvmField val primary: Long = a

    /** primaryContainer */
    @JvmField val primaryContainer: Long = scheme.primaryContainer.value.toLong()

    /** background */
    @JvmField val background: Long = scheme.background.value.toLong()

    /** onSurface */
    @JvmField val onSurface: Long = scheme.onSurface.value.toLong()

    /** onSurfaceVariant */
    @JvmField val onSurfaceVariant: Long = scheme.onSurfaceVariant.value.toLong()

    /** onSurfaceVariant */
    @JvmField val s: Long = onSurfaceVariant

    /** error */
    @JvmField val error: Long = scheme.error.value.toLong()

    /** error */
    @JvmField val w: Long = error
}
