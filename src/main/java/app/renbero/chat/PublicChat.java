/*
 * Stateless singleton destination: every PublicChat equals every other, all share one fixed hash,
 * and toString returns "PublicChat", so it can serve as a comparison value or map key.
 */
package app.renbero.chat;

public final class PublicChat extends Destination {
    public static final PublicChat INSTANCE = new PublicChat();

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PublicChat)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return -1401509108;
    }

    @Override
    public final String toString() {
        return "PublicChat";
    }
}
