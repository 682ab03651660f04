/*
 * Immutable value holding two product ids, a processing reason and a user-data flag, compared
 * field by field and written to a parcel as four int fields. The kind-1 ApiParcelCreator reads it
 * back and matches fields by index, so the writer's indices and the reader's cases must change
 * together.
 */
package app.renbero.api;

import app.renbero.internal.ParcelWriter;
import parcelable.ParcelableBase;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class ComplianceOptions extends ParcelableBase {
    public final int callerProductId;
    public final int dataOwnerProductId;
    public final int processingReason;
    public final boolean isUserData;

    public ComplianceOptions(int caller, int data, int reason, boolean isUser) {
        this.callerProductId = caller;
        this.dataOwnerProductId = data;
        this.processingReason = reason;
        this.isUserData = isUser;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ComplianceOptions))
            return false;
        ComplianceOptions o = (ComplianceOptions) other;
        return this.callerProductId == o.callerProductId
                && this.dataOwnerProductId == o.dataOwnerProductId
                && this.processingReason == o.processingReason
                && this.isUserData == o.isUserData;
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, boxed into an array, so equal objects
        // hash equally.
        return Arrays.hashCode(new Object[] { this.callerProductId, this.dataOwnerProductId, this.processingReason,
                this.isUserData });
    }

    @Override
    public String toString() {
        return "ComplianceOptions{" +
                "callerProductId=" + this.callerProductId +
                ", dataOwnerProductId=" + this.dataOwnerProductId +
                ", processingReason=" + this.processingReason +
                ", isUserData=" + this.isUserData + "}";
    }

    /**
     * Kind 1 selects the ComplianceOptions branch of ApiParcelCreator, which reads the fields
     * written below.
     */
    public static final Parcelable.Creator<ComplianceOptions> CREATOR = new ApiParcelCreator(1);

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int startPos = ParcelWriter.beginObjectHeader(parcel, 20293);
        // Each field header declares a 4-byte payload, matching the single writeInt that follows
        // it.
        ParcelWriter.writeHeader(parcel, /* index= */ 1, /* size= */ 4);
        parcel.writeInt(this.callerProductId);
        ParcelWriter.writeHeader(parcel, /* index= */ 2, /* size= */ 4);
        parcel.writeInt(this.dataOwnerProductId);
        ParcelWriter.writeHeader(parcel, /* index= */ 3, /* size= */ 4);
        parcel.writeInt(this.processingReason);
        ParcelWriter.writeHeader(parcel, /* index= */ 4, /* size= */ 4);
        // The flag is written as the int 1 or 0 under index 4.
        parcel.writeInt(this.isUserData ? 1 : 0);
        // Closes the header begun at startPos once all four fields are written.
        ParcelWriter.finishObjectHeader(parcel, /* start= */ startPos);
    }
}
