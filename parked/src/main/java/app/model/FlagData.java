/*
 * Parcelable wrapper around one boolean, compared and hashed by that value and written as parcel
 * field 1.
 */
package app.model;

import app.renbero.internal.ParcelWriter;

import creators.ParcelCreator;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class FlagData extends data.ParcelableBase {
    public final boolean enabled;

    public FlagData(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public final boolean equals(Object obj) {
        return (obj instanceof FlagData) && this.enabled == ((FlagData) obj).enabled;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{Boolean.valueOf(this.enabled)});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The boolean goes out as an int after a header declaring field 1 with a four-byte size,
        // so enabled true writes 1 and false writes 0.
        int start = ParcelWriter.beginObject(parcel, 20293);
        ParcelWriter.writeHeader(parcel, 1, 4);
        parcel.writeInt(this.enabled ? 1 : 0);
        ParcelWriter.endObject(parcel, start);
    }

    public static final Parcelable.Creator<FlagData> CREATOR = new ParcelCreator(19);
}
