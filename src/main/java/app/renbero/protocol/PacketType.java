/*
 * Lists the protocol packet types, each tied to a fixed integer wire code, and maps a code back to
 * its type. The codes do not follow declaration order: SEALED_MAIL is 19 but is declared after
 * REQUEST_SYNC at 33. For that reason lookup compares codes across the entries rather than
 * indexing by position. All 13 codes are distinct.
 */
package app.renbero.protocol;

import kotlin.enums.EnumEntries;

import kotlin.enums.EnumEntriesKt;

import java.util.Iterator;

public enum PacketType {
    ANNOUNCE(1),
    MESSAGE(2),
    NOISE_HANDSHAKE(16),
    NOISE_ENCRYPTED(17),
    ACK(18),
    FRAGMENT(32),
    REQUEST_SYNC(33),
    SEALED_MAIL(19),
    COURIER(34),
    DEVICE_REVOCATION(35),
    CIRCLE_DISCOVERY(36),
    CHANNEL_POST(37),
    SYNC_DIGEST(38);
    
    private static final EnumEntries<PacketType> $ENTRIES = EnumEntriesKt.enumEntries(values());
    public static final Companion Companion = new Companion();
    private final int code;

    PacketType(int code) {
        this.code = code;
    }

    public static EnumEntries<PacketType> getEntries() {
        return $ENTRIES;
    }

    /**
     * Static entry point that forwards to the Companion lookup.
     */
    public static PacketType fromCode(int code) {
        return Companion.fromCode(code);
    }

    public final int getCode() {
        return this.code;
    }

    public static final class Companion {
        private Companion() {
        }

        // Returns the type carrying the given wire code, or null when none matches.
        public final PacketType fromCode(int code) {
            // Walks the entries in declaration order and returns the first one whose code matches.
            // For example, fromCode(17) yields NOISE_ENCRYPTED, while an unassigned code such as 3
            // runs past every entry and yields null, so callers must check for null.
            Iterator<PacketType> iterator = PacketType.getEntries().iterator();
            while (iterator.hasNext()) {
                PacketType type = iterator.next();
                if (type.getCode() == code) {
                    return type;
                }
            }
            return null;
        }
    }
}
