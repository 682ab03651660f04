/*
 * Adapts IdentityKeys to the RootIdentitySigner interface, passing each call directly to the
 * matching identity-key method.
 */
package app.renbero.trust

import app.renbero.crypto.IdentityKeys

internal class IdentityRootSigner(private val identity: IdentityKeys) : RootIdentitySigner {
    override fun rootIdentityId(): ByteArray = identity.rootIdentityId()
    override fun signingPublicKey(): ByteArray = identity.signingPublicKey()
    override fun sign(message: ByteArray): ByteArray = identity.signWithIdentity(message)
}
