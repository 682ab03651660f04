/*
 * Writes a record of six ints, a boolean and a label into an Android Parcel as numbered fields 2
 * to 9.
 */
package app.renbero.internal;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelableBase;

public final class SessionRecord extends ParcelableBase {

    public static final Parcelable.Creator<SessionRecord> CREATOR = new AccountException(11);
    public int major;
    public int minor;
    public int patch;
    public int flags;
    public int level;
    public int mode;
    public boolean enabled;
    public String label;

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int start = ParcelWriter.beginHeader(dest, 20293);
        // Each int field gets a header with its field number and 4, the byte size of the int
        // written next; the boolean is written the same way, as 1 or 0.
        ParcelWriter.writeHeader(dest, 2, 4);
        dest.writeInt(this.major);
        ParcelWriter.writeHeader(dest, 3, 4);
        dest.writeInt(this.minor);
        ParcelWriter.writeHeader(dest, 4, 4);
        dest.writeInt(this.patch);
        ParcelWriter.writeHeader(dest, 5, 4);
        // this.flags is the record's own field; the parcel flags parameter of the same name is not
        // written.
        dest.writeInt(this.flags);
        ParcelWriter.writeHeader(dest, 6, 4);
        dest.writeInt(this.level);
        ParcelWriter.writeHeader(dest, 7, 4);
        dest.writeInt(this.mode);
        ParcelWriter.writeHeader(dest, 8, 4);
        dest.writeInt(this.enabled ? 1 : 0);
        ParcelWriter.writeString(dest, 9, this.label);
        ParcelWriter.finishHeader(dest, start);
    }
}
