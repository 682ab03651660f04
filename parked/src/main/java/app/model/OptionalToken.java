/*
 * Parcelable that pairs a token string with a required flag. When required is true the token must
 * be given; otherwise it may be null. Equality and hashing use both fields, and writeToParcel
 * stores the flag as field 1 and the token as field 2.
 */
package app.model;

import app.renbero.internal.ParcelWriter;

import creators.ParcelCreator;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import parcel.SignedRecordV2;

public final class OptionalToken extends data.ParcelableBase {
    public final boolean required;
    public final String token;

    public OptionalToken(String token, boolean required) {
        // Only the required case checks the token, so OptionalToken(null, false) is accepted;
        // AuthRequest builds exactly that as its default.
        if (required) {
            SignedRecordV2.checkNotNull(token);
        }
        this.required = required;
        this.token = token;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean equal;
        if (this == obj) {
            return true;
        }
        if (obj instanceof OptionalToken) {
            OptionalToken optionalToken = (OptionalToken) obj;
            boolean otherRequired = optionalToken.required;
            boolean thisRequired = this.required;
            // Two instances with different required flags are never equal, whatever their tokens
            // hold.
            if (thisRequired == otherRequired) {
                equal = SignedRecordV2.equal(this.token, optionalToken.token);
                return equal;
            }
        }
        equal = false;
        return equal;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{Boolean.valueOf(this.required), this.token});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = ParcelWriter.beginObject(parcel, 20293);
        ParcelWriter.writeHeader(parcel, 1, 4);
        parcel.writeInt(this.required ? 1 : 0);
        ParcelWriter.writeString(parcel, 2, this.token);
        ParcelWriter.endObject(parcel, start);
    }

    public static final Parcelable.Creator<OptionalToken> CREATOR = new ParcelCreator(17);
}
