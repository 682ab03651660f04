/*
 * Parcel creator whose creatorType, fixed at construction, picks the saved-state type to build: 0
 * gives the empty AbsSavedState marker, 1 gives ApplyAnswerContinuation, 2 gives ParcelState, and
 * any other value gives PacketRecord. Both createFromParcel overloads and newArray switch on the
 * same value, so one instance always builds, and sizes arrays of, one type.
 */
package app.savedstate;

import android.os.Parcel;
import android.os.Parcelable;

import adapter.ApplyAnswerContinuation;

import parcel.PacketRecord;
import parcel.ParcelState;

public final class SavedStateCreator implements Parcelable.ClassLoaderCreator {
    public final int creatorType;
    public SavedStateCreator(int type) {
        this.creatorType = type;
    }

    public final Object createFromParcel(Parcel in, ClassLoader classLoader) {
        switch (this.creatorType) {
            // Type 0 reads a nested parcelable and accepts only null, then returns the shared
            // EMPTY_STATE. Any parent state that is not null throws IllegalStateException.
            case 0:
                if (in.readParcelable(classLoader) == null) {
                    return AbsSavedState.EMPTY_STATE;
                }
                throw new IllegalStateException("superState must be null");
            case 1:
                return new ApplyAnswerContinuation(in, classLoader);
            case 2:
                return new ParcelState(in, classLoader);
            // Any value other than 0, 1 or 2, such as 3 or -1, falls here.
            default:
                return new PacketRecord(in, classLoader);
        }
    }

    public final Object[] newArray(int size) {
        switch (this.creatorType) {
            case 0:
                return new AbsSavedState[size];
            case 1:
                return new ApplyAnswerContinuation[size];
            case 2:
                return new ParcelState[size];
            default:
                return new PacketRecord[size];
        }
    }

    /**
     * Same dispatch as the overload above, but every reader gets a null class loader.
     */
    public final Object createFromParcel(Parcel in) {
        switch (this.creatorType) {
            case 0:
                if (in.readParcelable(null) == null) {
                    return AbsSavedState.EMPTY_STATE;
                }
                throw new IllegalStateException("superState must be null");
            case 1:
                return new ApplyAnswerContinuation(in, null);
            case 2:
                return new ParcelState(in, null);
            default:
                return new PacketRecord(in, null);
        }
    }
}
