/*
 * Immutable result of syncing one file. It holds the engine state after the attempt, the number of
 * chunks and bytes sent, and three flags for published, rejected or failed. The mask constructor
 * fills defaults, and equals and hashCode cover all six fields.
 */
package app.renbero.sync;

import kotlin.jvm.internal.Intrinsics;

public final class FileResult {

    public final AttachmentSyncEngineState state;

    public final int chunksSent;

    public final long bytes;

    public final boolean published;

    public final boolean rejected;

    public final boolean failed;

    // mask bits pick default values for the parameters they stand for
    public FileResult(AttachmentSyncEngineState state, int chunksSent, long bytes, int mask) {
        // Bit 2 forces chunksSent to 0 and bit 4 forces bytes to 0. Bits 8, 16 and 32 make
        // published, rejected and failed false, and each flag is true when its bit is clear. For
        // example, mask 6 gives 0 chunks, 0 bytes and all three flags true, while mask 62 gives 0,
        // 0 and all flags false.
        this(state, (mask & 2) != 0 ? 0 : chunksSent, (mask & 4) != 0 ? 0 : bytes, (mask & 8) == 0, (mask & 16) == 0, (mask & 32) == 0);
    }

    public FileResult(
            AttachmentSyncEngineState state,
            int chunksSent,
            long bytes,
            boolean published,
            boolean rejected,
            boolean failed
    ) {
        // state must be non-null; the other fields are primitives and need no check.
        Intrinsics.checkNotNullParameter(state, "state");
        this.state = state;
        this.chunksSent = chunksSent;
        this.bytes = bytes;
        this.published = published;
        this.rejected = rejected;
        this.failed = failed;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FileResult)) {
            return false;
        }
        FileResult that = (FileResult) other;
        if (!Intrinsics.areEqual(state, that.state)) {
            return false;
        }
        if (chunksSent != that.chunksSent) {
            return false;
        }
        if (bytes != that.bytes) {
            return false;
        }
        if (published != that.published) {
            return false;
        }
        if (rejected != that.rejected) {
            return false;
        }
        return failed == that.failed;
    }

    @Override
    public int hashCode() {
        // Starts from state's hash times 31 and folds chunksSent, bytes, published and rejected in
        // equals order, then adds failed's hash.
        int result = state.hashCode() * 31;
        result = app.renbero.internal.DigestMixer.mixInt(chunksSent, result, 31);
        result = app.renbero.internal.DigestMixer.mixBoolean(app.renbero.internal.DigestMixer.mixBoolean(
                app.renbero.internal.DigestMixer.mixLong(bytes, result, 31), 31, published), 31, rejected);
        return Boolean.hashCode(failed) + result;
    }

    @Override
    public String toString() {
        return "FileResult(state=" + state + ", chunksSent=" + chunksSent + ", bytes=" + bytes + ", published=" + published + ", rejected=" + rejected + ", failed=" + failed + ")";
    }
}
