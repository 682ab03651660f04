/*
 * One Parcelable.Creator class serves four types, chosen by kind: 0 reads ApiMetadata, 1 reads
 * ComplianceOptions, 2 reads Scope, and any other value reads Status. Each branch reads an object
 * header to get the end offset, then loops over field headers. It dispatches on the field id and
 * skips ids it does not know, so any absent field keeps its default.
 */
package app.renbero.api;

import app.renbero.internal.ParcelReader;
import connection.AccountException;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

public final class ApiParcelCreator implements Parcelable.Creator {
    /**
     * Fixed at construction; both createFromParcel and newArray switch on it, so a new kind needs
     * a case in both.
     */
    public final int kind;

    public static final ApiParcelCreator API_METADATA_CREATOR = new ApiParcelCreator(0);

    public ApiParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        switch (kind) {
        case 0: {
            // Position before the marker is read, used for repositioning when no marker is found.
            int i = parcel.dataPosition();

            ApiMetadata apiMetadata;
            if (parcel.readInt() == -204102970) {
                // Returns the end offset k; the field loop below stops once the read position
                // reaches it.
                int k = ParcelReader.validateObjectHeader(parcel);
                ComplianceOptions complianceOptions = null;

                int field;
                while (parcel.dataPosition() < k) {
                    field = parcel.readInt();

                    // The char cast keeps the low 16 bits as the field id, so a header of
                    // 0x00040001 gives id 1; only id 1 carries the options.
                    if ((char) field != 1) {
                        ParcelReader.skipUnknownField(parcel, field);
                        continue;
                    }

                    // If field 1 appears twice, the later value overwrites the earlier one.
                    complianceOptions = (ComplianceOptions) ParcelReader.createParcelable(parcel, field, ComplianceOptions.CREATOR);
                }

                ParcelReader.ensureAtEnd(parcel, k);

                apiMetadata = new ApiMetadata(complianceOptions);
            } else {
                parcel.setDataPosition(i - 4);
                // Without the marker, no header is read and the shared EMPTY instance is returned.
                apiMetadata = ApiMetadata.EMPTY;
            }
            return apiMetadata;
        }
        case 1: {
            int k = ParcelReader.validateObjectHeader(parcel);

            // Defaults used when a field is missing: isUserData is true and the three ids are 0.
            boolean isUserData = true;
            int caller = 0;
            int processingReason = 0;
            int data = 0;

            int field;
            while (parcel.dataPosition() < k) {
                field = parcel.readInt();

                // Field ids match the indices ComplianceOptions.writeToParcel writes: 1 is the
                // caller, 2 the data owner, 3 the processing reason and 4 the user-data flag.
                switch ((char) field) {
                case 1:
                    caller = ParcelReader.readInt(parcel, field);
                    break;
                case 2:
                    data = ParcelReader.readInt(parcel, field);
                    break;
                case 3:
                    processingReason = ParcelReader.readInt(parcel, field);
                    break;
                case 4:
                    isUserData = ParcelReader.readBoolean(parcel, field);
                    break;
                default:
                    ParcelReader.skipUnknownField(parcel, field);
                    break;
                }
            }

            ParcelReader.ensureAtEnd(parcel, k);

            return new ComplianceOptions(caller, data, processingReason, isUserData);
        }
        case 2: {
            int k = ParcelReader.validateObjectHeader(parcel);
            // A Scope whose fields are missing is built with version 0 and a null URI.
            int version = 0;
            String scopeUri = null;

            int field;
            while (parcel.dataPosition() < k) {
                field = parcel.readInt();

                switch ((char) field) {
                case 1:
                    version = ParcelReader.readInt(parcel, field);
                    break;
                case 2:
                    scopeUri = ParcelReader.createString(parcel, field);
                    break;
                default:
                    ParcelReader.skipUnknownField(parcel, field);
                    break;
                }
            }

            ParcelReader.ensureAtEnd(parcel, k);

            return new Scope(version, scopeUri);
        }
        default: {
            int k = ParcelReader.validateObjectHeader(parcel);

            // Fields 1 to 4 map to the status code, message, resolution PendingIntent and
            // connection result; any missing field stays 0 or null.
            AccountException connectionResult = null;
            int statusCode = 0;
            PendingIntent resolutionPendingIntent = null;
            String statusMessage = null;

            int field;
            while (parcel.dataPosition() < k) {
                field = parcel.readInt();
                switch ((char) field) {
                case 1:
                    statusCode = ParcelReader.readInt(parcel, field);
                    break;
                case 2:
                    statusMessage = ParcelReader.createString(parcel, field);
                    break;
                case 3:
                    resolutionPendingIntent = (PendingIntent) ParcelReader.createParcelable(parcel, field, PendingIntent.CREATOR);
                    break;
                case 4:
                    connectionResult = (AccountException) ParcelReader.createParcelable(parcel, field, AccountException.CREATOR);
                    break;
                default:
                    ParcelReader.skipUnknownField(parcel, field);
                    break;
                }
            }

            ParcelReader.ensureAtEnd(parcel, k);

            return new Status(statusCode, statusMessage, resolutionPendingIntent, connectionResult);
        }
        }
    }

    @Override
    public Object[] newArray(int size) {
        switch (kind) {
        case 0:
            return new ApiMetadata[size];
        case 1:
            return new ComplianceOptions[size];
        case 2:
            return new Scope[size];
        default:
            return new Status[size];
        }
    }
}
