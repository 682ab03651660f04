/*
 * Holds a user's transport permissions and byte thresholds: which networks text and files may use,
 * plus limits defaulting to 25 MiB, 5 MiB and 1 GiB.
 */
package app.renbero.shared.routing

data class UserTransportPolicy(
    val allowLocalNetwork: Boolean = true,
    val allowPeerToPeerWifi: Boolean = false,
    val allowCellularForText: Boolean = true,
    val allowCellularForFiles: Boolean = false,
    val allowRelay: Boolean = true,
    val allowMailbox: Boolean = true,
    val allowLargeFilesOverBle: Boolean = true,
    val allowFileCourier: Boolean = true,
    val largeFileWifiOnlyBytes: Long = 25L * MEBIBYTE,
    val slowBleWarningBytes: Long = 5L * MEBIBYTE,
    val monthlyOnlineLimitBytes: Long = GIBIBYTE,
) {
    /**
     * A negative threshold makes construction throw IllegalArgumentException, while zero is
     * accepted.
     */
    init {
        require(largeFileWifiOnlyBytes >= 0) { "largeFileWifiOnlyBytes must be non-negative" }
        require(slowBleWarningBytes >= 0) { "slowBleWarningBytes must be non-negative" }
        require(monthlyOnlineLimitBytes >= 0) { "monthlyOnlineLimitBytes must be non-negative" }
    }
}
