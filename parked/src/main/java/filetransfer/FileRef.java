/*
 * Gives offers and wants one shared way to report their FileId.
 */
package filetransfer;

public interface FileRef {
    FileId getFileId();
}
