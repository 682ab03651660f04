/*
 * Value returned by NotificationPoster.issueOpen that ties a registry token to its PendingIntent
 * and notification id. equals, hashCode and toString all cover the same three fields.
 */
package notification;

import kotlin.jvm.internal.Intrinsics;

import android.app.PendingIntent;

/** 紐付け済みの open ([store] の token とその [notificationId]/[pendingIntent]) */
public final class IssuedOpen {
    public final String token;
    public final PendingIntent pendingIntent;
    public final int notificationId;

    public IssuedOpen(int notificationId, PendingIntent pendingIntent, String token) {
        this.token = token;
        this.pendingIntent = pendingIntent;
        this.notificationId = notificationId;
    }

    /**
     * Two instances are equal only when token, pendingIntent and notificationId all match.
     */
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof IssuedOpen)) return false;
        IssuedOpen other = (IssuedOpen) obj;
        if (!Intrinsics.areEqual(this.token, other.token)) return false;
        if (!Intrinsics.areEqual(this.pendingIntent, other.pendingIntent)) return false;
        if (this.notificationId != other.notificationId) return false;
        return true;
    }

    public final int hashCode() {
        int i = 0;
        // token.hashCode() and pendingIntent.hashCode() are called directly, so both must be
        // non-null; issueOpen only builds instances where they are. The result is
        // 31*(31*hash(token)+hash(pendingIntent))+notificationId.
        i = 31 * i + token.hashCode();
        i = 31 * i + pendingIntent.hashCode();
        i = 31 * i + Integer.hashCode(notificationId);
        return i;
    }

    public final String toString() {
        return "IssuedOpen(token=" + token + ", pendingIntent=" + pendingIntent + ", notificationId=" + notificationId + ")";
    }
}
