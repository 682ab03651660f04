/*
 * Signs an unsigned revocation by passing its encodeForSigning bytes to the caller's sign
 * function, and returns a copy that carries a copy of the 64-byte signature.
 */
package app.renbero.shared.trust

object DeviceRevocationStatementIssuer {
    fun issue(
        unsignedStatement: DeviceRevocationStatement,
        sign: (ByteArray) -> ByteArray,
    ): DeviceRevocationStatement {
        require(unsignedStatement.signature.isEmpty()) { "revocation must be unsigned" }
        val signature = sign(DeviceRevocationStatementCodec.encodeForSigning(unsignedStatement))
        require(signature.size == 64) { "invalid issuer signature" }
        return unsignedStatement.copy(signature = signature.copyOf())
    }
}
