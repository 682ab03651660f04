/*
 * Holds one epoch of a circle's membership, signed or not yet signed, and rejects at construction
 * any state that breaks the circle's structural rules. The byte arrays and the member list are
 * copied when the manifest is built, and the copy methods hand out fresh arrays, so callers cannot
 * change a built manifest.
 */
package app.renbero.shared.circle

class CircleManifest(
    val circleId: CircleId,
    val epoch: Long,
    previousManifestHash: ByteArray,
    val issuedAtMs: Long,
    val signerRootIdentityId: CircleRootId,
    members: List<CircleMember>,
    signature: ByteArray
) {
    private val previousHash = previousManifestHash.copyOf()
    val members: List<CircleMember> = members.toList()
    private val signatureBytes = signature.copyOf()

    init {
        require(epoch >= 1L) { "invalid circle epoch" }
        require(previousHash.size == 32) { "invalid previous manifest hash" }
        require(issuedAtMs >= 0L) { "invalid manifest time" }
        require(this.members.isNotEmpty()) { "circle must have members" }
        require(this.members.size <= 20) { "too many circle members" }
        // An empty signature is the unsigned form that CircleManifestIssuer expects, and 64 bytes
        // is the only signed length allowed.
        require(signatureBytes.size == 0 || signatureBytes.size == 64) { "invalid manifest signature" }
        // The first epoch links to an all-zero hash; every later epoch must link to a real one.
        require(if (epoch == 1L) previousHash.all { it == 0.toByte() } else previousHash.any { it != 0.toByte() }) {
            "invalid previous manifest link"
        }

        val rootIds = this.members.map { it.rootIdentityId.copyBytes() }
        require(isStrictlySorted(rootIds)) { "members must be canonical" }
        require(this.members.all { it.joinedEpoch <= epoch }) { "member joins after manifest epoch" }
        val deviceSerials = this.members.flatMap { member -> member.devices.map { it.serial.copyBytes() } }
        // Serials are compared as hex strings because Kotlin arrays use identity equality inside a
        // set. Serials must be unique across all members, not only within one member.
        require(deviceSerials.map { it.toHex() }.toSet().size == deviceSerials.size) { "duplicate device serial" }
        require(this.members.count { it.role == CircleRole.OWNER } == 1) { "circle requires exactly one owner" }
        require(
            this.members.any {
                // The signer must be listed in this manifest itself, either as the single owner or
                // as an admin.
                it.rootIdentityId == signerRootIdentityId && it.role in setOf(CircleRole.OWNER, CircleRole.ADMIN)
            }
        ) { "manifest signer must be owner or admin" }
    }

    fun copyPreviousManifestHash(): ByteArray = previousHash.copyOf()

    fun copySignature(): ByteArray = signatureBytes.copyOf()

    fun member(rootIdentityId: CircleRootId): CircleMember? = members.firstOrNull { it.rootIdentityId == rootIdentityId }
}
