/*
 * An X.509 PublicKey that encodes publicKeyInfo through PublicKeyEncoder once and reuses the
 * stored result. Equality and hash code both compare those encoded bytes.
 */
package app.keys;

import app.keys.encoding.PublicKeyEncoder;

import app.keys.util.ByteUtils;

import c9.h_2;

import java.security.Key;
import java.security.PublicKey;
import java.util.Arrays;

public final class EncodedPublicKey
        implements PublicKey, Key {
    public transient String algorithm;
    public transient h_2 publicKeyInfo;
    /**
     * Null means not yet computed. Because the first result is kept, changes to publicKeyInfo
     * after the first getEncoded call are not re-encoded.
     */
    public transient byte[] encoded;


    @Override
    public String getFormat() {
        return "X.509";
    }

    @Override
    public String getAlgorithm() {
        return algorithm;
    }

    @Override
    public byte[] getEncoded() {
        if (encoded == null) {
            this.encoded = PublicKeyEncoder.encode(publicKeyInfo);
        }
        // Callers receive the result of ByteUtils.copy on the stored array, not the field itself.
        return ByteUtils.copy(encoded);
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }

        if (object instanceof EncodedPublicKey) {
            EncodedPublicKey other = (EncodedPublicKey) object;
            return Arrays.equals(getEncoded(), other.getEncoded());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return ByteUtils.arrayHashCode(getEncoded());
    }
}
