/*
 * Adapts one receiver-bound operation to a no-argument invoke(), picking it by zero_id. Cases 0 to
 * 6 fetch a signing private key, bump a link manager's generation, release one WebRTC peer count,
 * prepare and apply or reset a controller, check mailbox availability, or load a mailbox store.
 * Every other value reads and decrypts a call journal file. Each case casts the inherited receiver
 * to its own type, and any Throwable leaves invoke unchanged through sneakyThrow.
 */
package app.signaling;

import app.renbero.crypto.IdentityKeys;

import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;

import x0.Controller;

import app.call.mailbox.CallJournalFile;
import app.call.mailbox.CallMailboxExchange;
import app.call.mailbox.CallMailboxStore;

public final class BrowserNativeCrypto extends I6.k_2 implements H6.a_2 {

    /**
     * Set once at construction and the only input to the switch, so any value outside 0 to 6 takes
     * the journal path.
     */
    public final int zero_id;

    public BrowserNativeCrypto(int arity, Object inst, Class holder,
                        String name, String desc, int label, int zero_id) {
        super(arity, label, holder, inst, name, desc);

        this.zero_id = zero_id;
    }

    @Override
    public final Object invoke() {
        try {
            switch (zero_id) {
                case 0: {
                    IdentityKeys signing_obj = (IdentityKeys) this.receiver;
                    return signing_obj.signingPrivateKey();
                }

                case 1: {
                    BrowserLinkManager linkmanager =
                            (BrowserLinkManager) this.receiver;

                    linkmanager.bumpGeneration();
                    return s6.x_2.a;
                }

                case 2: {
                    WebRtcPeerEngine engine = (WebRtcPeerEngine) this.receiver;
                    // Gives back one count taken by WebRtcPeerEngine.newSession; a result below
                    // zero means more releases than sessions.
                    if (engine.activeSessions.decrementAndGet() < 0) {
                        throw new IllegalStateException("unbalanced WebRTC peer lifetime");
                    }
                    engine.releaseIfIdle();
                    return s6.x_2.a;
                }

                case 3: {
                    Controller controller = (Controller) this.receiver;
                    controller.prepare();
                    controller.apply();
                    return s6.x_2.a;
                }
                case 4: {
                    ((Controller) this.receiver).reset();
                }
                return s6.x_2.a;
                case 5: {
                    return ((CallMailboxExchange) this.receiver).isAvailable();
                }

                case 6: {
                    return ((CallMailboxStore) this.receiver).load();
                }

                default: {
                    CallJournalFile outer_rcv = (CallJournalFile) this.receiver;
                    String decrypted_value;
                    // Locking the journal object keeps the closed check, the read and the
                    // decryption from interleaving with other code that synchronizes on it.
                    synchronized (outer_rcv) {
                        if (outer_rcv.closed) {
                            throw new IllegalStateException("Check failed.");
                        }
                        int buf_sz;
                        byte[] file_bytes;
                        try {
                            // Attributes are read without following links, so a symbolic link at
                            // the journal path is rejected instead of being read through.
                            if (!Files.readAttributes(outer_rcv.journalFile, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS).isRegularFile()) {
                                throw new IllegalArgumentException("Failed requirement.");
                            }

                            try (FileChannel fl_chn = FileChannel.open(
                                    outer_rcv.journalFile,
                                    StandardOpenOption.READ, LinkOption.NOFOLLOW_LINKS
                            )) {
                                long fl_sz = fl_chn.size();
                                // Accepts 30 to 526336 bytes inclusive; a 30-byte file leaves 17
                                // bytes after the 13-byte prefix, 16 of them the 128-bit GCM tag,
                                // so 1 byte of plaintext.
                                if (30L > fl_sz || fl_sz >= 526337L) {
                                    throw new IllegalArgumentException("Failed requirement.");
                                }
                                buf_sz = (int) fl_chn.size();
                                file_bytes = new byte[buf_sz];
                                ByteBuffer buffer = ByteBuffer.wrap(file_bytes);

                                // A read may return fewer bytes than asked, so this loops until
                                // full; a zero or end-of-file result first means the file shrank
                                // after its size was taken.
                                while (buffer.hasRemaining()) {
                                    if (fl_chn.read(buffer) <= 0) {
                                        throw new IllegalStateException("truncated call journal");
                                    }
                                }

                                // One more read must report end of file; any other result means
                                // bytes were added after the size was taken.
                                int ck = fl_chn.read(ByteBuffer.allocate(1));
                                if (ck != -1) {
                                    throw new IllegalStateException("growing call journal");
                                }
                            }
                        } catch (NoSuchFileException ex) {
                            // A missing journal reads as no stored value.
                            return null;
                        }

                        if (file_bytes[0] != 1) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                        Cipher cf_codec = Cipher.getInstance("AES/GCM/NoPadding");
                        byte[] gcm_iv = t6.l_2.l(1, 13, file_bytes);
                        cf_codec.init(
                                Cipher.DECRYPT_MODE,
                                outer_rcv.key,
                                new GCMParameterSpec(128, gcm_iv)
                        );
                        // The header is bound as additional data, so decryption succeeds only when
                        // the same header was authenticated at encryption; any mismatch makes
                        // doFinal throw.
                        cf_codec.updateAAD(outer_rcv.header);
                        // Everything from offset 13 to the end, tag included, goes to doFinal,
                        // which checks the tag before returning any plaintext.
                        byte[] plaintext = cf_codec.doFinal(file_bytes, 13, buf_sz - 13);
                        try {
                            decrypted_value = Q6.s_2.f(0, plaintext.length, plaintext);
                        } finally {
                            // In finally, so the plaintext array reaches t6.l_2.o even when the
                            // conversion throws.
                            t6.l_2.o(plaintext);
                        }
                    }
                    return decrypted_value;
                }
            }
        } catch (Throwable thrown) {
            // Passes on the original Throwable unwrapped, so callers see the exact type the case
            // raised.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
