/*
 * A PKCS#8 PrivateKey whose encoded form is rebuilt by KeyEncoder from keyInfo and attributes on
 * every getEncoded call, with no caching. equals and hashCode both work on those freshly encoded
 * bytes, so two instances compare by content rather than by identity.
 */
package app.keys;

import app.renbero.internal.KeyEncoder;

import app.keys.encoding.SessionInfo;

import app.keys.util.ByteUtils;

import c9.g;

import java.io.IOException;
import java.security.Key;
import java.security.PrivateKey;
import java.util.Arrays;

public final class EncodedPrivateKey
        implements PrivateKey, Key {
    /**
     * Fields are set directly by KeyFactorySpi after construction; transient keeps them out of
     * default Java serialization.
     */
    public transient String algorithm;
    public transient g keyInfo;
    public transient SessionInfo attributes;


    @Override
    public String getFormat() {
        return "PKCS#8";
    }

    @Override
    public String getAlgorithm() {
        return algorithm;
    }

    @Override
    public byte[] getEncoded() {
        try {
            return KeyEncoder.encode(keyInfo, attributes).getEncoded();
        } catch (IOException e) {
            // An encoding failure gives null instead of an exception, and equals and hashCode then
            // work with that null.
            return null;
        }
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }

        if (object instanceof EncodedPrivateKey) {
            EncodedPrivateKey other = (EncodedPrivateKey) object;
            return Arrays.equals(getEncoded(), other.getEncoded());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return ByteUtils.arrayHashCode(getEncoded());
    }
}
