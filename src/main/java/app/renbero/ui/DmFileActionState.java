/*
 * Holds nine boolean flags about one direct-message file: three describe its state and six say
 * which actions are offered. Instances are plain values; equality, hash and text form are built
 * from all nine fields.
 */
package app.renbero.ui;

public final class DmFileActionState {
    public final boolean incoming;
    public final boolean accepted;
    public final boolean completed;
    public final boolean canAccept;
    public final boolean canRetry;
    public final boolean canCancel;
    public final boolean canForward;
    public final boolean canSave;
    public final boolean canTranscribe;

    public DmFileActionState(boolean incoming, boolean accepted, boolean completed, boolean canAccept, boolean canRetry, boolean canCancel, boolean canForward, boolean canSave, boolean canTranscribe) {
        this.incoming = incoming;
        this.accepted = accepted;
        this.completed = completed;
        this.canAccept = canAccept;
        this.canRetry = canRetry;
        this.canCancel = canCancel;
        this.canForward = canForward;
        this.canSave = canSave;
        this.canTranscribe = canTranscribe;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DmFileActionState)) {
            return false;
        }
        DmFileActionState state = (DmFileActionState) other;
        // Every flag takes part, so two states differing in any single action flag are unequal.
        return this.incoming == state.incoming && this.accepted == state.accepted && this.completed == state.completed && this.canAccept == state.canAccept && this.canRetry == state.canRetry && this.canCancel == state.canCancel && this.canForward == state.canForward && this.canSave == state.canSave && this.canTranscribe == state.canTranscribe;
    }

    @Override
    public final int hashCode() {
        // The hash of incoming is multiplied by 31, then each of the next seven flags is folded in
        // turn through a_2.d with 31 passed each time; canTranscribe's hash is added last with no
        // further call. A new field has to be added here, in equals and in toString, or equal
        // objects could hash differently.
        int result = com.google.crypto.tink.shaded.protobuf.a_2.d(com.google.crypto.tink.shaded.protobuf.a_2.d(com.google.crypto.tink.shaded.protobuf.a_2.d(com.google.crypto.tink.shaded.protobuf.a_2.d(com.google.crypto.tink.shaded.protobuf.a_2.d(com.google.crypto.tink.shaded.protobuf.a_2.d(com.google.crypto.tink.shaded.protobuf.a_2.d(Boolean.hashCode(this.incoming)
                * 31, 31, this.accepted), 31, this.completed), 31, this.canAccept), 31, this.canRetry), 31, this.canCancel), 31, this.canForward), 31, this.canSave);
        return Boolean.hashCode(this.canTranscribe) + result;
    }

    @Override
    public final String toString() {
        // The text form starts with "DmFileActionContext(" and lists the flags in constructor
        // order, with a_2.j appending the last flag and the closing parenthesis.
        return com.google.crypto.tink.shaded.protobuf.a_2.j(new StringBuilder("DmFileActionContext(incoming=").append(this.incoming)
                .append(", accepted=").append(this.accepted).append(", completed=").append(this.completed).append(", canAccept=").append(this.canAccept)
                .append(", canRetry=").append(this.canRetry).append(", canCancel=").append(this.canCancel).append(", canForward=").append(this.canForward)
                .append(", canSave=").append(this.canSave).append(", canTranscribe="), this.canTranscribe, ")");
    }
}
