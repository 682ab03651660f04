/*
 * Parcelable that pairs a status code with a DecodedPayload, written as numbered fields and read
 * back by the CREATOR from LanEventSink(5).
 */
package signin;

import lan.LanEventSink;

import app.renbero.internal.ParcelWriter;
import parcel.DecodedPayload;
import parcelable.ParcelableBase;

import android.os.Parcel;
import android.os.Parcelable;

/** ステータスコードとペイロードを持つ Parcelable。 */
public final class PayloadResult extends ParcelableBase {
    public static final Parcelable.Creator<PayloadResult> CREATOR = new LanEventSink(5);
    public final int statusCode;
    public final DecodedPayload payload;

    public PayloadResult(int statusCode, DecodedPayload payload) {
        this.statusCode = statusCode;
        this.payload = payload;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        int beginHeader = ParcelWriter.beginHeader(parcel, 20293);
        ParcelWriter.writeFieldHeader(parcel, 1, 4);
        // Field number 1 holds the status code and 2 holds the payload; renumbering either changes
        // the parcel layout.
        parcel.writeInt(this.statusCode);
        ParcelWriter.writeParcelable(parcel, 2, this.payload, flags);
        ParcelWriter.finishHeader(parcel, beginHeader);
    }
}
