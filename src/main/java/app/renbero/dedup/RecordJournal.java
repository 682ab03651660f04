package app.renbero.dedup;

import app.galrabex.CheckpointCodec;
import kotlin.io.CloseableKt;

import app.renbero.internal.ListUtils;

import kotlin.text.StringsKt;

import collections.ByteArrays;
import kotlin.collections.CollectionsKt;
import collections.IterableUtils;
import files.FileUtils;
import kotlin.jvm.internal.Intrinsics;
import strings.StringBuilders;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public final class RecordJournal {

  public final Context context;
  public final String fileName;
  public final SecretKey key;
  public final byte[] headerAad;
  public final boolean checkpointEnabled;
  public final byte[] checkpointAad;
  public final File checkpointFile;
  public final File checkpointTmpFile;
  public final File journalFile;
  public long checkpointOffset;
  public boolean healthy;

  // Bit 4 of flags makes the purpose default to the file name; bit 8 turns off
  // the read checkpoint.
  public RecordJournal(Context context, String fileName, String purpose, int flags) {
    if ((flags & 4) != 0) {
      purpose = fileName;
    }
    Intrinsics.checkNotNullParameter(fileName, "fileName");
    Intrinsics.checkNotNullParameter(purpose, "purpose");
    boolean useCheckpoint = (flags & 8) == 0;
    this.fileName = fileName;
    this.checkpointEnabled = useCheckpoint;
    this.context = context.getApplicationContext();
    this.journalFile = new File(this.context.getFilesDir(), fileName);
    try {
      this.key = loadOrCreateKey();
    } catch (Exception cause2) {
      throw new IllegalStateException(StringBuilders.concat("Secure record storage unavailable: ", this.fileName), cause2);
    }
    String header = "RenbeRo record journal v1\u0000" + purpose;
    this.headerAad = StringsKt.encodeToByteArray(header);
    this.checkpointAad = StringsKt.encodeToByteArray(header + "\u0000read-checkpoint-v1");
    this.checkpointFile = new File(this.context.getFilesDir(), fileName + ".read-checkpoint");
    this.checkpointTmpFile = new File(this.context.getFilesDir(), fileName + ".read-checkpoint.tmp");
    this.healthy = true;
    String plaintext;
    try {
      byte[] sealed = encryptFrames(this.headerAad, ListUtils.listOf("renbero-record-selftest"));
      plaintext = decryptFrame(4, readFrameLength(0, sealed), sealed, this.headerAad);
    } catch (Exception cause) {
      throw new IllegalStateException(StringBuilders.concat("Secure record storage self-test failed: ", fileName), cause);
    }
    if (!Intrinsics.areEqual(plaintext, "renbero-record-selftest")) {
      throw new IllegalStateException("Secure record storage self-test mismatch: ".concat(fileName).toString());
    }
  }

  public synchronized List load() {
    if (!journalFile.exists()) {
      return CollectionsKt.emptyList();
    }
    byte[] bytes;
    try {
      bytes = FileUtils.readBytes(journalFile);
    } catch (Exception ex) {
      return CollectionsKt.emptyList();
    }
    RecordReadCheckpoint cp = null;
    int startOffset = (checkpointEnabled ? (cp = readCheckpoint(bytes)) : null) != null ? cp.prefixBytes : 0;
    ParsedRecords parsed = parse(this, bytes, startOffset, null, 4);
    Collection prefix = cp == null ? null : cp.records;
    if (prefix == null) {
      prefix = CollectionsKt.emptyList();
    }
    ArrayList all = IterableUtils.plus(parsed.records, prefix);
    if (checkpointEnabled && parsed.end == bytes.length) {
      if (cp == null || parsed.frames >= 128) {
        writeCheckpoint(all, bytes);
      }
    }
    checkpointOffset = 0;
    return all;
  }

  public synchronized boolean save(List records) {
    if (checkpointFile.exists() && !checkpointFile.delete()) {
      return false;
    }
    if (checkpointTmpFile.exists() && !checkpointTmpFile.delete()) {
      return false;
    }
    checkpointOffset = 0;
    healthy = true;
    byte[] sealed;
    try {
      sealed = encryptFrames(headerAad, records);
    } catch (Exception ex) {
      return false;
    }
    File tmp = new File(context.getFilesDir(), fileName + ".tmp");
    FileOutputStream out;
    try {
      out = new FileOutputStream(tmp);
    } catch (Exception ex) {
      tmp.delete();
      return false;
    }
    try {
      out.write(sealed);
      out.flush();
      out.getFD().sync();
    } catch (Throwable t) {
      try {
        CloseableKt.closeFinally(out, t);
        throw t;
      } catch (Exception ex) {
        tmp.delete();
        return false;
      }
    }
    try {
      out.close();
      if (!tmp.renameTo(journalFile)) {
        tmp.delete();
        return false;
      }
      if (checkpointEnabled) {
        ArrayList normalized = new ArrayList(CollectionsKt.collectionSizeOrDefault(records, 10));
        Iterator iterator = records.iterator();
        while (iterator.hasNext()) {
          normalized.add(StringsKt.decodeToString(StringsKt.encodeToByteArray((String) iterator.next())));
        }
        writeCheckpoint(normalized, sealed);
      }
      return true;
    } catch (Exception ex) {
      tmp.delete();
      return false;
    }
  }

  public static SecretKey loadOrCreateKey() throws IOException, InvalidAlgorithmParameterException,
      KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException,
      CertificateException {
    synchronized (RecordJournal.class) {
      KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
      ks.load(null);
      Key existing = ks.getKey("renbero_record_journal_key_v1", null);
      if (existing instanceof SecretKey) {
        SecretKey secretKey = (SecretKey) existing;
        if (secretKey != null) {
          return secretKey;
        }
      }
      KeyGenerator gen = KeyGenerator.getInstance("AES", "AndroidKeyStore");
      gen.init(
          new KeyGenParameterSpec.Builder("renbero_record_journal_key_v1", 3)
              .setBlockModes("GCM")
              .setEncryptionPaddings("NoPadding")
              .setKeySize(256)
              .build());
      SecretKey generated = gen.generateKey();
      Intrinsics.checkNotNullExpressionValue(generated, "synchronized(...)");
      return generated;
    }
  }

  // Returns the checkpoint only if it authenticates, matches the SHA-256 of the
  // journal prefix it covers, and that prefix ends exactly on a frame boundary.
  public RecordReadCheckpoint readCheckpoint(byte[] journalBytes) {
    try {
      if (!checkpointFile.exists() || checkpointFile.length() > 24576 * 1024) {
        return null;
      }
      byte[] data = FileUtils.readBytes(checkpointFile);
      ParsedRecords parsed = parse(this, data, 0, this.checkpointAad, 2);
      if (parsed.end != data.length || !parsed.allAuthenticated) {
        return null;
      }
      RecordReadCheckpoint checkpoint = CheckpointCodec.decode(parsed.records);
      if (checkpoint == null) {
        return null;
      }
      int size = journalBytes.length;
      int prefix = checkpoint.prefixBytes;
      if (prefix < 0 || prefix > size) {
        return null;
      }
      MessageDigest digestAlg = MessageDigest.getInstance("SHA-256");
      digestAlg.update(journalBytes, 0, prefix);
      byte[] digest = digestAlg.digest();
      Intrinsics.checkNotNullExpressionValue(digest, "digest(...)");
      if (!MessageDigest.isEqual(checkpoint.prefixDigest, digest)) {
        return null;
      }
      int i = 0;
      while (i < prefix) {
        if (prefix - i < 4) {
          return null;
        }
        int len = readFrameLength(i, journalBytes);
        if (28 > len || len >= 65565 || len > (prefix - i) - 4) {
          return null;
        }
        i += len + 4;
      }
      return i == prefix ? checkpoint : null;
    } catch (Exception ex) {
      return null;
    }
  }

  // Saves the records together with the SHA-256 of the journal bytes they were
  // read from, so a later load can start parsing after that prefix.
  public void writeCheckpoint(ArrayList records, byte[] journalBytes) {
    if (records.size() >= 128) {
      if (journalBytes.length > 16777216) {
        healthy = false;
        return;
      }
      try {
        int length = journalBytes.length;
        MessageDigest digestAlg = MessageDigest.getInstance("SHA-256");
        digestAlg.update(journalBytes, 0, length);
        byte[] digest = digestAlg.digest();
        Intrinsics.checkNotNullExpressionValue(digest, "digest(...)");
        RecordReadCheckpoint checkpoint = new RecordReadCheckpoint(
            journalBytes.length,
            records,
            digest);
        byte[] sealed = encryptFrames(this.checkpointAad, CheckpointCodec.encode(checkpoint));
        FileOutputStream out = new FileOutputStream(this.checkpointTmpFile);
        try {
          out.write(sealed);
          out.flush();
          out.getFD().sync();
        } catch (Throwable t) {
          CloseableKt.closeFinally(out, t);
          throw t;
        }
        out.close();
        if (!this.checkpointTmpFile.renameTo(this.checkpointFile)) {
          healthy = false;
          this.checkpointTmpFile.delete();
        }
      } catch (Exception ex) {
        healthy = false;
        this.checkpointTmpFile.delete();
      }
    }
  }

  // Reads length-prefixed encrypted frames from `bytes`, decrypting each with
  // `aad`, until a length is out of range or runs past the end. Flag 2 resets
  // the start offset to 0; flag 4 uses the journal AAD.
  public static ParsedRecords parse(RecordJournal journal, byte[] bytes,
      int startOffset, byte[] aad, int flags) {
    if ((flags & 2) != 0) {
      startOffset = 0;
    }
    if ((flags & 4) != 0) {
      aad = journal.headerAad;
    }
    ArrayList records = new ArrayList();
    int offset = startOffset;
    boolean allAuthenticated = true;
    int frames = 0;
    while (offset <= bytes.length - 4) {
      int length = readFrameLength(offset, bytes);
      if (length < 28 || length > 65564) {
        break;
      }
      if (length > bytes.length - 4 - offset) {
        break;
      }
      String decoded = journal.decryptFrame(offset + 4, length, bytes, aad);
      if (decoded != null) {
        records.add(decoded);
      } else {
        allAuthenticated = false;
      }
      offset += length + 4;
      frames++;
    }
    return new ParsedRecords(records, offset, frames, allAuthenticated);
  }

  public static int readFrameLength(int offset, byte[] bytes) {
    return (bytes[offset] & 0xFF) << 24
        | (bytes[offset + 1] & 0xFF) << 16
        | (bytes[offset + 2] & 0xFF) << 8
        | (bytes[offset + 3] & 0xFF);
  }

  public String decryptFrame(int offset, int length, byte[] bytes, byte[] aad) {
    try {
      int nonceStart = offset + 28 - 16;
      byte[] nonce = ByteArrays.copyRange(offset, nonceStart, bytes);
      byte[] ciphertext = ByteArrays.copyRange(nonceStart, offset + length, bytes);
      Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
      cipher.init(2, key, new GCMParameterSpec(128, nonce));
      cipher.updateAAD(aad);
      byte[] plain = cipher.doFinal(ciphertext);
      Intrinsics.checkNotNull(plain);
      String decoded = StringsKt.decodeToString(plain);
      ByteArrays.wipe(plain);
      return decoded;
    } catch (Exception ex) {
      return null;
    }
  }

  public byte[] encryptFrames(byte[] aad, List records) throws IOException, InvalidKeyException,
      NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    Iterator iterator = records.iterator();
    while (iterator.hasNext()) {
      byte[] plain = StringsKt.encodeToByteArray((String) iterator.next());
      if (plain.length > 65536) {
        throw new IllegalArgumentException("record exceeds the journal frame bound");
      }
      Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
      cipher.init(1, key);
      byte[] nonce = cipher.getIV();
      if (nonce == null || nonce.length != 12) {
        throw new IllegalStateException("unexpected GCM nonce length");
      }
      cipher.updateAAD(aad);
      byte[] sealed = cipher.doFinal(plain);
      ByteArrays.wipe(plain);
      int frameLen = sealed.length + 28 - 16;
      out.write(new byte[]{(byte) (frameLen >>> 24 & 255), (byte) (frameLen >>> 16 & 255), (byte) (frameLen >>> 8 & 255), (byte) (frameLen & 255)});
      out.write(nonce);
      out.write(sealed);
    }
    byte[] encryptFrames = out.toByteArray();
    Intrinsics.checkNotNullExpressionValue(encryptFrames, "toByteArray(...)");
    return encryptFrames;
  }
}
