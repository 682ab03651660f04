/*
 * Wraps a stored incoming transfer as a TransferEntry with value semantics. Equality and hash come
 * from the wrapped transfer, so entries over equal transfers act as one set member or map key. An
 * IncomingEntry never equals an OutgoingEntry.
 */
package app.renbero.transfer;

import app.renbero.file.StoredIncomingTransfer;

public final class IncomingEntry implements TransferEntry {
    public final StoredIncomingTransfer incomingFile;

    public IncomingEntry(StoredIncomingTransfer storedIncomingTransfer) {
        this.incomingFile = storedIncomingTransfer;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof IncomingEntry)) {
            return false;
        }
        return kotlin.jvm.internal.Intrinsics.areEqual(this.incomingFile, ((IncomingEntry) other).incomingFile);
    }

    public int hashCode() {
        // Expects a non-null transfer; a null one throws NullPointerException here.
        return this.incomingFile.hashCode();
    }

    public String toString() {
        return "Incoming(value=" + this.incomingFile + ")";
    }
}
