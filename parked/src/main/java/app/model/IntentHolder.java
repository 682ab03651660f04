/*
 * Parcelable holder for a single PendingIntent, which must be present at construction and is
 * written as nested parcelable field 1.
 */
package app.model;

import app.renbero.internal.ParcelWriter;

import creators.ParcelCreator;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import parcel.SignedRecordV2;

public final class IntentHolder extends data.ParcelableBase {
    public final PendingIntent intent;

    public IntentHolder(PendingIntent pendingIntent) {
        // The PendingIntent passes through SignedRecordV2.checkNotNull before it is stored.
        SignedRecordV2.checkNotNull(pendingIntent);
        this.intent = pendingIntent;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = ParcelWriter.beginObject(parcel, 20293);
        ParcelWriter.writeParcelable(parcel, 1, this.intent, flags);
        ParcelWriter.endObject(parcel, start);
    }

    public static final Parcelable.Creator<IntentHolder> CREATOR = new ParcelCreator(15);
}
