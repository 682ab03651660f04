/*
 * Exposes a property reference that reads fileId from an OutgoingTransferSummary, with one shared
 * instance, FILE_ID, created in the static initializer. get casts its argument, so any other type
 * throws ClassCastException.
 */
package app.renbero.ui;

import app.renbero.file.OutgoingTransferSummary;

import kotlin.jvm.internal.PropertyReference1Impl;

public final class FileIdProperty extends PropertyReference1Impl {
    public static final FileIdProperty FILE_ID;

    @Override
    public final Object get(Object obj) {
        return ((OutgoingTransferSummary) obj).getFileId();
    }

    public FileIdProperty(Class owner, String name, String signature, int flags) {
        super(owner, name, signature, flags);
    }

    static {
        FileIdProperty fileIdProperty = new FileIdProperty(OutgoingTransferSummary.class, "fileId", "getFileId()Ljava/lang/String;", 0);
        FILE_ID = fileIdProperty;
    }
}
