/*
 * Writes a record of a header, title, description, item and tag arrays, string labels and
 * attachment arrays into an Android Parcel as numbered fields 2 through 8; CREATOR supplies the
 * reading side.
 */
package app.renbero.internal;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelableBase;

public final class BatchRequestRecord extends ParcelableBase {

    public static final Parcelable.Creator<BatchRequestRecord> CREATOR = new AccountException(14);
    public RecordHeader header;
    public String title;
    public String description;
    public RecordItem[] items;
    public RecordTag[] tags;
    public String[] labels;
    public StringArrayParcelable[] attachments;

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The offset returned here must be passed to finishHeader after the last field, so every
        // field write has to sit between these two calls.
        int start = ParcelWriter.beginHeader(dest, 20293);
        ParcelWriter.writeParcelable(dest, 2, this.header, flags);
        ParcelWriter.writeString(dest, 3, this.title);
        ParcelWriter.writeString(dest, 4, this.description);
        ParcelWriter.writeTypedArray(dest, 5, this.items, flags);
        ParcelWriter.writeTypedArray(dest, 6, this.tags, flags);
        ParcelWriter.writeStringArray(dest, 7, this.labels);
        ParcelWriter.writeTypedArray(dest, 8, this.attachments, flags);
        ParcelWriter.finishHeader(dest, start);
    }
}
