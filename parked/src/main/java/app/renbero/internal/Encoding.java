/*
 * Turns a file id into a string by passing its bytes to ByteArrays.mapBytes with SwitchMapper(19).
 */
package app.renbero.internal;

import app.circle.envelope.SwitchMapper;
import windowing.ByteArrays;
import filetransfer.FileId;
import runtime.Preconditions;

public abstract class Encoding {

    public static final String toHexString(FileId fileId) {
        Preconditions.checkNotNullParameter(fileId, "<this>");
        return ByteArrays.mapBytes(fileId.getBytes(), new SwitchMapper(19));
    }
}
