package app.renbero.shared.routing

/** Which half of a mailbox exchange a sealed signaling envelope holds; bound into its AAD. */
enum class EncryptedSignalingKind { OFFER, ANSWER }
