/*
 * Holds one shared SecureRandom, which ChatScreenParams uses for offer nonces.
 */
package app.sorting;

import java.security.SecureRandom;

public abstract class TransferCrypto {
    public static final SecureRandom random = new SecureRandom();
}
