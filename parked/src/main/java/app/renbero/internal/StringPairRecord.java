/*
 * Writes a name and value string pair into an Android Parcel as fields 2 and 3, bracketed by
 * beginHeader and finishHeader; CREATOR handles reading.
 */
package app.renbero.internal;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelableBase;

public final class StringPairRecord extends ParcelableBase {

    public static final Parcelable.Creator<StringPairRecord> CREATOR = new AccountException(4);
    public String name;
    public String value;

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int start = ParcelWriter.beginHeader(dest, 20293);
        ParcelWriter.writeString(dest, 2, this.name);
        ParcelWriter.writeString(dest, 3, this.value);
        ParcelWriter.finishHeader(dest, start);
    }
}
