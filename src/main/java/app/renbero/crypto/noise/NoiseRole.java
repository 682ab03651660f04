/*
 * Names which side of a Noise handshake a party plays.
 */
package app.renbero.crypto.noise;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum NoiseRole {
    INITIATOR, RESPONDER;

    private static final EnumEntries<NoiseRole> entries = EnumEntriesKt.enumEntries(values());
}
