/*
 * Parcelable result holding a list of strings and a token, whose status depends on the token
 * alone. The list and the token are written as fields 1 and 2 in one header block and read back by
 * the CREATOR from LanEventSink(4).
 */
package signin;

import lan.LanEventSink;

import app.renbero.internal.ParcelWriter;
import parcelable.ParcelableBase;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

import java.util.ArrayList;

import app.renbero.api.ResultWithStatus;

/** 文字列リストとトークンを持つ結果。トークンがあれば成功。 */
public final class StringListResult extends ParcelableBase implements ResultWithStatus {
    public static final Parcelable.Creator<StringListResult> CREATOR = new LanEventSink(4);
    public final ArrayList strings;
    public final String token;

    public StringListResult(String token, ArrayList strings) {
        this.strings = strings;
        this.token = token;
    }

    @Override
    public final Status getStatus() {
        // Any non-null token gives Status.y, whatever the list holds; a null token gives Status.H.
        if (this.token != null) {
            return Status.y;
        }
        return Status.H;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        int beginHeader = ParcelWriter.beginHeader(parcel, 20293);
        ArrayList list = this.strings;
        // A null list writes nothing for field 1 at all, while the token is handed to writeString
        // even when it is null.
        if (list != null) {
            // beginHeader opens field 1, and finishHeader fills in its length once the list has
            // been written.
            int beginHeader2 = ParcelWriter.beginHeader(parcel, 1);
            parcel.writeStringList(list);
            ParcelWriter.finishHeader(parcel, beginHeader2);
        }
        ParcelWriter.writeString(parcel, 2, this.token);
        ParcelWriter.finishHeader(parcel, beginHeader);
    }
}
