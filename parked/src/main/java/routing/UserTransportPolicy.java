/*
 * Stores user transport permissions as eight allow flags and two byte thresholds. Its only logic
 * is a constructor check that both thresholds are non-negative. equals compares all ten stored
 * fields. hashCode and toString also include slowBleWarningBytes, fixed at 5242880, which has no
 * field and plays no part in equals. Because that term is the same for every instance, equal
 * policies still produce equal hashes.
 */
package routing;

public final class UserTransportPolicy {
    /**
     * None of the allow flags is checked; each is stored exactly as given.
     */
    public final boolean allowLocalNetwork;
    public final boolean allowPeerToPeerWifi;
    public final boolean allowCellularForText;
    public final boolean allowCellularForFiles;
    public final boolean allowRelay;
    public final boolean allowMailbox;
    public final boolean allowLargeFilesOverBle;
    public final boolean allowFileCourier;
    /**
     * Zero is accepted and any negative value throws, so for example -1 fails construction.
     */
    public final long largeFileWifiOnlyBytes;
    /**
     * The same rule applies here: zero passes and negative values throw.
     */
    public final long monthlyOnlineLimitBytes;

    public UserTransportPolicy(
            boolean allowLocalNetwork,
            boolean allowPeerToPeerWifi,
            boolean allowCellularForText,
            boolean allowCellularForFiles,
            boolean allowRelay,
            boolean allowMailbox,
            boolean allowLargeFilesOverBle,
            boolean allowFileCourier,
            long largeFileWifiOnlyBytes,
            long monthlyOnlineLimitBytes) {
        this.allowLocalNetwork = allowLocalNetwork;
        this.allowPeerToPeerWifi = allowPeerToPeerWifi;
        this.allowCellularForText = allowCellularForText;
        this.allowCellularForFiles = allowCellularForFiles;
        this.allowRelay = allowRelay;
        this.allowMailbox = allowMailbox;
        this.allowLargeFilesOverBle = allowLargeFilesOverBle;
        this.allowFileCourier = allowFileCourier;
        this.largeFileWifiOnlyBytes = largeFileWifiOnlyBytes;
        this.monthlyOnlineLimitBytes = monthlyOnlineLimitBytes;

        // Validation runs after all fields are assigned, and a throw means the instance is never
        // handed back.
        if (largeFileWifiOnlyBytes < 0) {
            throw new IllegalArgumentException("largeFileWifiOnlyBytes must be non-negative");
        }
        if (monthlyOnlineLimitBytes < 0) {
            throw new IllegalArgumentException("monthlyOnlineLimitBytes must be non-negative");
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UserTransportPolicy)) {
            return false;
        }
        UserTransportPolicy that = (UserTransportPolicy) obj;
        return allowLocalNetwork == that.allowLocalNetwork &&
               allowPeerToPeerWifi == that.allowPeerToPeerWifi &&
               allowCellularForText == that.allowCellularForText &&
               allowCellularForFiles == that.allowCellularForFiles &&
               allowRelay == that.allowRelay &&
               allowMailbox == that.allowMailbox &&
               allowLargeFilesOverBle == that.allowLargeFilesOverBle &&
               allowFileCourier == that.allowFileCourier &&
               largeFileWifiOnlyBytes == that.largeFileWifiOnlyBytes &&
               monthlyOnlineLimitBytes == that.monthlyOnlineLimitBytes;
    }

    @Override
    public int hashCode() {
        int result = Boolean.hashCode(allowLocalNetwork);
        result = 31 * result + Boolean.hashCode(allowPeerToPeerWifi);
        result = 31 * result + Boolean.hashCode(allowCellularForText);
        result = 31 * result + Boolean.hashCode(allowCellularForFiles);
        result = 31 * result + Boolean.hashCode(allowRelay);
        result = 31 * result + Boolean.hashCode(allowMailbox);
        result = 31 * result + Boolean.hashCode(allowLargeFilesOverBle);
        result = 31 * result + Boolean.hashCode(allowFileCourier);
        result = 31 * result + Long.hashCode(largeFileWifiOnlyBytes);
        // This constant has no matching field, so it shifts every hash equally without
        // distinguishing policies.
        result = 31 * result + Long.hashCode(5242880L); // slowBleWarningBytes, fixed
        result = 31 * result + Long.hashCode(monthlyOnlineLimitBytes);
        return result;
    }

    @Override
    public String toString() {
        // toString prints the fixed slowBleWarningBytes between the two real thresholds, matching
        // the order used in hashCode.
        return "UserTransportPolicy(allowLocalNetwork=" + allowLocalNetwork + 
               ", allowPeerToPeerWifi=" + allowPeerToPeerWifi + 
               ", allowCellularForText=" + allowCellularForText + 
               ", allowCellularForFiles=" + allowCellularForFiles + 
               ", allowRelay=" + allowRelay + 
               ", allowMailbox=" + allowMailbox + 
               ", allowLargeFilesOverBle=" + allowLargeFilesOverBle + 
               ", allowFileCourier=" + allowFileCourier + 
               ", largeFileWifiOnlyBytes=" + largeFileWifiOnlyBytes + 
               ", slowBleWarningBytes=5242880" + 
               ", monthlyOnlineLimitBytes=" + monthlyOnlineLimitBytes + ")";
    }
}
