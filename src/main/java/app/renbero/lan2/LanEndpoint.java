/*
 * Value object for one resolved peer (service name, address and port), compared field by field in
 * equals and hashCode so two resolutions of the same peer are equal.
 */
package app.renbero.lan2;

import java.net.InetAddress;
import java.util.Objects;

public final class LanEndpoint {
    public final String serviceName;
    public final InetAddress address;
    public final int port;

    public LanEndpoint(String serviceName, InetAddress address, int port) {
        this.serviceName = serviceName;
        this.address = address;
        this.port = port;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LanEndpoint)) {
            return false;
        }
        LanEndpoint other = (LanEndpoint) o;
        if (!Objects.equals(serviceName, other.serviceName)) {
            return false;
        }
        if (!Objects.equals(address, other.address)) {
            return false;
        }
        return port == other.port;
    }

    @Override
    public final int hashCode() {
        // Folds the fields with multiplier 31. serviceName and address must be non-null here,
        // although equals tolerates nulls.
        int result = serviceName.hashCode() * 31;
        result = (address.hashCode() + result) * 31;
        return Integer.hashCode(port) + result;
    }

    @Override
    public final String toString() {
        return "AndroidLanEndpoint(serviceName=" + serviceName + ", address=" + address
                + ", port=" + port + ")";
    }
}
