/*
 * Immutable wrapper around one PendingIntent, written to a Parcel as field 1 of a headered object;
 * reading is handed to a ParcelCreator built with 4.
 */
package api.results;

import app.renbero.internal.ParcelWriter;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelCreator;

import parcelable.ParcelableBase;

public final class IntentHolder extends ParcelableBase {
    public static final Parcelable.Creator<IntentHolder> CREATOR = new ParcelCreator(4);
    public final PendingIntent pendingIntent;

    public IntentHolder(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        int beginObjectHeader = ParcelWriter.beginObjectHeader(parcel, 20293);
        // The PendingIntent is written as a nested Parcelable, and the caller's write flags are
        // passed through.
        ParcelWriter.writeParcelable(parcel, 1, this.pendingIntent, i);
        ParcelWriter.endObjectHeader(parcel, beginObjectHeader);
    }
}
