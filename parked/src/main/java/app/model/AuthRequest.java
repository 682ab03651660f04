/*
 * Immutable Parcelable value built from a FlagData, a mode, a label, two booleans, an int code, a
 * SignedPayload and an OptionalToken. The constructor fills an absent payload or token with an
 * empty default, so those two fields are never null. equals and hashCode use the same eight
 * fields, and writeToParcel emits them as numbered fields 1 to 8.
 */
package app.model;

import app.renbero.internal.ParcelWriter;

import creators.ParcelCreator;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import parcel.SignedRecordV2;

public final class AuthRequest extends data.ParcelableBase {
    public final FlagData flag;
    public final AccountException mode;
    public final String label;
    public final boolean primary;
    public final int code;
    public final SignedPayload payload;
    public final OptionalToken token;
    public final boolean enabled;

    /**
     * flagData and loadingSchedulerOption go through SignedRecordV2.checkNotNull before they are
     * stored, while label is stored as given, null included.
     */
    public AuthRequest(
            FlagData flagData,
            AccountException loadingSchedulerOption,
            String label,
            boolean primary,
            int code,
            SignedPayload signedPayload,
            OptionalToken optionalToken,
            boolean enabled) {
        SignedRecordV2.checkNotNull(flagData);
        this.flag = flagData;
        SignedRecordV2.checkNotNull(loadingSchedulerOption);
        this.mode = loadingSchedulerOption;
        this.label = label;
        this.primary = primary;
        this.code = code;
        // A null payload becomes an unsigned SignedPayload with no bytes and no key id.
        // SignedPayload's constructor accepts this because it checks its arguments only when
        // signed is true.
        if (signedPayload == null) {
            signedPayload = new SignedPayload(false, null, null);
        }
        this.payload = signedPayload;
        // Likewise a null token becomes a non-required OptionalToken with no value, which passes
        // that class's required-only check.
        if (optionalToken == null) {
            optionalToken = new OptionalToken(null, false);
        }
        this.token = optionalToken;
        this.enabled = enabled;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof AuthRequest)) {
            return false;
        }
        AuthRequest authRequest = (AuthRequest) obj;
        // All eight fields take part, the same set hashed in hashCode, so equal requests produce
        // equal hashes.
        if (SignedRecordV2.equal(this.flag, authRequest.flag)
                && SignedRecordV2.equal(this.mode, authRequest.mode)
                && SignedRecordV2.equal(this.payload, authRequest.payload)
                && SignedRecordV2.equal(this.token, authRequest.token)
                && SignedRecordV2.equal(this.label, authRequest.label)
                && this.primary == authRequest.primary
                && this.code == authRequest.code
                && this.enabled == authRequest.enabled) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{
                this.flag, this.mode, this.payload, this.token,
                this.label, Boolean.valueOf(this.primary),
                Integer.valueOf(this.code), Boolean.valueOf(this.enabled)
        });
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Each value is written under its own field id, and each boolean is written as an int 1 or
        // 0 after a header declaring four bytes. The position returned by beginObject is handed to
        // endObject to close the object. Renumbering a field or changing its type changes the
        // parcel layout.
        int start = ParcelWriter.beginObject(parcel, 20293);
        ParcelWriter.writeParcelable(parcel, 1, this.flag, flags);
        ParcelWriter.writeParcelable(parcel, 2, this.mode, flags);
        ParcelWriter.writeString(parcel, 3, this.label);
        ParcelWriter.writeHeader(parcel, 4, 4);
        parcel.writeInt(this.primary ? 1 : 0);
        ParcelWriter.writeHeader(parcel, 5, 4);
        parcel.writeInt(this.code);
        ParcelWriter.writeParcelable(parcel, 6, this.payload, flags);
        ParcelWriter.writeParcelable(parcel, 7, this.token, flags);
        ParcelWriter.writeHeader(parcel, 8, 4);
        parcel.writeInt(this.enabled ? 1 : 0);
        ParcelWriter.endObject(parcel, start);
    }

    public static final Parcelable.Creator<AuthRequest> CREATOR = new ParcelCreator(14);
}
