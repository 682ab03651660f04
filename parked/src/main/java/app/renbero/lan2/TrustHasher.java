/*
 * Single callback type whose kind picks one of several unrelated jobs, each run against the bound
 * receiver inherited from I6.k_2. The jobs are throttled probing of LAN endpoints, key-event
 * handling for a text input, SHA-256 hashing, checked writes to a call journal, encrypted writes
 * of a journal file through a pending file, and a size check for search items. Each branch casts
 * the receiver and the argument to its own types, so every kind must be paired with the matching
 * receiver. Checked exceptions leave c unwrapped through sneakyThrow.
 */
package app.renbero.lan2;

import A1.M_2;

import B0.B1_2;

import O5.d0_2;

import P5.V7_2;
import P5.v8_2;

import app.call.mailbox.CallJournal;
import app.call.mailbox.CallJournalFile;

import app.chat.action.ConversationSearch;
import app.chat.action.LocalConversationSearchItem;

import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import app.renbero.crypto.noise.NoiseCrypto;

import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import javax.crypto.Cipher;

import app.renbero.map.L_2;
import app.renbero.map.i0_2;
import app.renbero.map.t0_2;
import app.renbero.map.u0_2;

import tasks.TaskLambda;

import throttle.KeyedThrottle;

import x0.h0_2;
import x0.v0_2;

public final class TrustHasher extends I6.k_2 implements H6.c_2 {
    public final int kind;

    /**
     * The super call takes flags before owner, in a different order from this constructor's
     * parameters; kind picks the branch in c.
     */
    public TrustHasher(int arity, Object boundReceiver, Class owner, String name, String signature, int flags, int kind) {
        super(arity, flags, owner, boundReceiver, name, signature);
        this.kind = kind;
    }

    @Override
    public final Object c(Object obj) {
        try {
            switch (this.kind) {
                case 0: {
                    LanEndpoint endpoint = (LanEndpoint) obj;
                    I6.m_2.e(endpoint, "p0");
                    LanPeerManager lanPeerManager = (LanPeerManager) this.receiver;
                    boolean allowed;
                    // probe each endpoint at most as often as the throttle permits
                    synchronized (lanPeerManager.probeThrottle) {
                        KeyedThrottle throttle = lanPeerManager.probeThrottle;
                        String hostAddress = endpoint.address.getHostAddress();
                        String key = endpoint.name + "|" + hostAddress + "|" + endpoint.port;
                        allowed = throttle.tryAcquire(System.currentTimeMillis(), key);
                    }
                    if (allowed) {
                        // The probe runs off the calling thread, and only when the throttle
                        // granted this attempt.
                        v8_2.a("renbero-lan-probe", new TaskLambda(21, endpoint, lanPeerManager));
                    }
                    return s6.x_2.a;
                }
                case 1: {
                    KeyEvent keyEvent = ((h1.b_2) obj).a;
                    i0_2 textInput = (i0_2) this.receiver;
                    textInput.getClass();
                    F1.a_2 commitText;
                    // Only key-down events (action 0) carrying a non-control character can commit
                    // text; all other events go on to command handling.
                    if (keyEvent.getAction() == 0 && !Character.isISOControl(keyEvent.getUnicodeChar())) {
                        app.renbero.map.F_2 deadKeyState = textInput.i;
                        deadKeyState.getClass();
                        int unicodeChar = keyEvent.getUnicodeChar();
                        Integer codePoint;
                        // the high bit marks a dead key that combines with the next character
                        if ((0x80000000 & unicodeChar) != 0) {
                            deadKeyState.a = unicodeChar & 0x7fffffff;
                            codePoint = null;
                        } else {
                            Integer pendingDeadChar = deadKeyState.a;
                            if (pendingDeadChar != null) {
                                deadKeyState.a = null;
                                int deadChar = KeyCharacterMap.getDeadChar(pendingDeadChar, unicodeChar);
                                codePoint = deadChar;
                                // getDeadChar returns 0 when the accent cannot combine with this
                                // character; the character is then committed on its own and the
                                // accent is dropped.
                                if (deadChar == 0) {
                                    codePoint = null;
                                }
                                if (codePoint == null) {
                                    codePoint = unicodeChar;
                                }
                            } else {
                                codePoint = unicodeChar;
                            }
                        }
                        if (codePoint != null) {
                            int intValue = codePoint;
                            String text = new StringBuilder().appendCodePoint(intValue).toString();
                            commitText = new F1.a_2(text, 1);
                        } else {
                            commitText = null;
                        }
                    } else {
                        commitText = null;
                    }
                    v0_2 state = textInput.f;
                    boolean editable = textInput.d;
                    boolean handled = false;
                    if (commitText != null) {
                        // Text is committed only when the input is editable, and state.a is
                        // cleared after each commit.
                        if (editable) {
                            textInput.a(V7_2.g(commitText));
                            state.a = null;
                            handled = true;
                        }
                    } else if (h1.c_2.b(keyEvent) == 2) {
                        L_2 command = textInput.j.a(keyEvent);
                        // Commands with their c flag set run only on editable input; others run
                        // regardless.
                        if (command != null && (!command.c || editable)) {
                            I6.t_2 flag = new I6.t_2();
                            flag.c = true;
                            B1_2 action = new B1_2(command, textInput, flag, 15);
                            t0_2 layout = textInput.a.d();
                            F1.w value = textInput.c;
                            F1.p_2 mapping = textInput.g;
                            h0_2 selection = new h0_2(value, mapping, layout, state);
                            action.c(selection);
                            // The new value is pushed to textInput.k only if the action moved the
                            // selection range or changed the text, so a command that changes
                            // nothing causes no update.
                            if (!M_2.a(selection.f, value.b) || !I6.m_2.a(selection.g, value.a)) {
                                long range = selection.f;
                                F1.w newValue = F1.w.a(value, selection.g, range, 4);
                                textInput.k.c(newValue);
                            }
                            u0_2 undo = textInput.h;
                            if (undo != null) {
                                undo.e = true;
                            }
                            // The flag starts true and the action may clear it, which reports the
                            // key as unhandled.
                            handled = flag.c;
                        }
                    }
                    return Boolean.valueOf(handled);
                }
                // Kinds 2 and 3 both return the SHA-256 digest from the bound NoiseCrypto; only
                // kind 3 passes the input to I6.m_2.e first.
                case 2:
                    return ((NoiseCrypto) this.receiver).sha256((byte[]) obj);
                case 3:
                    I6.m_2.e((byte[]) obj, "p0");
                    return ((NoiseCrypto) this.receiver).sha256((byte[]) obj);
                case 4: {
                    String str = (String) obj;
                    I6.m_2.e(str, "p0");
                    CallJournal journal = (CallJournal) this.receiver;
                    journal.getClass();
                    // Once a write fails, available is false and later calls stop here while it
                    // stays false.
                    if (!journal.available) {
                        throw new IllegalStateException("call journal unavailable");
                    }
                    try {
                        int length = str.length();
                        // Accepts 1 to 131072 characters. The check sits inside the try, so an
                        // empty or oversized string also marks the journal unavailable.
                        if (1 > length || length >= 131073) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                        // Write, persist, then read back: a record counts as committed only when
                        // persist returns true and the stored value decodes to exactly the input.
                        journal.prepare();
                        journal.writer.write(journal.recordPrefix + str);
                        if (!((Boolean) journal.persist.invoke()).booleanValue()) {
                            throw new IllegalStateException("Check failed.");
                        }
                        Object stored = journal.readStored.invoke();
                        if (stored == null) {
                            throw new IllegalArgumentException("Required value was null.");
                        }
                        // read the record back to confirm it was committed intact
                        if (!I6.m_2.a(journal.decode((String) stored), str)) {
                            throw new IllegalStateException("call journal commit mismatch");
                        }
                    } catch (Exception e) {
                        journal.available = false;
                        throw new IllegalStateException("call journal unavailable", e);
                    }
                    return s6.x_2.a;
                }
                case 5: {
                    String str2 = (String) obj;
                    I6.m_2.e(str2, "p0");
                    CallJournalFile journalFile = (CallJournalFile) this.receiver;
                    synchronized (journalFile) {
                        // Holding the file's monitor serializes writers, so two records never
                        // share the pending file at once.
                        if (journalFile.closed) {
                            throw new IllegalStateException("Check failed.");
                        }
                        // Both limits apply: at most 131372 characters, then at most 526307 bytes
                        // after Q6.s_2.h.
                        if (str2.length() > 131372) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                        byte[] plaintext = Q6.s_2.h(str2);
                        if (plaintext.length > 526307) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                        // Mode 1 is Cipher.ENCRYPT_MODE. With no IV supplied, the cipher generates
                        // one, which is read back through getIV. The associated data is bound into
                        // the tag, so decryption needs the same associatedData.
                        cipher.init(1, journalFile.key);
                        cipher.updateAAD(journalFile.associatedData);
                        byte[] ciphertext;
                        try {
                            ciphertext = cipher.doFinal(plaintext);
                        } finally {
                            t6.l_2.o(plaintext);
                        }
                        // The record format fixes the IV at 12 bytes, so any other length is
                        // refused before anything is written.
                        if (cipher.getIV().length != 12) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                        // record = version byte, 12-byte IV, ciphertext
                        byte[] header = t6.l_2.y(new byte[]{1}, cipher.getIV());
                        I6.m_2.b(ciphertext);
                        // GCM's default tag adds 16 bytes, so a 100-byte plaintext gives 116 bytes
                        // of ciphertext and a 129-byte record after the 13-byte header.
                        byte[] record = t6.l_2.y(header, ciphertext);
                        Path pendingPath = journalFile.directory.resolve(journalFile.baseName + ".pending");
                        // Symbolic links at either path are refused, and the channel opens with
                        // NOFOLLOW_LINKS and CREATE_NEW, so the record goes only into a newly
                        // created file.
                        if (Files.isSymbolicLink(pendingPath) || Files.isSymbolicLink(journalFile.targetPath)) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                        FileChannel fileChannel;
                        try {
                            // Removes a pending file left by an earlier failed run, because
                            // CREATE_NEW would otherwise fail.
                            Files.deleteIfExists(pendingPath);
                            fileChannel = FileChannel.open(pendingPath, StandardOpenOption.CREATE_NEW, StandardOpenOption.WRITE, LinkOption.NOFOLLOW_LINKS);
                        } catch (Throwable th) {
                            t6.l_2.o(record);
                            Files.deleteIfExists(pendingPath);
                            throw th;
                        }
                        try {
                            ByteBuffer buffer = ByteBuffer.wrap(record);
                            // FileChannel.write may write fewer bytes than remain, hence the loop;
                            // force(true) flushes both data and metadata to storage before the
                            // move.
                            while (buffer.hasRemaining()) {
                                fileChannel.write(buffer);
                            }
                            fileChannel.force(true);
                        } catch (Throwable th) {
                            try {
                                d0_2.a(fileChannel, th);
                                throw th;
                            } catch (Throwable th2) {
                                t6.l_2.o(record);
                                Files.deleteIfExists(pendingPath);
                                throw th2;
                            }
                        }
                        try {
                            fileChannel.close();
                            H6.e_2 commitMove = journalFile.commitMove;
                            I6.m_2.b(pendingPath);
                            // The pending file reaches commitMove only after it has been fully
                            // written, forced and closed.
                            commitMove.f(pendingPath, journalFile.targetPath);
                        } catch (Throwable th) {
                            t6.l_2.o(record);
                            Files.deleteIfExists(pendingPath);
                            throw th;
                        }
                        t6.l_2.o(record);
                        // Removes the pending file if commitMove left it in place; each failure
                        // path above removes it as well.
                        Files.deleteIfExists(pendingPath);
                    }
                    return s6.x_2.a;
                }
                default: {
                    LocalConversationSearchItem localConversationSearchItem = (LocalConversationSearchItem) obj;
                    I6.m_2.e(localConversationSearchItem, "p0");
                    ConversationSearch search = (ConversationSearch) this.receiver;
                    search.getClass();
                    // An item is accepted only if Q6.l_2.H returns false for its messageId, its
                    // text gives at most 65536 bytes through Q6.s_2.h and its attachment name at
                    // most 255. A null attachment name counts as 0.
                    if (!Q6.l_2.H(localConversationSearchItem.messageId)) {
                        if (Q6.s_2.h(localConversationSearchItem.text).length <= 65536) {
                            String attachmentName = localConversationSearchItem.attachmentDisplayName;
                            if ((attachmentName != null ? Q6.s_2.h(attachmentName).length : 0) <= 255) {
                                return Boolean.TRUE;
                            }
                        }
                    }
                    return Boolean.FALSE;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
