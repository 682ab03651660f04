/*
 * Value type for how much of a notification is shown: whether the sender is revealed, and an
 * optional preview text. Equality and hash cover both fields.
 */
package notification;

import kotlin.jvm.internal.Intrinsics;

/** 通知の開示範囲（送り主を見せるか、プレビュー本文） */
public final class NotificationDisclosure {
    public final boolean revealSender;
    public final String previewText;

    public NotificationDisclosure(String previewText, boolean revealSender) {
        this.revealSender = revealSender;
        this.previewText = previewText;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof NotificationDisclosure) {
                NotificationDisclosure n = (NotificationDisclosure) obj;
                // Equal when both the flag and the preview match; two null previews count as
                // equal.
                if (this.revealSender == n.revealSender && Intrinsics.areEqual(this.previewText, n.previewText)) return true;
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // A null previewText adds 0, so (revealSender, null) hashes to
        // Boolean.hashCode(revealSender) * 31.
        return (Boolean.hashCode(this.revealSender) * 31) + (this.previewText == null ? 0 : this.previewText.hashCode());
    }

    public final String toString() {
        return "NotificationDisclosure(revealSender=" + this.revealSender + ", previewText=" + this.previewText + ")";
    }
}
