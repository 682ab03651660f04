/*
 * Immutable snapshot of one language pack: its tag, a status, and an optional progress percentage
 * and error code. The five-argument constructor takes a bit mask that forces fields to null, so
 * call sites can leave them out. equals compares all four fields, and two null optional fields
 * count as equal.
 */
package app.renbero.speech;

import app.renbero.media.AndroidLanguagePackStatus;

import kotlin.jvm.internal.Intrinsics;

public final class LanguagePackState {

    public final String languageTag;
    public final AndroidLanguagePackStatus status;
    public final Integer progressPercent;
    public final Integer errorCode;

    public LanguagePackState(String languageTag, AndroidLanguagePackStatus status, Integer progressPercent, Integer errorCode) {
        // Only the tag is checked here. hashCode calls status.hashCode(), so a state that will be
        // hashed needs a non-null status.
        Intrinsics.checkNotNullParameter(languageTag, "languageTag");
        this.languageTag = languageTag;
        this.status = status;
        this.progressPercent = progressPercent;
        this.errorCode = errorCode;
    }

    public LanguagePackState(String languageTag, AndroidLanguagePackStatus status, Integer progressPercent, Integer errorCode, int mask) {
        // Bit 4 clears progressPercent and bit 8 clears errorCode. Example: mask 12 gives 12 & 4 =
        // 4 and 12 & 8 = 8, so both become null; mask 4 clears only progress and keeps the error
        // code.
        this(languageTag, status, (mask & 4) != 0 ? null : progressPercent, (mask & 8) != 0 ? null : errorCode);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LanguagePackState)) {
            return false;
        }
        LanguagePackState anotherState = (LanguagePackState) obj;
        String languageTag_ = languageTag;
        String languageTag__ = anotherState.languageTag;
        if (!Intrinsics.areEqual(languageTag_, languageTag__)) {
            return false;
        }
        AndroidLanguagePackStatus status_ = status;
        AndroidLanguagePackStatus status__ = anotherState.status;
        // The status is compared by reference, which suits enum constants.
        if (status_ != status__) {
            return false;
        }
        if (!Intrinsics.areEqual(progressPercent, anotherState.progressPercent)) {
            return false;
        }
        if (!Intrinsics.areEqual(errorCode, anotherState.errorCode)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int hash1 = languageTag.hashCode();
        // Combines the fields as ((tag * 31 + status) * 31 + progress) * 31 + error, with 0
        // standing in for a null progress or error code.
        return ((((status.hashCode() + (hash1 * 31)) * 31) + (progressPercent == null ? 0 : progressPercent.hashCode())) * 31) + (errorCode != null ? errorCode.hashCode() : 0);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("AndroidLanguagePackState(languageTag=");
        sb.append(languageTag);
        sb.append(", status=");
        sb.append(status);
        sb.append(", progressPercent=");
        sb.append(progressPercent);
        sb.append(", errorCode=");
        sb.append(errorCode);
        sb.append(")");
        String result = sb.toString();
        return result;
    }

}
