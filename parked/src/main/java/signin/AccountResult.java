/*
 * Carries a version number, an AccountException and ResponseDetails through a Parcel.
 * writeToParcel stores them as numbered fields inside one header block, and the CREATOR built from
 * LanEventSink(6) reads them back.
 */
package signin;

import lan.LanEventSink;

import account.AccountException;
import app.renbero.internal.ParcelWriter;
import parcel.ResponseDetails;
import parcelable.ParcelableBase;

import android.os.Parcel;
import android.os.Parcelable;

/** バージョン・アカウント・詳細を持つ Parcelable な応答。 */
public final class AccountResult extends ParcelableBase {
    public static final Parcelable.Creator<AccountResult> CREATOR = new LanEventSink(6);
    public final int version;
    public final AccountException account;
    public final ResponseDetails details;

    public AccountResult(int version, AccountException account, ResponseDetails details) {
        this.version = version;
        this.account = account;
        this.details = details;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        // finishHeader needs the position that beginHeader returned, so the block closes only
        // after all fields are written. Field 1 is the version, with declared length 4, the size
        // of the int that follows.
        int beginHeader = ParcelWriter.beginHeader(parcel, 20293);
        ParcelWriter.writeFieldHeader(parcel, 1, 4);
        parcel.writeInt(this.version);
        ParcelWriter.writeParcelable(parcel, 2, this.account, flags);
        ParcelWriter.writeParcelable(parcel, 3, this.details, flags);
        ParcelWriter.finishHeader(parcel, beginHeader);
    }
}
