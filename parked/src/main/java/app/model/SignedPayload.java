/*
 * Parcelable holding raw bytes plus a key id, marked signed or not; a signed payload must carry
 * both the bytes and the key id. Equality and hashing compare the byte array by content, and the
 * three fields are written as parcel fields 1 to 3.
 */
package app.model;

import app.renbero.internal.ParcelWriter;

import creators.ParcelCreator;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Objects;

import parcel.SignedRecordV2;

public final class SignedPayload extends data.ParcelableBase {
    public final byte[] payload;
    public final String keyId;
    public final boolean signed;

    public SignedPayload(boolean signed, byte[] payload, String keyId) {
        if (signed) {
            SignedRecordV2.checkNotNull(payload);
            SignedRecordV2.checkNotNull(keyId);
        }
        this.signed = signed;
        // The array is stored by reference without a copy, so later changes to the caller's array
        // alter the results of equals and hashCode.
        this.payload = payload;
        this.keyId = keyId;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean equal;
        if (this == obj) {
            return true;
        }
        if (obj instanceof SignedPayload) {
            SignedPayload signedPayload = (SignedPayload) obj;
            boolean otherSigned = signedPayload.signed;
            boolean thisSigned = this.signed;
            if (thisSigned == otherSigned
                    && Arrays.equals(this.payload, signedPayload.payload)) {
                equal = Objects.equals(this.keyId, signedPayload.keyId);
                return equal;
            }
        }
        equal = false;
        return equal;
    }

    @Override
    public final int hashCode() {
        // The result is Arrays.hashCode of the bytes (0 for a null array) plus 31 times
        // Objects.hash(signed, keyId). This keeps hashing consistent with the content-based
        // equals.
        return Arrays.hashCode(this.payload) + (Objects.hash(Boolean.valueOf(this.signed), this.keyId) * 31);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = ParcelWriter.beginObject(parcel, 20293);
        ParcelWriter.writeHeader(parcel, 1, 4);
        parcel.writeInt(this.signed ? 1 : 0);
        ParcelWriter.writeBytes(parcel, 2, this.payload);
        ParcelWriter.writeString(parcel, 3, this.keyId);
        ParcelWriter.endObject(parcel, start);
    }

    public static final Parcelable.Creator<SignedPayload> CREATOR = new ParcelCreator(18);
}
