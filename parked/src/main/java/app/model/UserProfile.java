/*
 * Immutable Parcelable user profile: a required provider id plus an optional display name, email,
 * phone, photo Uri, given and family names, locale and BrowserSession. equals and hashCode cover
 * all nine fields in the same order. writeToParcel emits them as fields 1 to 9, writing the Uri
 * and the BrowserSession as nested parcelables and the rest as strings.
 */
package app.model;

import browser.BrowserSession;

import creators.ParcelCreator;

import app.renbero.internal.ParcelWriter;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import parcel.SignedRecordV2;

public final class UserProfile extends data.ParcelableBase {
    public final String providerId;
    public final String displayName;
    public final String email;
    public final String phone;
    public final Uri photoUri;
    public final String givenName;
    public final String familyName;
    public final String locale;
    public final BrowserSession metadata;

    public UserProfile(String providerId, String displayName, String email, String phone, Uri photoUri, String givenName, String familyName, String locale, BrowserSession metadata) {
        // Only providerId goes through SignedRecordV2.checkNotNull; every other argument is stored
        // as given, null included.
        SignedRecordV2.checkNotNull(providerId);
        this.providerId = providerId;
        this.displayName = displayName;
        this.email = email;
        this.phone = phone;
        this.photoUri = photoUri;
        this.givenName = givenName;
        this.familyName = familyName;
        this.locale = locale;
        this.metadata = metadata;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof UserProfile)) {
            return false;
        }
        UserProfile userProfile = (UserProfile) obj;
        // Returns false at the first field that differs. All nine fields must match, and these are
        // the same fields hashed below, so equal profiles share a hash.
        if (!SignedRecordV2.equal(this.providerId, userProfile.providerId)
                || !SignedRecordV2.equal(this.displayName, userProfile.displayName)
                || !SignedRecordV2.equal(this.email, userProfile.email)
                || !SignedRecordV2.equal(this.phone, userProfile.phone)
                || !SignedRecordV2.equal(this.photoUri, userProfile.photoUri)
                || !SignedRecordV2.equal(this.givenName, userProfile.givenName)
                || !SignedRecordV2.equal(this.familyName, userProfile.familyName)
                || !SignedRecordV2.equal(this.locale, userProfile.locale)
                || !SignedRecordV2.equal(this.metadata, userProfile.metadata)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{
                this.providerId, this.displayName, this.email,
                this.phone, this.photoUri, this.givenName,
                this.familyName, this.locale, this.metadata
        });
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Field ids follow declaration order, from 1 for providerId to 9 for metadata. The
        // position from beginObject is passed to endObject to close the object.
        int start = ParcelWriter.beginObject(parcel, 20293);
        ParcelWriter.writeString(parcel, 1, this.providerId);
        ParcelWriter.writeString(parcel, 2, this.displayName);
        ParcelWriter.writeString(parcel, 3, this.email);
        ParcelWriter.writeString(parcel, 4, this.phone);
        ParcelWriter.writeParcelable(parcel, 5, this.photoUri, flags);
        ParcelWriter.writeString(parcel, 6, this.givenName);
        ParcelWriter.writeString(parcel, 7, this.familyName);
        ParcelWriter.writeString(parcel, 8, this.locale);
        ParcelWriter.writeParcelable(parcel, 9, this.metadata, flags);
        ParcelWriter.endObject(parcel, start);
    }

    public static final Parcelable.Creator<UserProfile> CREATOR = new ParcelCreator(20);
}
