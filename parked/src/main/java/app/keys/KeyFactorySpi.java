/*
 * A key factory for a fixed set of six object identifiers, which it passes to KeyFactoryBase.
 * generatePrivate and generatePublic decode key data into this package's EncodedPrivateKey and
 * EncodedPublicKey. Each takes its algorithm name from the decoded structure. engineGetKeySpec
 * turns those keys back into PKCS#8 or X.509 specs from their encoded bytes. engineTranslateKey
 * accepts only these two classes.
 */
package app.keys;

import app.renbero.internal.PrivateKeyDecoder;
import app.renbero.internal.StringUtils;

import app.keys.encoding.KeyFactoryBase;
import app.keys.encoding.PkcsObjectIds;
import app.keys.encoding.PrivateKeyData;
import app.keys.encoding.PublicKeyData;
import app.keys.encoding.PublicKeyDecoder;
import app.keys.encoding.SignatureObjectIds;

import app.keys.util.AlgorithmNames;

import c9.f_2;
import c9.g;
import c9.h_2;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashSet;

public final class KeyFactorySpi extends KeyFactoryBase {
    /**
     * Holds three PkcsObjectIds and three SignatureObjectIds entries. The static block fills it at
     * class initialization, before any constructor hands it to the base class.
     */
    public static final HashSet SUPPORTED_OIDS = new HashSet();

    static {
        SUPPORTED_OIDS.add(PkcsObjectIds.LEVEL_1);
        SUPPORTED_OIDS.add(PkcsObjectIds.LEVEL_2);
        SUPPORTED_OIDS.add(PkcsObjectIds.LEVEL_3);
        SUPPORTED_OIDS.add(SignatureObjectIds.LEVEL_1);
        SUPPORTED_OIDS.add(SignatureObjectIds.LEVEL_2);
        SUPPORTED_OIDS.add(SignatureObjectIds.LEVEL_3);
    }


    public KeyFactorySpi() {
        super(SUPPORTED_OIDS);
    }

    @Override
    public final PrivateKey generatePrivate(
            PrivateKeyData keyInfoData)
            throws IOException {
        EncodedPrivateKey key = new EncodedPrivateKey();
            // Attributes are carried over from the input data; the public-key path has no
            // attributes to copy.
            key.attributes = keyInfoData.attributes;
            key.keyInfo = (g) PrivateKeyDecoder.decode(keyInfoData);
            // The algorithm name is normalized from a value read out of the decoded key structure,
            // so it follows the key data itself.
            key.algorithm = AlgorithmNames.normalize(((f_2) key.keyInfo.d).c);
            return key;
    }

    @Override
    public final PublicKey generatePublic(
            PublicKeyData keyInfoData)
            throws IOException {
        EncodedPublicKey key = new EncodedPublicKey();
            key.publicKeyInfo = (h_2) PublicKeyDecoder.decode(keyInfoData);
            key.algorithm = AlgorithmNames.normalize(((f_2) key.publicKeyInfo.d).c);
            return key;
    }

    @Override
    public final KeySpec engineGetKeySpec(
            Key key, Class keySpec)
            throws InvalidKeySpecException {
        if (key instanceof EncodedPrivateKey) {
            // isAssignableFrom accepts PKCS8EncodedKeySpec or a subclass of it. For example,
            // asking for X509EncodedKeySpec with a private key falls through to the
            // unknown-specification error below.
            if (PKCS8EncodedKeySpec.class.isAssignableFrom(keySpec)) {
                return new PKCS8EncodedKeySpec(((EncodedPrivateKey) key).getEncoded());
            }
        } else if (key instanceof EncodedPublicKey) {
            if (X509EncodedKeySpec.class.isAssignableFrom(keySpec)) {
                return new X509EncodedKeySpec(((EncodedPublicKey) key).getEncoded());
            }
        } else {
            throw new InvalidKeySpecException("Unsupported key type: " + key.getClass() + ".");
        }
        // Reached only when the key type is supported but the requested spec class does not match
        // it.
        throw new InvalidKeySpecException(StringUtils.concat("Unknown key specification: ", keySpec, "."));
    }

    @Override
    public final Key engineTranslateKey(Key key)
            throws InvalidKeyException {
        // Keys of this factory's own classes are returned unchanged; keys of any other class are
        // rejected rather than converted.
        if (key instanceof EncodedPrivateKey) {
            return key;
        } else if (key instanceof EncodedPublicKey) {
            return key;
        }
        throw new InvalidKeyException("Unsupported key type");
    }
}
