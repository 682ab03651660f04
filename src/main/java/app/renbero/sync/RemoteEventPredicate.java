package app.renbero.sync;

import java.security.NoSuchAlgorithmException;

/**
 * Filter over received events; hashing inside may throw NoSuchAlgorithmException.
 */
public interface RemoteEventPredicate {
    public boolean matches(ContactsSyncRemoteEvent event) throws NoSuchAlgorithmException;
}
