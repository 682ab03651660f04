/*
 * Wraps an optional ComplianceOptions value for parcel transport. writeToParcel puts a marker
 * ahead of the object header so that the kind-0 ApiParcelCreator can tell whether metadata was
 * written, and otherwise fall back to EMPTY.
 */
package app.renbero.api;

import app.renbero.internal.ParcelWriter;
import parcelable.ParcelableBase;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public final class ApiMetadata extends ParcelableBase {
    /**
     * Shared instance whose options are null; equals and hashCode treat it like any other metadata
     * whose options are null.
     */
    public static final ApiMetadata EMPTY = new ApiMetadata(null);

    public final ComplianceOptions complianceOptions;

    public ApiMetadata(ComplianceOptions options) {
        this.complianceOptions = options;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ApiMetadata))
            return false;
        return Objects.equals(this.complianceOptions, ((ApiMetadata) other).complianceOptions);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.complianceOptions);
    }

    @Override
    public String toString() {
        return "ApiMetadata(complianceOptions=" + this.complianceOptions + ")";
    }

    public static final Parcelable.Creator<ApiMetadata> CREATOR = ApiParcelCreator.API_METADATA_CREATOR;

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Marker read back by ApiParcelCreator to detect metadata presence.
        parcel.writeInt(-204102970);
        // Field index 1 is the only one the reader accepts; it skips any other index.
        int startPos = ParcelWriter.beginObjectHeader(parcel, 20293);
        ParcelWriter.writeParcelable(parcel, 1, this.complianceOptions, flags);
        ParcelWriter.finishObjectHeader(parcel, startPos);
    }
}
