package app.renbero.crypto.noise;

import enumlist.EnumEntryListBase;

import galrabex.AcceptedAnswer;

/**
 * Which side of the handshake this endpoint plays.
 */
public enum NoiseRole {
    INITIATOR, RESPONDER;

    private static final EnumEntryListBase entries = AcceptedAnswer.enumEntries(values());
}
