/*
 * Wraps a stored outgoing transfer as a TransferEntry with value semantics. Equality and hash come
 * from the wrapped transfer, so entries over equal transfers act as one set member or map key. An
 * OutgoingEntry never equals an IncomingEntry.
 */
package app.renbero.transfer;

import app.renbero.file.StoredOutgoingTransfer;

public final class OutgoingEntry implements TransferEntry {
    public final StoredOutgoingTransfer outgoingFile;

    public OutgoingEntry(StoredOutgoingTransfer storedOutgoingTransfer) {
        this.outgoingFile = storedOutgoingTransfer;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof OutgoingEntry)) {
            return false;
        }
        return kotlin.jvm.internal.Intrinsics.areEqual(this.outgoingFile, ((OutgoingEntry) other).outgoingFile);
    }

    public int hashCode() {
        // Expects a non-null transfer; a null one throws NullPointerException here.
        return this.outgoingFile.hashCode();
    }

    public String toString() {
        return "Outgoing(value=" + this.outgoingFile + ")";
    }
}
