/*
 * Stores a text document in a journal as checked chunks guarded by a marker file, and encrypts,
 * decrypts and posts AES-GCM signaling envelopes for a mailbox. Each constructor fills the three
 * Object fields with different types, and each method casts them back. The journal constructor
 * serves loadOrInit, commitValue, writeMarker and verifyMarker. The transport constructor serves
 * encodeSignal, parseSignalResponse and checkExpiry, with target as the clock and initialDocument
 * as the IV random source. A write goes through buildChunks, a journal save, a reload through
 * parseChunks and an equality check before writeMarker runs.
 */
package app.signaling;

import app.renbero.dedup.RecordJournal;
import app.renbero.internal.ByteToStringMapper;
import routing.MailboxCredentials;
import app.renbero.internal.SignalingJsonParser;
import app.renbero.lan.SealedRecord;
import app.renbero.transport.SignalingTransport;
import app.galrabex.SignalingCodec;

import app.renbero.shared.online.BrowserTextSubmitResult;
import app.renbero.shared.routing.EncryptedSignalingKind;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class BrowserTextChannel {

    public static final byte[] MARKER = new byte[]{66, 84, 74, 49}; // "BTJ1"
    /**
     * Holds the RecordJournal or the SignalingTransport, depending on the constructor; methods
     * cast without checking, so calling one with the other constructor's object raises
     * ClassCastException.
     */
    public final Object store;
    /**
     * The marker File in journal mode, or the ClockReference that checkExpiry invokes for the
     * current time.
     */
    public final Object target;
    /**
     * The document written on first load in journal mode, or the SecureRandom that encodeSignal
     * draws IVs from.
     */
    public final Serializable initialDocument;

    public BrowserTextChannel(RecordJournal store, File target, String initialDocument) {
        this.store = store;
        this.target = target;
        this.initialDocument = initialDocument;
    }

    public BrowserTextChannel(SignalingTransport transport) {
        ClockReference clock = ClockReference.CURRENT_TIME;
        SecureRandom random = new SecureRandom();
        this.store = transport;
        this.target = clock;
        this.initialDocument = random;
    }

    public BrowserTextChannel(byte[] first, byte[] second, BrowserTextSubmitResult result) {
        this.store = result;
        // Both arrays are copied, so later changes the caller makes to its arrays don't reach this
        // object.
        byte[] firstCopy = Arrays.copyOf(first, first.length);
        this.target = firstCopy;
        byte[] secondCopy = Arrays.copyOf(second, second.length);
        this.initialDocument = secondCopy;
    }

    // The last entry is a header "BTJB1|<chunk count>|<total length>|<sha-256 hex>".
    /** Publishes a signed offer to a new mailbox; the invite text names the mailbox and its key. */
    public PublishedSignalingOffer publishOffer(String offer) {
        return (PublishedSignalingOffer) new OfferCreateCoroutine(this, offer, null).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    /** The answer posted to the mailbox of [invite]. */
    public String awaitAnswer(SignalingInvite invite) {
        return (String) new AnswerReadCoroutine(this, invite, null).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    /** Reads the offer that the invite text names. */
    public ReceivedSignalingOffer fetchOffer(String invite) {
        return (ReceivedSignalingOffer) new InviteParseCoroutine(this, invite, null).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    /**
     * Runs AnswerSignalingCoroutine once with Unit as input and returns its result as the mailbox
     * credentials.
     */
    public MailboxCredentials publishAnswer(ReceivedSignalingOffer offer, String answer) {
        return (MailboxCredentials) new AnswerSignalingCoroutine(this, offer, answer, null).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    /**
     * Returns the joined chunks only when every header and chunk check passes, and null for any
     * failed check; a list under 2 entries cannot hold a header plus a chunk.
     */
    public static String parseChunks(List list) {
        try {
            if (list.size() < 2) {
                return null;
            }
            List header = Q6.l_2.T((CharSequence) t6.m_2.A(list), new char[]{'|'}, 0, 6);
            // The result of Q6.l_2.T on the header with '|' must have four entries, the first
            // being BTJB1; entries 1 to 3 then give count, length and digest.
            if (header.size() != 4 || !kotlin.jvm.internal.Intrinsics.areEqual(header.get(0), "BTJB1")) {
                return null;
            }
            Integer chunkCount = kotlin.text.StringsKt.toIntOrNull((String) header.get(1));
            if (chunkCount == null || chunkCount.intValue() <= 0) {
                return null;
            }
            Integer totalLength = kotlin.text.StringsKt.toIntOrNull((String) header.get(2));
            // The total length counts chars of the joined text and must lie in 1..33554432, so an
            // empty document is never accepted.
            if (totalLength == null || totalLength.intValue() < 1 || totalLength.intValue() > 33554432) {
                return null;
            }
            String expectedDigest = (String) header.get(3);
            // A SHA-256 digest is 32 bytes, so 64 lowercase hex chars; uppercase letters are
            // rejected.
            if (expectedDigest.length() != 64) {
                return null;
            }
            for (int i = 0; i < expectedDigest.length(); i++) {
                char ch = expectedDigest.charAt(i);
                if ((ch < '0' || ch > '9') && (ch < 'a' || ch > 'f')) {
                    return null;
                }
            }
            // Example: a header claiming 3 chunks needs a list of exactly 4 entries.
            if (list.size() != chunkCount.intValue() + 1) {
                return null;
            }
            List chunks = t6.m_2.x(1, list);
            for (Object chunk : chunks) {
                String part = (String) chunk;
                // Each chunk must hold 1..49152 chars, the same limit buildChunks passes when
                // cutting the value.
                if (part.length() == 0 || part.length() > 49152) {
                    return null;
                }
            }
            String joined = t6.m_2.H(t6.m_2.x(1, list), "", null, null, null, 62);
            if (joined.length() != totalLength.intValue()) {
                return null;
            }
            // The digest covers the UTF-8 bytes while the length check counts chars, so non-ASCII
            // text hashes more bytes than it has chars.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(kotlin.text.StringsKt.encodeToByteArray(joined));
            if (expectedDigest.equals(t6.l_2.x(hash, new ByteToStringMapper(8)))) {
                return joined;
            }
            return null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Passes value and the 49152 chunk limit to Q6.l_2.u, then adds a header carrying the
     * resulting list's size, the value's char length and the SHA-256 hex of its UTF-8 bytes, all
     * of which parseChunks checks again on load.
     */
    public static ArrayList buildChunks(String value) {
        try {
            ArrayList chunks = Q6.l_2.u(value, 49152);
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(kotlin.text.StringsKt.encodeToByteArray(value));
            String digest = t6.l_2.x(hash, new ByteToStringMapper(8));
            return t6.m_2.O(chunks, P5.V7_2.g("BTJB1|" + chunks.size() + "|" + value.length() + "|" + digest));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Parses the JSON envelope by fixed string positions rather than a JSON parser, checks every
     * size, decrypts with AES-GCM under the mailbox key and AAD, and returns the UTF-8 text; any
     * failure throws.
     */
    public static String decryptSignal(MailboxCredentials key, EncryptedSignalingKind kind, String envelope) {
        try {
            int length = envelope.length();
            // The 64..524288 char bounds match the cap encodeSignal applies; text that Q6.l_2.b0
            // would change is refused.
            if (length < 64 || length > 524288 || !envelope.equals(Q6.l_2.b0(envelope).toString())) {
                throw new IllegalArgumentException("invalid signaling envelope");
            }
            // The prefix is exactly 19 chars, which is why the IV text starts at index 19.
            if (!kotlin.text.StringsKt.startsWith(envelope, "{\"version\":1,\"iv\":\"", false) || !kotlin.text.StringsKt.endsWith(envelope, "\"}", false)) {
                throw new IllegalArgumentException("invalid signaling envelope");
            }
            // The separator is 16 chars long; the search starts right after the prefix.
            int separator = Q6.l_2.F(envelope, "\",\"ciphertext\":\"", 19, false, 4);
            if (separator < 0) {
                throw new IllegalArgumentException("invalid signaling envelope");
            }
            // Example: a separator found at 35 gives IV text at 19..34 and ciphertext from 51 up
            // to the closing two chars.
            int ciphertextStart = separator + 16;
            // the ciphertext field must appear exactly once
            if (Q6.l_2.F(envelope, "\",\"ciphertext\":\"", ciphertextStart, false, 4) != -1) {
                throw new IllegalArgumentException("invalid signaling envelope");
            }
            String ivText = envelope.substring(19, separator);
            String ciphertextText = envelope.substring(ciphertextStart, envelope.length() - 2);
            if (!SignalingCodec.isValidEncoding(ivText, 16) || ciphertextText.length() <= 0
                    || !SignalingCodec.isValidEncoding(ciphertextText, null)) {
                throw new IllegalArgumentException("invalid signaling envelope");
            }
            byte[] iv = SignalingCodec.decode(ivText);
            byte[] ciphertext = SignalingCodec.decode(ciphertextText);
            // AES-GCM here uses a 12-byte IV, the size encodeSignal generates.
            if (iv.length != 12) {
                throw new IllegalArgumentException("invalid signaling IV");
            }
            // 17 is one plaintext byte plus the 16-byte GCM tag; 262160 is the 262144-byte
            // plaintext limit plus that tag.
            if (ciphertext.length < 17 || ciphertext.length > 262160) {
                throw new IllegalArgumentException("invalid signaling ciphertext");
            }
            byte[] keyBytes = key.getSecret();
            // The AAD is built from the mailbox id and kind; decrypting with AAD bytes that differ
            // from those used to encrypt fails the tag check in doFinal.
            byte[] aad = SignalingCodec.additionalData(key.mailboxId, kind);
            byte[] plain = new byte[0];
            try {
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new GCMParameterSpec(128, iv));
                cipher.updateAAD(aad);
                // doFinal throws AEADBadTagException when key, IV, AAD or ciphertext don't match
                // the tag, so no unauthenticated plaintext is returned.
                plain = cipher.doFinal(ciphertext);
                if (plain.length == 0 || plain.length > 262144) {
                    throw new IllegalArgumentException("invalid clear signaling size");
                }
                CharsetDecoder decoder = kotlin.text.Charsets.UTF_8.newDecoder();
                CodingErrorAction action = CodingErrorAction.REPORT;
                // REPORT makes malformed or unmappable UTF-8 throw CharacterCodingException
                // instead of inserting replacement characters.
                return decoder.onMalformedInput(action).onUnmappableCharacter(action)
                        .decode(ByteBuffer.wrap(plain)).toString();
            } finally {
                // wipe key material and buffers on every path
                t6.l_2.o(plain);
                t6.l_2.o(keyBytes);
                t6.l_2.o(aad);
                t6.l_2.o(iv);
                t6.l_2.o(ciphertext);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Builds the exact envelope shape decryptSignal parses; channel must come from the transport
     * constructor because initialDocument is cast to SecureRandom for a fresh IV on each call.
     */
    public static String encodeSignal(BrowserTextChannel channel, MailboxCredentials key, EncryptedSignalingKind kind, String clearSignal) {
        try {
            byte[] bytes = clearSignal.getBytes(kotlin.text.Charsets.UTF_8);
            // Empty text or more than 262144 UTF-8 bytes is refused, the same plaintext limit
            // decryptSignal applies after decrypting.
            if (bytes.length == 0 || bytes.length > 262144) {
                throw new IllegalArgumentException("invalid clear signaling size");
            }
            byte[] keyBytes = key.getSecret();
            byte[] iv = new byte[12];
            ((SecureRandom) channel.initialDocument).nextBytes(iv);
            if (iv.length != 12) {
                throw new IllegalArgumentException("invalid signaling IV");
            }
            byte[] aad = SignalingCodec.additionalData(key.mailboxId, kind);
            String envelope;
            try {
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new GCMParameterSpec(128, iv));
                cipher.updateAAD(aad);
                byte[] ivCopy = Arrays.copyOf(iv, iv.length);
                byte[] ciphertext = cipher.doFinal(bytes);
                if (ivCopy.length != 12) {
                    throw new IllegalArgumentException("invalid signaling IV");
                }
                if (ciphertext.length < 17 || ciphertext.length > 262160) {
                    throw new IllegalArgumentException("invalid signaling ciphertext");
                }
                // Example: a 100-byte plaintext yields 116 ciphertext bytes (data plus 16-byte
                // tag) placed in the JSON after the 12-byte IV.
                envelope = "{\"version\":1,\"iv\":\"" + SignalingCodec.encode(ivCopy)
                        + "\",\"ciphertext\":\"" + SignalingCodec.encode(ciphertext) + "\"}";
                // This is the same 524288 cap decryptSignal checks, so an envelope too long for
                // the reader is never returned.
                if (envelope.length() > 524288) {
                    throw new IllegalArgumentException("signaling envelope is too large");
                }
            } finally {
                t6.l_2.o(bytes);
                t6.l_2.o(keyBytes);
                t6.l_2.o(iv);
                t6.l_2.o(aad);
            }
            return envelope;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns the stored document, writing initialDocument on first use, or null when journal or
     * marker state is inconsistent; verification mismatch after the first write throws instead.
     */
    public synchronized String loadOrInit() {
        boolean storeExists;
        RecordJournal journal = (RecordJournal) this.store;
        synchronized (journal) {
            storeExists = journal.journalFile.exists();
        }
        boolean markerExists = ((File) this.target).exists();
        // A marker with no journal file returns null instead of writing initialDocument again.
        if (!storeExists && markerExists) {
            return null;
        }
        if (!storeExists) {
            if (!((RecordJournal) this.store).save(buildChunks((String) this.initialDocument))) {
                return null;
            }
            // The fresh journal is reloaded and parsed, so a save that wrote something other than
            // the intended chunks is caught before the marker exists.
            if (!kotlin.jvm.internal.Intrinsics.areEqual(parseChunks(((RecordJournal) this.store).load()), (String) this.initialDocument)) {
                throw new IllegalStateException("browser text delivery initialization did not verify");
            }
            writeMarker();
            return (String) this.initialDocument;
        }
        String value = parseChunks(((RecordJournal) this.store).load());
        if (value == null) {
            return null;
        }
        // An existing marker whose contents differ from MARKER returns null even though the
        // journal parsed.
        if (markerExists && !verifyMarker()) {
            return null;
        }
        // A valid journal that has no marker yet gets one written before its value is returned.
        if (!markerExists) {
            writeMarker();
        }
        return value;
    }

    /**
     * Saves value as chunks and returns false only if the journal save reports failure; a
     * read-back mismatch throws, and the marker is written only after a match.
     */
    public synchronized boolean commitValue(String value) {
        // Empty values are refused here because parseChunks rejects a total length below 1, so
        // they could never verify.
        if (value.length() <= 0) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (!((RecordJournal) this.store).save(buildChunks(value))) {
            return false;
        }
        if (kotlin.jvm.internal.Intrinsics.areEqual(parseChunks(((RecordJournal) this.store).load()), value)) {
            writeMarker();
            return true;
        }
        throw new IllegalStateException("browser text delivery write did not verify");
    }

    /**
     * Creates the marker once; an existing file is accepted only if it verifies, otherwise
     * IllegalArgumentException is thrown and the file is left untouched.
     */
    public void writeMarker() {
        try {
            File target = (File) this.target;
            if (target.exists()) {
                if (!verifyMarker()) {
                    throw new IllegalArgumentException("invalid browser text delivery marker");
                }
                return;
            }
            File file = target.getParentFile();
            if (file != null) {
                file.mkdirs();
            }
            // Example: a target named data/marker is first written as data/marker.tmp.
            File temporary = new File(target.getParentFile(), target.getName() + ".tmp");
            try (FileOutputStream out = new FileOutputStream(temporary)) {
                out.write(MARKER);
                // Syncing before the move puts the marker bytes on disk before the final name
                // appears.
                out.getFD().sync();
            }
            try {
                // An atomic move means the target never shows partial contents; a filesystem that
                // can't move atomically throws, which deletes the temporary file and raises
                // IllegalStateException.
                Files.move(temporary.toPath(), target.toPath(), StandardCopyOption.ATOMIC_MOVE,
                        StandardCopyOption.REPLACE_EXISTING);
            } catch (Throwable th) {
                temporary.delete();
                throw new IllegalStateException("browser text delivery marker commit failed");
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * True only when target is a regular file and E6.j_2.b returns bytes equal to MARKER; any
     * Throwable from that call counts as a mismatch.
     */
    public boolean verifyMarker() {
        File file = (File) this.target;
        if (!file.isFile()) {
            return false;
        }
        byte[] bytes;
        try {
            bytes = E6.j_2.b(file);
        } catch (Throwable th) {
            bytes = null;
        }
        return bytes != null && Arrays.equals(bytes, MARKER);
    }

    /**
     * Posts body through the transport and returns the parsed JSON only if status, content type,
     * size and field names all match; bytes and the response body both go to t6.l_2.o on success
     * and failure.
     */
    public SealedRecord parseSignalResponse(int expectedStatus, Set expectedFields, String body) {
        byte[] bytes = body.getBytes(kotlin.text.Charsets.UTF_8);
        if (bytes.length > 528384) {
            throw new IllegalArgumentException("signaling request is too large");
        }
        SignalingHttpResponse response;
        try {
            response = ((SignalingTransport) this.store).post(bytes);
        } catch (Throwable e) {
            t6.l_2.o(bytes);
            throw e;
        }
        byte[] responseBody = response.body;
        t6.l_2.o(bytes);
        SealedRecord json;
        try {
            if (response.statusCode != expectedStatus) {
                throw new IllegalArgumentException("signaling request failed");
            }
            // Lowercasing with Locale.ROOT and a prefix test lets a value such as
            // Application/JSON; charset=utf-8 pass.
            String contentType = response.contentType.toLowerCase(Locale.ROOT);
            if (!kotlin.text.StringsKt.startsWith(contentType, "application/json", false)) {
                throw new IllegalArgumentException("invalid signaling response type");
            }
            if (responseBody.length == 0 || responseBody.length > 528384) {
                throw new IllegalArgumentException("invalid signaling response size");
            }
            json = SignalingJsonParser.parse(responseBody);
            // The key set must equal expectedFields exactly, so a missing or extra field fails.
            if (!kotlin.jvm.internal.Intrinsics.areEqual(json.fields.keySet(), expectedFields)) {
                throw new IllegalArgumentException("invalid signaling response fields");
            }
        } finally {
            t6.l_2.o(responseBody);
        }
        return json;
    }

    // Expiry must lie in the future, at most 15 minutes from now.
    public void checkExpiry(long expiresAt) {
        // Example: with now at 1000000, accepted expiries run from 1000001 to 1900000; equal to
        // now is rejected.
        long now = ((Number) ((kotlin.jvm.functions.Function0) this.target).invoke()).longValue();
        if (expiresAt <= now || expiresAt > now + 900000L) {
            throw new IllegalArgumentException("invalid mailbox expiry");
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
