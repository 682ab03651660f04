package app.renbero.mesh

import app.renbero.crypto.AnnouncePayload
import app.renbero.crypto.Ed25519Keys
import app.renbero.crypto.IdentityKeys
import app.renbero.crypto.PacketSigner
import app.renbero.crypto.PrivateMsgType
import app.renbero.crypto.requiredDelegatedPermission
import app.renbero.crypto.noise.NoiseCrypto
import app.renbero.protocol.RenbeRoPacket
import app.renbero.protocol.PacketType
import app.renbero.protocol.toHex
import app.renbero.shared.circle.CircleDiscoveryOffer
import app.renbero.shared.circle.CircleDiscoveryOfferCodec
import app.renbero.shared.circle.CircleDiscoveryQueryCodec
import app.renbero.shared.circle.CircleEnrollmentQrCodec
import app.renbero.shared.circle.CircleInviteCodec
import app.renbero.shared.core.QueueClass
import app.renbero.shared.trust.DeviceAuthorization
import app.renbero.shared.trust.DeviceRevocationStatementCodec
import app.renbero.shared.trust.PairingQrTextCodec
import app.renbero.store.MeshMetrics
import app.renbero.store.TrustedContactStore
import app.renbero.trust.AndroidDeviceTrustService
import app.renbero.trust.IssuedDeviceCredential
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs

class MeshEngine {
    private var circleDiscoveryExpiresAtMs: Long = 0L
    private var circleDiscoveryNonce: ByteArray? = null
    private var circleDiscoveryOfferProvider: ((ByteArray, Long) -> List<CircleDiscoveryOffer>)? = null
    private val identity: IdentityKeys
    private val registry: PeerRegistry
    private val deviceTrust: AndroidDeviceTrustService
    private val localPeerId: ByteArray
    private val trustedContacts: TrustedContactStore
    private val delegatedPeers: Map<String, IssuedDeviceCredential>
    private val fieldRevokedCredentialRejected: ConcurrentHashMap.KeySetView<String, Boolean>
    private val authenticatedLinkPeers: ConcurrentHashMap<String, String>
    private val metrics: MeshMetrics
    private val circleDiscoveryQueryGate: MinIntervalGate
    private val discoveredCircleInvites: LinkedHashMap<String, DiscoveredCircleInvite>

    private fun handleCircleDiscovery(packet: RenbeRoPacket, srcAddress: String, srcPeerId: ByteArray?) {
        val linkId = normalizeLinkAddress(srcAddress)
        // Discovery is link-local. The packet must come from the peer authenticated on this exact
        // link, and must be signed with ttl 0 so it is never relayed.
        if (!CourierSprayPlanner.isAuthenticatedDirectIngress(
                packetSenderId = packet.senderId,
                srcPeerId = srcPeerId,
                authenticatedPeerId = authenticatedLinkPeers[linkId]
            )
        ) return
        if (packet.ttl != 0 || packet.signature == null) return
        // A Deferred result, meaning the sender's signing key is not yet known, is rejected here
        // along with Rejected.
        if (authenticateSignedPacket(packet) != PublicMessageAuth.Accepted) return
        val now = System.currentTimeMillis()
        val query = CircleDiscoveryQueryCodec.decode(packet.payload)
        if (query != null) {
            // Only broadcast queries are answered, directly over the link they arrived on.
            if (packet.recipientId != null) return
            // Stale or future-dated queries are ignored, and the per-sender gate limits how often
            // one peer can trigger offers.
            if (
                now > query.expiresAtMs ||
                query.issuedAtMs > now ||
                !circleDiscoveryQueryGate.allow(packet.senderId.toHex())
            ) return
            // At most four offers are sent per query. Each one is signed, addressed to the
            // querier, and sent only to the address the query came from.
            circleDiscoveryOfferProvider?.invoke(query.copyScanNonce(), now)
                .orEmpty()
                .take(4)
                .forEach { offer ->
                    originateToAddresses(
                        signedPublicPacket(
                            payload = CircleDiscoveryOfferCodec.encode(offer),
                            type = PacketType.CIRCLE_DISCOVERY,
                            recipientId = packet.senderId,
                            ttl = 0
                        ),
                        listOf(srcAddress),
                        "circle-discovery-offer",
                        QueueClass.CONTROL
                    )
                }
            return
        }
        val offer = CircleDiscoveryOfferCodec.decode(packet.payload) ?: return
        val (scanNonce, expiresAt) = synchronized(this) {
            // Discovery offers are only accepted while a local scan is active. With no scan nonce,
            // every offer is dropped, and the nonce is copied under the lock so a concurrent
            // rescan cannot change it mid-check.
            val nonce = circleDiscoveryNonce ?: return
            nonce.copyOf() to circleDiscoveryExpiresAtMs
        }
        val destination = packet.recipientId ?: return
        // An offer must be addressed to this device, echo the current scan nonce, arrive before
        // the scan expires, and carry an advertised time within two minutes either side of the
        // local clock.
        if (
            !destination.contentEquals(localPeerId) ||
            !offer.copyScanNonce().contentEquals(scanNonce) ||
            now >= expiresAt ||
            abs(now - offer.advertisedAtMs) > 120_000L
        ) return
        val bundle = CircleEnrollmentQrCodec.decode(offer.enrollmentBundle) ?: return
        val entry = PairingQrTextCodec.decode(bundle.pairingCode) ?: return
        // The inviter binding is checked end to end: the pairing entry's Noise key must hash to
        // the sender's peer id, its signing key must match the key already registered for that
        // sender, and its serial and root id must match the invite. The invite signature is
        // verified last, after these cheaper checks.
        if (
            !NoiseCrypto.peerIdFromStatic(entry.deviceNoisePublicKey).contentEquals(packet.senderId) ||
            registry.get(packet.senderId)?.signingPublicKey?.contentEquals(entry.deviceSigningPublicKey) != true ||
            entry.deviceSerial != bundle.invite.inviterDeviceSerial ||
            !NoiseCrypto.sha256(entry.deviceSigningPublicKey).contentEquals(bundle.invite.inviterRootIdentityId.copyBytes()) ||
            !Ed25519Keys.verify(
                entry.deviceSigningPublicKey,
                CircleInviteCodec.encodeForSigning(bundle.invite),
                bundle.invite.copySignature()
            ) ||
            now > bundle.invite.expiresAtMs ||
            bundle.invite.issuedAtMs > now
        ) return
        // The invite id is the SHA-256 of the full encoded invite, so a repeated offer of the same
        // invite overwrites its cache entry instead of adding a new one.
        val inviteId = NoiseCrypto.sha256(CircleInviteCodec.encode(bundle.invite)).toHex()
        synchronized(this) {
            // The invite cache holds at most 32 entries. When it is full, an already known invite
            // is still refreshed, but a new one is dropped rather than evicting another.
            if (!discoveredCircleInvites.containsKey(inviteId) && discoveredCircleInvites.size >= 32) {
                return
            }
            discoveredCircleInvites[inviteId] = DiscoveredCircleInvite(
                inviteId,
                packet.senderId.toHex(),
                offer,
                now
            )
        }
    }
    private enum class PublicMessageAuth {
        Accepted,
        Deferred,
        Rejected
    }

    /**
     * This returns Deferred instead of Rejected when the sender has no stored key, so callers can
     * choose to wait for an announce.
     */
    private fun authenticateSignedPacket(packet: RenbeRoPacket): PublicMessageAuth {
        if (packet.signature == null) return PublicMessageAuth.Rejected
        val stored = registry.get(packet.senderId)?.signingPublicKey
        return if (stored == null) PublicMessageAuth.Deferred
        else if (PacketSigner.verify(packet, stored)) PublicMessageAuth.Accepted
        else PublicMessageAuth.Rejected
    }

    private fun pruneDiscoveredCircleInvites(nowMs: Long) {
        discoveredCircleInvites.entries.removeAll {
            // An entry expires 15 seconds after it was received, or 30 seconds after the offer's
            // advertised time, whichever comes first.
            nowMs - it.value.receivedAtMs > 15_000L || nowMs >= it.value.offer.advertisedAtMs + 30_000L
        }
    }

    /**
     * This accepts an announce only if it is signed by its own advertised key and its sender id
     * derives from its Noise static key. Any delegated credential must match both keys and pass
     * validation, and a verified contact's identity must be unchanged. Each failure increments
     * announceSigRejected.
     */
    private fun acceptSignedAnnounce(packet: RenbeRoPacket, ann: AnnouncePayload): Boolean {
        if (packet.signature == null) {
            metrics.announceUnsigned++
            return false
        }
        val pk = ann.signingPublicKey
        if (pk == null) {
            metrics.announceSigRejected++
            emitStatus("ANNOUNCE signed but missing ed25519 pub")
            return false
        }
        if (!PacketSigner.verify(packet, pk)) {
            metrics.announceSigRejected++
            emitStatus("ANNOUNCE bad signature ← ${packet.senderId.toHex().take(8)}")
            return false
        }
        val noiseStatic = ann.staticPublicKey
        if (noiseStatic == null || noiseStatic.size != 32) {
            metrics.announceSigRejected++
            emitStatus("ANNOUNCE signed but missing Noise static")
            return false
        }
        if (!NoiseCrypto.peerIdFromStatic(noiseStatic).contentEquals(packet.senderId)) {
            metrics.announceSigRejected++
            emitStatus("ANNOUNCE peerId≠SHA256(static)[0:8]")
            return false
        }
        ann.delegatedCredential?.let { credential ->
            val certificate = credential.certificate
            // A remote revocation is recorded in fieldRevokedCredentialRejected before the
            // authorization check. The record is kept even if the credential would have failed for
            // another reason.
            val remotelyRevoked = deviceTrust.remoteRevocationSnapshot().any {
                it.rootIdentityId.contentEquals(certificate.rootIdentityId) &&
                    it.deviceSerial == certificate.serial
            }
            if (remotelyRevoked) {
                fieldRevokedCredentialRejected += pairingRevocationSubjectKey(
                    certificate.rootIdentityId,
                    certificate.serial
                )
            }
            val authorized = certificate.deviceNoisePublicKey.contentEquals(noiseStatic) &&
                certificate.deviceSigningPublicKey.contentEquals(pk) &&
                !remotelyRevoked &&
                deviceTrust.validatePresentedCredential(
                    IssuedDeviceCredential(certificate, credential.rootSigningPublicKey)
                ) == DeviceAuthorization.ALLOWED
            if (!authorized) {
                metrics.announceSigRejected++
                emitStatus("ANNOUNCE delegated certificate invalid/revoked")
                return false
            }
        }
        // Identity pinning applies only to contacts marked verified. Unverified contacts may
        // present new keys.
        val contact = trustedContacts.get(packet.senderId)
        if (
            contact?.verified == true &&
            !trustedContacts.isVerifiedIdentity(
                peerId = packet.senderId,
                fingerprint = NoiseCrypto.fingerprint(noiseStatic),
                noiseStatic = noiseStatic,
                signingPublicKey = pk
            )
        ) {
            metrics.announceSigRejected++
            emitStatus("ANNOUNCE identity changed for verified peer ${packet.senderId.toHex().take(8)}")
            return false
        }
        metrics.announceSigOk++
        return true
    }

    private fun authorizeDelegatedSession(peerId: ByteArray, remoteNoiseStatic: ByteArray): Boolean {
        // A peer with no stored delegated credential is allowed, so this gates only delegated
        // devices.
        val stored = delegatedPeers[peerId.toHex()] ?: return true
        val remotelyRevoked = deviceTrust.remoteRevocationSnapshot().any {
            it.rootIdentityId.contentEquals(stored.certificate.rootIdentityId) &&
                it.deviceSerial == stored.certificate.serial
        }
        if (remotelyRevoked) {
            fieldRevokedCredentialRejected += pairingRevocationSubjectKey(
                stored.certificate.rootIdentityId,
                stored.certificate.serial
            )
        }
        // The session's remote Noise key must be the device key named in the stored certificate.
        return stored.certificate.deviceNoisePublicKey.contentEquals(remoteNoiseStatic) &&
            !remotelyRevoked &&
            deviceTrust.validatePresentedCredential(stored) == DeviceAuthorization.ALLOWED
    }

    private fun authorizeDelegatedOperation(peerId: ByteArray, type: PrivateMsgType): Boolean {
        val stored = delegatedPeers[peerId.toHex()] ?: return true
        // A revocation is checked before permissions, so a revoked device is refused for every
        // message type.
        if (deviceTrust.isRemotelyRevoked(stored.certificate.rootIdentityId, stored.certificate.serial)) {
            fieldRevokedCredentialRejected += pairingRevocationSubjectKey(
                stored.certificate.rootIdentityId,
                stored.certificate.serial
            )
            return false
        }
        val required = requiredDelegatedPermission(type)
        return deviceTrust.authorizePresentedCredential(stored, required) == DeviceAuthorization.ALLOWED
    }

    private fun broadcastDeviceRevocations() {
        // Every local revocation statement is rebroadcast on each call, signed by this device,
        // using the control queue.
        deviceTrust.localRevocationStatements().forEach { statement ->
            val packet = RenbeRoPacket(
                type = PacketType.DEVICE_REVOCATION,
                ttl = originTtl(PacketType.DEVICE_REVOCATION),
                timestamp = System.currentTimeMillis(),
                senderId = localPeerId,
                payload = DeviceRevocationStatementCodec.encode(statement)
            )
            originate(
                packet = PacketSigner.sign(packet, identity.signingPrivateKey()),
                hint = "device-revocation",
                queueClass = QueueClass.CONTROL
            )
        }
    }

}
