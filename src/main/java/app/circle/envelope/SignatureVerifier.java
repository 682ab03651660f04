/*
 * Function adapter that checks a signature over a message against the public key it was built
 * with, returning the boolean from Ed25519Keys.verify as the function result.
 */
package app.circle.envelope;

import app.renbero.crypto.Ed25519Keys;

import kotlin.jvm.functions.Function2;

public final class SignatureVerifier implements Function2 {
    public final int kind;
    public final byte[] publicKey;

    public SignatureVerifier(byte[] publicKey, int kind) {
        this.kind = kind;
        this.publicKey = publicKey;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int kind = this.kind;
        // The first argument is the message and the second the signature; swapping them passes
        // verify the wrong inputs.
        byte[] message = (byte[]) obj;
        byte[] signature = (byte[]) obj2;
        switch (kind) {
            case 0:
                return Ed25519Keys.INSTANCE.verify(publicKey, message, signature);
            default:
                return Ed25519Keys.INSTANCE.verify(publicKey, message, signature);
        }
    }
}
