package app.renbero.ui;

/** Restart of showEncryptionNotice (the parked browser.DispatchFunction's kind 13): it replays the call. */
public final class EncryptionNoticeRestart implements H6.e_2 {
    public final int changed;

    public EncryptionNoticeRestart(int changed, int kind) {
        this.changed = changed;
    }

    @Override
    public final Object f(Object p1, Object p2) {
        ((Integer) p2).intValue();
        // Replays with the captured changed flags with bit 0 set. p1 must be the composer.
        BlobChunkReceipt.showEncryptionNotice(E0.b_2.A(changed | 1), (E0.o_2) p1);
        return kotlin.Unit.INSTANCE;
    }
}
