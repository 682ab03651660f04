package B0

import androidx.compose.material3.ColorScheme

/**
 * material3's ColorScheme under the name the decompiled code uses: the colours it reads, packed, each
 * under the letter of its place in ColorScheme.
 */
class r0_2(scheme: ColorScheme) {
    /** primary */
    @JvmField val a: Long = scheme.primary.value.toLong()

    /** onPrimary */
    @JvmField val b: Long = scheme.onPrimary.value.toLong()

    /** primaryContainer */
    @JvmField val c: Long = scheme.primaryContainer.value.toLong()

    /** background */
    @JvmField val n: Long = scheme.background.value.toLong()

    /** surface */
    @JvmField val p: Long = scheme.surface.value.toLong()

    /** onSurface */
    @JvmField val q: Long = scheme.onSurface.value.toLong()

    /** surfaceVariant */
    @JvmField val r: Long = scheme.surfaceVariant.value.toLong()

    /** onSurfaceVariant */
    @JvmField val s: Long = scheme.onSurfaceVariant.value.toLong()

    /** error */
    @JvmField val w: Long = scheme.error.value.toLong()

    /** outline */
    @JvmField val A: Long = scheme.outline.value.toLong()
}
