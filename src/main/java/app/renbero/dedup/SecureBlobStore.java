/*
 * Caches the value in memory and fills it lazily from the journal on the instance's first read or
 * write. Each write replaces the whole journal with the split chunks, and each load joins the
 * chunks back with no separator.
 */
package app.renbero.dedup;

import app.renbero.internal.ListUtils;
import app.renbero.internal.ResultUtils;

import kotlin.collections.CollectionsKt;
import collections.IterableUtils;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import app.renbero.store.MutableBlobStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// Keeps one string value in a RecordJournal, split into records of at most
// 16000 chars. If the journal does not exist yet, a value from the legacy store
// is migrated into it, verified, and then cleared from the legacy store.
public final class SecureBlobStore implements MutableBlobStore {

  /** Never read or written elsewhere in this class. */
  public static final HashMap cache = new HashMap();

  public final RecordJournal records;
  /**
   * Invoked afresh for every migration and every legacy clear. A null result is treated as having
   * no legacy store.
   */
  public final Function0 legacySource;
  public String value;
  /**
   * Set after the first successful load or migration. Until then, read and write go through the
   * full ensureLoaded path.
   */
  public boolean migrated;

  public SecureBlobStore(RecordJournal records, Function0 legacySource) {
    Intrinsics.checkNotNullParameter(records, "records");
    this.records = records;
    this.legacySource = legacySource;
    value = "";
  }

  @Override
  public synchronized void write(String value) {
    Intrinsics.checkNotNullParameter(value, "value");
    // Loading first lets any pending legacy migration run before the journal is overwritten.
    ensureLoaded();
    // An empty value saves an empty list and also clears the legacy store. A non-empty write
    // leaves the legacy store untouched.
    if (value.length() == 0) {
      boolean cleared;
      synchronized (records) {
        cleared = records.save(CollectionsKt.emptyList());
      }
      if (!cleared) {
        throw new IllegalStateException("secure blob clear failed");
      }
      clearLegacy();
    } else if (!records.save(splitChunks(value))) {
      throw new IllegalStateException("secure blob write failed");
    }
    // Reached only after a successful save, because every failure throws first.
    this.value = value;
  }

  public synchronized void clear() {
    write("");
  }

  @Override
  public synchronized String read() {
    ensureLoaded();
    return value;
  }

  public void ensureLoaded() {
    if (migrated) return;
    boolean journalExists;
    synchronized (records) {
      journalExists = records.journalFile.exists();
    }
    // If the journal is absent and the legacy value is empty, control falls through to load, which
    // returns an empty list for a missing file and so gives "".
    if (!journalExists) {
      MutableBlobStore legacy = (MutableBlobStore) legacySource.invoke();
      String legacyValue = legacy == null ? null : legacy.read();
      if (legacyValue == null) legacyValue = "";
      if (legacyValue.length() > 0) {
        if (!records.save(splitChunks(legacyValue))) {
          throw new IllegalStateException("secure blob migration failed");
        }
        // The journal is reloaded and its chunks joined, and the result must reproduce the legacy
        // string exactly.
        if (!Intrinsics.areEqual(IterableUtils.joinToString(records.load(), "", null, null, null, 62), legacyValue)) {
          throw new IllegalStateException("secure blob migration did not verify");
        }
        // The legacy store is cleared only after verification, so a failed migration leaves the
        // legacy value in place.
        clearLegacy();
        value = legacyValue;
        migrated = true;
        return;
      }
    }
    value = IterableUtils.joinToString(records.load(), "", null, null, null, 62);
    migrated = true;
  }

  public void clearLegacy() {
    try {
      MutableBlobStore legacy = (MutableBlobStore) legacySource.invoke();
      if (legacy != null) legacy.write("");
    } catch (Throwable t) {
      ResultUtils.failure(t);
    }
  }

  public static List splitChunks(String value) {
    if (value.length() <= 16000) return ListUtils.listOf(value);
    ArrayList chunks = new ArrayList((value.length() / 16000) + 1);
    int offset = 0;
    while (offset < value.length()) {
      int end = Math.min(offset + 16000, value.length());
      // Stepping back one char keeps a surrogate pair within one chunk. For example, with 40000
      // chars and a high surrogate at index 15999, the chunks are 15999, 16000 and 8001 chars
      // long.
      if (end < value.length() && Character.isHighSurrogate(value.charAt(end - 1))) end--;
      String chunk = value.substring(offset, end);
      Intrinsics.checkNotNullExpressionValue(chunk, "substring(...)");
      chunks.add(chunk);
      offset = end;
    }
    return chunks;
  }
}
