/*
 * Holds mailbox credentials: an ID, an expiry and a secret that must be 32 bytes. The secret is
 * copied on construction and on every getSecret call. wipeSecret clears the stored array in place.
 */
package routing;

import app.galrabex.MailboxIdValidator;

import java.util.Arrays;

import collections.ByteArrays;

public final class MailboxCredentials {
    public final String mailboxId;
    public final long expiry;
    public final byte[] secret;

    public MailboxCredentials(String mailboxId, long expiry, byte[] secret) {
        this.mailboxId = mailboxId;
        this.expiry = expiry;
        // The secret is copied before any check, so a null secret fails here with
        // NullPointerException.
        this.secret = Arrays.copyOf(secret, secret.length);

        boolean isValidId = MailboxIdValidator.isValid(mailboxId);
        if (!isValidId) {
            throw new IllegalArgumentException("invalid mailbox ID");
        }
        // The length must be exactly 32 bytes, no more and no fewer.
        if (this.secret.length != 32) {
            throw new IllegalArgumentException("invalid mailbox secret");
        }
        // Zero is accepted as an expiry; only negative values are rejected.
        if (expiry < 0) {
            throw new IllegalArgumentException("invalid mailbox expiry");
        }
    }

    public final byte[] getSecret() {
        // Each call returns a new array, so changing the result leaves the stored secret
        // untouched.
        return Arrays.copyOf(this.secret, this.secret.length);
    }

    public final void wipeSecret() {
        ByteArrays.wipe(this.secret);
    }
}
