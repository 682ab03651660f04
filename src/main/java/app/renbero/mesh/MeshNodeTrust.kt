package app.renbero.mesh

import app.renbero.shared.trust.TrustCapability

/** hasTrustCapability: whether the peer (hex id) holds an active trust grant for this capability now. */
fun hasTrustCapability(node: MeshNode, peerHex: String, capability: TrustCapability): Boolean =
    MeshNode.hasCapability(node, peerHex, capability)
