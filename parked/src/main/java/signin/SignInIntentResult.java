/*
 * Parcelable result holding two ints and an optional Intent, with a status taken from the result
 * code alone. Fields are written as numbered entries in one header block and read back by the
 * CREATOR from LanEventSink(3).
 */
package signin;

import lan.LanEventSink;

import app.renbero.api.ResultWithStatus;
import app.renbero.internal.ParcelWriter;
import parcelable.ParcelableBase;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

/** コード・結果コード・Intent を持つ Parcelable な結果。結果コード 0 で成功。 */
public final class SignInIntentResult extends ParcelableBase implements ResultWithStatus {
    public static final Parcelable.Creator<SignInIntentResult> CREATOR = new LanEventSink(3);
    public final int code;
    public final int resultCode;
    public final Intent data;

    public SignInIntentResult(int code, int resultCode, Intent data) {
        this.code = code;
        this.resultCode = resultCode;
        this.data = data;
    }

    @Override
    public final Status getStatus() {
        // Only resultCode 0 gives Status.y; every other value, negatives included, gives Status.H.
        // code and data play no part in the status.
        if (this.resultCode == 0) {
            return Status.y;
        }
        return Status.H;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        // code goes in field 1 and resultCode in field 2, each an int under a length-4 header,
        // then the Intent in field 3.
        int beginHeader = ParcelWriter.beginHeader(parcel, 20293);
        ParcelWriter.writeFieldHeader(parcel, 1, 4);
        parcel.writeInt(this.code);
        ParcelWriter.writeFieldHeader(parcel, 2, 4);
        parcel.writeInt(this.resultCode);
        ParcelWriter.writeParcelable(parcel, 3, this.data, flags);
        ParcelWriter.finishHeader(parcel, beginHeader);
    }
}
