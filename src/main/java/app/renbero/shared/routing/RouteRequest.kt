/*
 * Describes one payload to route by its content class and size, with flags for asynchronous
 * delivery and metered override.
 */
package app.renbero.shared.routing

data class RouteRequest(
    val contentClass: ContentClass,
    val byteCount: Long,
    val asynchronousDeliveryAllowed: Boolean = true,
    val allowMeteredOverride: Boolean = false,
) {
    init {
        require(byteCount >= 0) { "byteCount must be non-negative" }
    }

    val isTextLike: Boolean
        get() = contentClass == ContentClass.CONTROL || contentClass == ContentClass.TEXT || contentClass == ContentClass.PREVIEW

    /**
     * This set shares no class with isTextLike, and any other content class leaves both flags
     * false.
     */
    val isFileLike: Boolean
        get() = contentClass == ContentClass.AUDIO_IMAGE || contentClass == ContentClass.FILE_VIDEO
}
