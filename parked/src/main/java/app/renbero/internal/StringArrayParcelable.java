/*
 * A Parcelable that holds a version number and a name array, written as two tagged fields inside a
 * header.
 */
package app.renbero.internal;

import android.os.Parcel;
import android.os.Parcelable;
import parcels.ParcelableBase;

public final class StringArrayParcelable extends ParcelableBase {

    public static final Parcelable.Creator<StringArrayParcelable> CREATOR = new AccountException(9);
    public int version;
    public String[] names;

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // The position returned here goes back to endHeader once both fields are written, which
        // closes the header.
        int beginHeader = ParcelWriter.beginHeader(parcel, 20293);
        ParcelWriter.writeTag(parcel, 2, 4);
        parcel.writeInt(this.version);
        ParcelWriter.writeStringArray(parcel, 3, this.names);
        ParcelWriter.endHeader(parcel, beginHeader);
    }
}
