/*
 * Continuation object for manager.sendVoiceNote: m stores the resumed value in result, sets the
 * sign bit of resumeLabel and re-enters sendVoiceNote with null arguments and itself; the file
 * field is not written here.
 */
package app.renbero.transfer;

import java.io.File;
import java.io.IOException;

public final class FileStepContinuation extends z6.c_2 {
    public File file;
    public int resumeLabel;
    public Object result;
    public final FileTransferService manager;

    public FileStepContinuation(FileTransferService manager, z6.c_2 continuation) {
        super(continuation);
        this.manager = manager;
    }

    @Override
    public final Object m(Object obj) throws IOException {
        this.result = obj;
        this.resumeLabel |= Integer.MIN_VALUE;
        return manager.sendVoiceNote(null, null, this);
    }
}
