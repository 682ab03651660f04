/*
 * Holds one person's devices and names, deriving a display name, a preferred device and whether
 * every device is fingerprint-verified.
 */
package app.renbero.mesh

data class PersonInfo(
    val identityKey: String,
    val profileName: String?,
    val localAlias: String?,
    val devices: List<PeerInfo>,
    val linkedByAuthenticatedRoot: Boolean,
    val conflictingProfileNames: Boolean,
) {
    /**
     * A local alias, when set, wins over the profile name.
     */
    val displayName: String? get() = localAlias ?: profileName
    /**
     * Uses the first listed device, so an empty devices list throws NoSuchElementException.
     */
    val preferredDevice: PeerInfo get() = devices.first()
    val allDevicesVerified: Boolean get() = devices.all { it.fingerprintVerified }
}
