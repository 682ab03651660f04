/*
 * Immutable value record for one incoming file delivery: two hex identifiers that must not be
 * null, an optional display name and file id, and flags for whether the delivery was accepted and
 * whether it completed. Equality, hashing and the text form each cover all six fields, so two
 * summaries are equal only when every field matches, and equal summaries hash alike. Instances can
 * therefore serve as set members or map keys.
 */
package app.circle.envelope;

import kotlin.jvm.internal.Intrinsics;

public final class IncomingFileDeliverySummary {
    public final String contentIdHex;
    public final String logicalFileIdHex;
    public final String displayName;
    public final String fileId;
    public final boolean accepted;
    public final boolean completed;

    /**
     * Only the two hex ids are null-checked; displayName and fileId may be null, and equals and
     * hashCode both handle that.
     */
    public IncomingFileDeliverySummary(String contentIdHex, String logicalFileIdHex, String displayName, String fileId, boolean accepted, boolean completed) {
        Intrinsics.checkNotNullParameter(contentIdHex, "contentIdHex");
        Intrinsics.checkNotNullParameter(logicalFileIdHex, "logicalFileIdHex");
        this.contentIdHex = contentIdHex;
        this.logicalFileIdHex = logicalFileIdHex;
        this.displayName = displayName;
        this.fileId = fileId;
        this.accepted = accepted;
        this.completed = completed;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof IncomingFileDeliverySummary)) {
            return false;
        }
        IncomingFileDeliverySummary incomingFileDeliverySummary = (IncomingFileDeliverySummary) obj;
        // Intrinsics.areEqual treats two nulls as equal, which matters for the nullable
        // displayName and fileId checks below.
        if (!Intrinsics.areEqual(this.contentIdHex, incomingFileDeliverySummary.contentIdHex)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.logicalFileIdHex, incomingFileDeliverySummary.logicalFileIdHex)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.displayName, incomingFileDeliverySummary.displayName)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.fileId, incomingFileDeliverySummary.fileId)) {
            return false;
        }
        if (this.accepted != incomingFileDeliverySummary.accepted) {
            return false;
        }
        return this.completed == incomingFileDeliverySummary.completed;
    }

    @Override
    public final int hashCode() {
        // Fields are folded with the multiplier 31 in declaration order, and a null displayName or
        // fileId contributes 0.
        int hash = (this.contentIdHex.hashCode() * 31 + this.logicalFileIdHex.hashCode()) * 31;
        String name = this.displayName;
        int hashWithName = (hash + (name == null ? 0 : name.hashCode())) * 31;
        String id = this.fileId;
        // Boolean.hashCode gives 1231 for true and 1237 for false, so the last step adds 1231 when
        // completed is true.
        return Boolean.hashCode(this.completed) + (((hashWithName + (id != null ? id.hashCode() : 0)) * 31 + Boolean.hashCode(this.accepted)) * 31);
    }

    @Override
    public final String toString() {
        // The text form is labelled CircleIncomingFileDeliverySummary, not with the class name.
        StringBuilder sb = new StringBuilder("CircleIncomingFileDeliverySummary(contentIdHex=");
        sb.append(this.contentIdHex);
        sb.append(", logicalFileIdHex=");
        sb.append(this.logicalFileIdHex);
        sb.append(", displayName=");
        sb.append(this.displayName);
        sb.append(", fileId=");
        sb.append(this.fileId);
        sb.append(", accepted=");
        sb.append(this.accepted);
        sb.append(", completed=");
        sb.append(this.completed);
        sb.append(')');
        return sb.toString();
    }
}
