/*
 * Closed range of protocol version numbers, from minimum to maximum. A minimum below 1 is rejected
 * before the order is checked. So (0, 3) reports the minimum error, (3, 2) reports an invalid
 * range, and (2, 2) is a valid range of one version.
 */
package app.transport.session;

public final class ProtocolRange {
    public final int maximum;
    public final int minimum;

    public ProtocolRange(int minimum, int maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
        if (minimum < 1) {
            throw new IllegalArgumentException("minimum protocol must be positive");
        } else if (maximum < minimum) {
            throw new IllegalArgumentException("invalid protocol range");
        }
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ProtocolRange)) {
            return false;
        }
        ProtocolRange protocolRange = (ProtocolRange) other;
        if (this.minimum != protocolRange.minimum) {
            return false;
        }
        if (this.maximum == protocolRange.maximum) {
            return true;
        }
        return false;
    }

    public final int hashCode() {
        // Computes 31 * minimum + maximum, since Integer.hashCode returns the value itself. So (1,
        // 2) gives 33 and (2, 1) gives 63.
        return Integer.hashCode(this.maximum) + (Integer.hashCode(this.minimum) * 31);
    }

    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder("ProtocolRange(minimum=");
        stringBuilder.append(this.minimum);
        stringBuilder.append(", maximum=");
        stringBuilder.append(this.maximum);
        stringBuilder.append(")");
        return stringBuilder.toString();
    }
}
