package app.renbero.mesh

import app.renbero.crypto.AnnouncePayload
import app.renbero.crypto.PrivateEnvelopeCodec
import app.renbero.crypto.noise.HandshakeOutbound
import app.renbero.protocol.RenbeRoPacket
import app.renbero.protocol.PacketType
import app.renbero.protocol.toHex
import app.renbero.trust.IssuedDeviceCredential
import kotlinx.coroutines.launch

class MeshEngine {

    private enum class PublicMessageAuth { Accepted, Deferred, Rejected }

    private fun dispatchAssembled(packet: RenbeRoPacket, address: String, peerIdHint: ByteArray?) { when (packet.type) {
                PacketType.NOISE_HANDSHAKE -> { maybeRelay(packet, address); handleNoiseHandshake(packet) }
                PacketType.NOISE_ENCRYPTED -> { maybeRelay(packet, address); handleNoiseEncrypted(packet) }
                // shared path: sealed mail + store-and-forward courier
                PacketType.SEALED_MAIL     -> { maybeRelay(packet, address); handleSealedMail(packet) }
                PacketType.COURIER         -> { maybeRelay(packet, address); handleCourier(packet, address) }
                PacketType.REQUEST_SYNC    -> { maybeRelay(packet, address); handleRequestSync(packet) }
                // Revocation is applied locally before the packet is forwarded, unlike the other
                // typed branches, which forward first and then handle.
                PacketType.DEVICE_REVOCATION -> { handleDeviceRevocation(packet); maybeRelay(packet, address) }
                // a neighbor advertised the circle markers it currently knows.
                PacketType.CIRCLE_DISCOVERY -> handleCircleDiscovery(packet, address, peerIdHint)
                else -> {
                    // Delivery runs before the relay decision here, so local state such as the
                    // connected flag and the peer registry is updated before the packet is passed
                    // on.
                    dispatchDeliverable(packet, address, peerIdHint)
                    maybeRelay(packet, address)
                }
            }
    }

    // a Noise handshake for us: feed it to the session manager, then on completion
    // bind the static to the peer and flush whatever was queued for it.
    private fun handleNoiseHandshake(packet: RenbeRoPacket) {
        // The relay decision is recomputed here; a handshake that is only passing through is
        // forwarded by the caller but never fed into the session manager.
        if (!RelayPolicy.decide(packet, localPeerId).deliverLocal) return
        val fromHex = packet.senderId
        val outbound = sessions.onHandshakeMessage(fromHex, packet.payload)
        for (o in outbound) when (o) {
            is HandshakeOutbound.Send -> sendHandshakePacket(o.peerId, o.handshakeBytes)
            is HandshakeOutbound.Established -> {
                // A delegated-device check failure tears the session down and records the identity
                // as unencrypted, so later traffic falls back rather than using a session the
                // delegation does not cover.
                if (!authorizeDelegatedSession(fromHex, o.session.remoteStaticPublicKey)) {
                    sessions.invalidate(fromHex)
                    registry.setCryptoIdentity(fromHex, o.session.remoteFingerprint, encrypted = false)
                    emitStatus("Noise session rejected: delegated device certificate invalid/revoked")
                    continue
                }
                // Verification is checked against both the fingerprint and the static key, so a
                // known fingerprint with a different key does not count as verified.
                val verified = trustedContacts.isVerifiedIdentity(
                    fromHex,
                    o.session.remoteFingerprint,
                    o.session.remoteStaticPublicKey
                )
                if (verified) sessions.markVerified(o.session.remoteFingerprint)
                registry.setCryptoIdentity(
                    fromHex,
                    o.session.remoteFingerprint,
                    verified,
                    encrypted = true
                )
                trustedContacts.get(fromHex)?.alias?.let { registry.setAlias(fromHex, it) }
                registry.setStaticPublicKey(fromHex, o.session.remoteStaticPublicKey)
                publishPeers()
                scope.launch {
                    _events.emit(MeshEvent.SessionReady(fromHex.toHex(), o.session.remoteFingerprint, verified))
                }
                // flush anything we queued while the handshake was inflight
                for (plain in o.queued) {
                    // Queued plaintexts that no longer decode as envelopes are dropped silently
                    // rather than blocking the rest of the flush.
                    val env = PrivateEnvelopeCodec.decode(plain) ?: continue
                    // The message must have a durable copy before it is sent; if that cannot be
                    // written, it is skipped rather than sent with no record to retry from.
                    if (!ensureDurablePrivateCopy(
                            fromHex,
                            env.messageId,
                            plain,
                            o.session.remoteStaticPublicKey,
                            privateQueueClass(env.type, env.body)
                        )
                    ) continue
                    // If there is no link for the encrypted frame, the message falls back to the
                    // sealed path, so the flush never loses it.
                    if (!sendEncrypted(fromHex, o.session.encrypt(plain), "dm-flush", privateQueueClass(env.type, env.body))) {
                        enqueueSealedOrFail(fromHex, env.messageId, plain, "noise flush had no link", privateQueueClass(env.type, env.body))
                    }
                    // This counts every flushed message, including those handed to the sealed
                    // fallback.
                    metrics.privateSent += 1
                }
                // The outbox and courier bag are flushed only after the peer's static key and
                // identity are recorded, so they can use the new session.
                flushOutboxFor(fromHex)
                flushCourierBagFor(fromHex)
                emitStatus("Noise session ready ${fromHex.toHex().take(8)} fp=${o.session.shortFp()}")
            }
            is HandshakeOutbound.Failed -> handleNoiseFailure(o)
        }
    }

    private fun handleNoiseFailure(failure: HandshakeOutbound.Failed) {
        val peer = failure.peerId
        emitStatus("Noise handshake fail ${peer.toHex().take(8)}: ${failure.reason}")
        // don't drop queued messages; push them onto the sealed path so
        // delivery still has a chance.
        for (plain in failure.queued) {
            // Entries that fail to decode are skipped; the count in the status below still
            // includes them.
            val env = PrivateEnvelopeCodec.decode(plain) ?: continue
            enqueueSealedOrFail(
                peer,
                env.messageId,
                plain,
                "noise ${failure.reason}",
                privateQueueClass(env.type, env.body)
            )
        }
        if (failure.queued.isNotEmpty()) {
            emitStatus("Noise queued fallback → sealed ${failure.queued.size} for ${peer.toHex().take(8)}")
        }
    }

    private fun handleNoiseEncrypted(packet: RenbeRoPacket) {
        if (!RelayPolicy.decide(packet, localPeerId).deliverLocal) return
        val from = packet.senderId
        val session = sessions.getSession(from)
        if (session == null) {
            emitStatus("No session for encrypted frame from ${from.toHex().take(8)}")
            // re-arm: re-handshake from our side so the next round works
            sessions.beginInitiator(from)?.let { sendHandshakePacket(it.peerId, it.handshakeBytes) }
            return
        }
        // Any decrypt error makes the session unusable. It is invalidated and the peer is marked
        // unencrypted, so the next frame starts a fresh handshake through the no-session branch.
        val plainBytes = try { session.decrypt(packet.payload) } catch (e: Exception) {
            emitStatus("Decrypt fail ${from.toHex().take(8)}: ${e.message}")
            sessions.invalidate(from)
            registry.setCryptoIdentity(from, session.remoteFingerprint, encrypted = false)
            publishPeers()
            return
        }
        // The envelope is tied to both the transport sender and the session static key, so an
        // envelope relayed under a different identity is refused.
        val inner = decodePrivateMessage(
            plainBytes,
            expectedPeerId = from,
            expectedNoiseStatic = session.remoteStaticPublicKey,
            allowLegacyNoise = appPrefs.legacyPrivateCompatibility()
        )
        if (inner == null) {
            emitStatus("Bad/auth-failed private envelope from ${from.toHex().take(8)}")
            return
        }
        val verified = trustedContacts.isVerifiedIdentity(
            from,
            session.remoteFingerprint,
            session.remoteStaticPublicKey
        )
        registry.setCryptoIdentity(from, session.remoteFingerprint, verified, encrypted = true)
        publishPeers()
        handleDecodedPrivate(inner, packet.ttl)
    }

    // deliver a packet addressed to us according to its type
    private fun dispatchDeliverable(packet: RenbeRoPacket, address: String, peerIdHint: ByteArray?) {
        if (!RelayPolicy.decide(packet, localPeerId).deliverLocal) {
            // not for us — but still tag the peer connected
            if (peerIdHint != null) registry.setConnected(peerIdHint, true, address)
            // Even packets that are not for us refresh the peer list, because the connected flag
            // may have changed.
            publishPeers(); return
        }
        when (packet.type) {
            PacketType.CIRCLE_DISCOVERY -> handleCircleDiscovery(packet, address, peerIdHint)
            PacketType.ANNOUNCE -> {
                val ann = AnnouncePayload.decode(packet.payload, packet.senderId.toHex())
                val existing = registry.get(packet.senderId)
                val directAnnounce =
                    CourierSprayPlanner.isDirectAnnounceIngress(packet.senderId, peerIdHint, packet.ttl, 3)
                // The link is marked connected before signature checking, so direct reachability
                // is recorded even when the announce is not accepted.
                if (directAnnounce) registry.setConnected(packet.senderId, true, address)
                val accepted = acceptSignedAnnounce(packet, ann)

                // Unauthenticated nickname metadata may only create a fallback name.
                // It may never overwrite the name from an authenticated announce.
                if (accepted || existing?.authenticatedAnnounce != true) {
                    registry.setNickname(packet.senderId, ann.nickname)
                }
                if (accepted) {
                    ann.deviceName?.let { registry.setDeviceName(packet.senderId, it) }

                    // Topology state is inferred only from authenticated direct
                    // ingress. Relayed links are never promoted to the local adjacency set.
                    if (directAnnounce) {
                        val link = normalizeLinkAddress(address)
                        val logicalPeer = "peer:${packet.senderId.toHex()}"
                        // put returns the previous value, so topology is reported as changed only
                        // when this link maps to a new logical peer.
                        if (authenticatedLinkPeers.put(link, logicalPeer) != logicalPeer) noteTopologyChanged()
                    }

                    // A signed ANNOUNCE either carries a delegation or
                    // demotes the peer to root-only.
                    val delegation = ann.delegatedCredential
                    if (delegation == null) {
                        delegatedPeers.remove(packet.senderId.toHex())
                    } else {
                        delegatedPeers[packet.senderId.toHex()] = IssuedDeviceCredential(
                            delegation.certificate,
                            delegation.rootSigningPublicKey.copyOf()
                        )
                    }
                    registry.setAuthenticatedAnnounce(packet.senderId, true)

                    val rootId = ann.authenticatedPersonRootIdentityId()
                    if (rootId != null) {
                        registry.setPersonRootIdentityId(packet.senderId, rootId)

                        // If another device of the same person root already has a local
                        // alias, reuse it for this device.
                        val personRootHex = "root:${rootId.toHex()}"
                        // The first non-blank alias found on another device of the same root is
                        // used; the device itself is excluded so its own empty alias cannot match.
                        val alias = registry.peersForPerson(personRootHex)
                            .asSequence()
                            .filterNot { it.peerId.contentEquals(packet.senderId) }
                            .mapNotNull { peer -> peer.alias?.trim()?.takeIf { it.isNotEmpty() } }
                            .firstOrNull()
                        // The registry alias is updated only if the trusted-contact store accepted
                        // the alias.
                        if (alias != null &&
                            trustedContacts.setAlias(packet.senderId, alias)) {
                            registry.setAlias(packet.senderId, alias)
                        }
                    }
                    ann.capabilities?.let { registry.setCapabilities(packet.senderId, it) }
                    ann.staticPublicKey?.let { registry.setStaticPublicKey(packet.senderId, it) }
                    ann.signingPublicKey?.let { registry.setSigningPublicKey(packet.senderId, it) }
                    ann.fingerprint()?.let { fingerprint ->
                        val verified = trustedContacts.isVerifiedIdentity(
                            packet.senderId,
                            fingerprint,
                            ann.staticPublicKey,
                            ann.signingPublicKey
                        )
                        if (verified) sessions.markVerified(fingerprint)
                        registry.setCryptoIdentity(packet.senderId, fingerprint, verified)
                    }
                    trustedContacts.get(packet.senderId)?.alias?.let {
                        registry.setAlias(packet.senderId, it)
                    }
                    // Deferred public messages are released first, since they were waiting for
                    // exactly this signed announce. After that come private outbox, courier and
                    // sync.
                    flushPendingPublicFor(packet.senderId)
                    flushOutboxFor(packet.senderId)
                    flushCourierBagFor(packet.senderId)
                    requestSyncFrom(packet.senderId)
                }
                publishPeers()
                scope.launch {
                    _events.emit(
                        MeshEvent.RxAnnounce(
                            packet.senderId.toHex(),
                            ann.nickname,
                            packet.ttl,
                            if (accepted) ann.fingerprint() else null
                        )
                    )
                }
            }
            PacketType.MESSAGE -> when (authenticatePublicMessage(packet)) {
                PublicMessageAuth.Accepted -> deliverPublicMessage(
                    packet,
                    address,
                    CourierSprayPlanner.isDirectIngress(packet.senderId, peerIdHint)
                )
                // offer returns false when the bounded deferral buffer is full. That message is
                // counted as rejected and dropped.
                PublicMessageAuth.Deferred -> if (pendingPublic.offer(packet, address)) {
                    metrics.messageSigDeferred += 1
                    emitStatus("MESSAGE waiting for signed ANNOUNCE ← ${packet.senderId.toHex().take(8)}")
                } else {
                    // the bounded deferral buffer is full
                    metrics.messageSigRejected += 1
                    emitStatus("MESSAGE deferred buffer full ← ${packet.senderId.toHex().take(8)}")
                }
                PublicMessageAuth.Rejected -> {}
            }
            else -> {}
        }
    }

}
