/*
 * Holds a circle device's serial with its 32-byte signing and Noise public keys. Both keys are
 * copied on construction and on every read, and a wrong length throws IllegalArgumentException.
 */
package app.renbero.shared.circle

import app.renbero.shared.trust.DeviceSerial

class CircleDevice(
  val serial: DeviceSerial,
  signingPublicKey: ByteArray,
  noisePublicKey: ByteArray,
) {
  private val signingKey = signingPublicKey.copyOf()
  private val noiseKey = noisePublicKey.copyOf()

  init {
    require(signingKey.size == 32) { "invalid device signing key" }
    require(noiseKey.size == 32) { "invalid device Noise key" }
  }

  fun copySigningPublicKey(): ByteArray = signingKey.copyOf()

  fun copyNoisePublicKey(): ByteArray = noiseKey.copyOf()
}
