package app.renbero.chat;

import java.util.Objects;

/** The circles screen, opened on one circle when circleId (hex) is set, else on the list. */
public final class CirclesDestination extends Destination {
    public final String circleId;

    public CirclesDestination(String circleId) {
        this.circleId = circleId;
    }

    @Override
    public boolean equals(Object other) {
        // Equality is by circleId, null included, so two list screens count as the same
        // destination.
        return this == other || (other instanceof CirclesDestination && Objects.equals(circleId, ((CirclesDestination) other).circleId));
    }

    @Override
    public int hashCode() {
        // The hash follows circleId, the same as equals, so equal destinations hash alike.
        return Objects.hashCode(circleId);
    }
}
