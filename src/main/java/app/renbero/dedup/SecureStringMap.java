/*
 * Keeps a string-to-string map in memory and stores it as one text snapshot in a MutableBlobStore:
 * a header line, then one line per entry, sorted by key, holding URL-safe base64 of the key, a
 * colon and base64 of the value. Companion.open hands out one shared instance per name, and each
 * synchronized public method calls load first. load parses the snapshot once or, when the store
 * reads empty, imports string entries from the legacy preferences. A corrupt snapshot makes load
 * throw IllegalStateException and leaves the map unloaded, so every later call throws again.
 */
package app.renbero.dedup;

import android.content.SharedPreferences;
import android.content.Context;
import app.renbero.store.EncryptedBlobStore;
import app.renbero.store.MutableBlobStore;
import kotlin.ResultKt;
import kotlin.jvm.functions.Function0;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * String map with size-bounded entries, persisted as one versioned snapshot.
 *
 * The in-memory map is authoritative once loaded. Every mutation copies it, writes the
 * complete new snapshot and then swaps the copy in. On first load, string entries from the
 * legacy encrypted preferences are migrated and the legacy store is cleared.
 */
public final class SecureStringMap {
    public static final Companion Companion = new Companion();
    /**
     * Acts as the format version: a stored snapshot that does not start with exactly this text,
     * including its newline, is treated as corrupt.
     */
    private static final String SNAPSHOT_HEADER = "RENBERO-STRING-MAP-1\n";
    /**
     * URL-safe base64 uses neither ':' nor '\n' and, without padding, emits no '=', so encoded
     * keys and values can never contain the record separators.
     */
    public static final Base64.Encoder ENCODER = Base64.getUrlEncoder().withoutPadding();
    public static final Base64.Decoder DECODER = Base64.getUrlDecoder();
    /**
     * Maps a store name to its single SecureStringMap; open reads and fills it only while holding
     * its lock.
     */
    public static final HashMap CACHE = new HashMap<>();

    public final MutableBlobStore storage;
    /**
     * Reports whether a snapshot file already existed; load acts on it only when the snapshot
     * reads empty, and then refuses to import over what it treats as lost data.
     */
    public final Function0 legacyExists;
    public final Function0 legacyPrefs;

    /**
     * Replaced as a whole by load or save and never edited in place, so the map handed to save
     * becomes the live state.
     */
    public LinkedHashMap<String, String> entries = new LinkedHashMap<>();
    public boolean loaded = false;

    public SecureStringMap(
        MutableBlobStore storage,
        Function0 legacyExists,
        Function0 legacyPrefs) {
        this.storage = storage;
        this.legacyExists = legacyExists;
        this.legacyPrefs = legacyPrefs;
    }

    @NotNull
    public synchronized List<String> snapshotValues() {
        this.load();
        // Copies the values into a new list, so callers can iterate it after the lock is released;
        // the order is whatever order entries iterates in.
        return CollectionsKt.toList(this.entries.values());
    }

    public synchronized void clear() {
        // load runs first, so a corrupt snapshot makes clear throw before anything is written or
        // any legacy data is cleared.
        this.load();
        this.save(new LinkedHashMap<>());
        this.clearLegacy();
    }

    @Nullable
    public synchronized String get(@NotNull String key) {
        this.load();
        return this.entries.get(key);
    }

    public void load() {
        if (!this.loaded) {
            boolean encryptedExists = (Boolean) this.legacyExists.invoke();
            String raw = this.storage.read();
            LinkedHashMap<String, String> parsed = null;
            if (raw.length() > 0) {
                boolean valid = true;
                // Snapshot format is bounded and versioned. Any malformed record makes the
                // whole snapshot corrupt.
                if (StringsKt.startsWith(raw, SNAPSHOT_HEADER, false)) {
                    LinkedHashMap<String, String> parsedEntries = new LinkedHashMap<>();
                    String body = StringsKt.removePrefix(raw, SNAPSHOT_HEADER);
                    if (!body.isEmpty()) {
                        // Every record, including the last, must end in '\n'; for example the
                        // header followed by YQ:Yg and a newline gives the block YQ:Yg, one line
                        // whose only colon is at index 2, decoding to key a and value b.
                        if (!StringsKt.endsWith(body, '\n', false)) {
                            valid = false;
                        } else {
                            String block = body.substring(0, body.length() - 1);
                            // A body of just '\n' yields one empty line, which fails the colon
                            // check, so blank lines count as corrupt; an empty body is a valid
                            // empty map.
                            List<String> lines = StringsKt.split(block, new char[]{'\n'}, false, 0);

                            for (String line : lines) {
                                int firstColon = line.indexOf(':');
                                // Requires exactly one colon and a non-empty key part; the value
                                // part may be empty, which decodes to an empty string.
                                if (firstColon <= 0 || firstColon != line.lastIndexOf(':')) {
                                    valid = false;
                                    break;
                                }

                                String key = decodeValue(line.substring(0, firstColon));
                                if (key == null) {
                                    valid = false;
                                    break;
                                }

                                String value = decodeValue(line.substring(firstColon + 1));
                                if (value == null) {
                                    valid = false;
                                    break;
                                }

                                try {
                                    requireValidEntry(key, value);
                                } catch (IllegalArgumentException e) {
                                    valid = false;
                                    break;
                                }

                                // A repeated key makes the whole snapshot corrupt rather than
                                // letting the later line win.
                                if (parsedEntries.put(key, value) != null) {
                                    valid = false;
                                    break;
                                }
                            }
                        }
                    }

                    if (valid) {
                        parsed = parsedEntries;
                    }
                }

                if (parsed == null) {
                    throw new IllegalStateException("secure string map is corrupt");
                }

                this.entries = parsed;
                this.loaded = true;
                return;
            }

            // An empty read while a snapshot is reported to exist is treated as lost data, so no
            // import runs over it.
            if (encryptedExists) {
                throw new IllegalStateException("secure string map exists but has no valid snapshot");
            }

            SecureStoreHolder secureStoreHolder = (SecureStoreHolder) this.legacyPrefs.invoke();
            Map<String, String> source;
            if (secureStoreHolder != null) {
                Map all = secureStoreHolder.store.getAll();
                Map<String, String> result = new LinkedHashMap<>();
                Iterator iterator = ((HashMap) all).entrySet().iterator();

                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    String key = (String) entry.getKey();
                    Pair<String, String> pair;
                    Object rawValue = entry.getValue();
                    // Only String values are imported; preference entries of other types are
                    // dropped without error.
                    String stringValue = rawValue instanceof String ? (String) rawValue : null;
                    if (stringValue != null) {
                        pair = new Pair<>(key, stringValue);
                    } else {
                        pair = null;
                    }

                    if (pair != null) {
                        result.put(pair.getFirst(), pair.getSecond());
                    }
                }
                source = result;
            } else {
                source = MapsKt.emptyMap();
            }

            Map<String, String> migrated = source;
            Iterator<Map.Entry<String, String>> migratedIterator = migrated.entrySet().iterator();

            while (migratedIterator.hasNext()) {
                Map.Entry<String, String> migratedEntry = migratedIterator.next();
                String key = migratedEntry.getKey();
                String value = migratedEntry.getValue();
                // Every entry is validated before anything is written, so one oversized value
                // makes load throw with the legacy preferences and the snapshot both unchanged.
                requireValidEntry(key, value);
            }

            // Writes a snapshot even when nothing was imported, so the next load reads the header
            // and takes the parse path instead of the import path.
            this.save(new LinkedHashMap<>(migrated));
            if (!migrated.isEmpty()) {
                // The new snapshot is written before the legacy preferences are cleared.
                this.clearLegacy();
            }

            this.loaded = true;
        }
    }

    public void clearLegacy() {
        try {
            SecureStoreHolder legacy = (SecureStoreHolder) this.legacyPrefs.invoke();
            if (legacy != null) {
                SharedPreferences.Editor editor = legacy.store.edit();
                editor.clear();
                if (!editor.commit()) {
                    throw new IllegalStateException("cannot clear legacy encrypted preferences");
                }
            }
        } catch (Throwable error) {
            // Any failure, including a false commit, becomes a discarded failure value, so
            // clearing never throws; leftover legacy data is not read again while the snapshot
            // reads non-empty.
            ResultKt.createFailure(error);
        }
    }

    public void save(LinkedHashMap<String, String> newEntries) {
        StringBuilder builder = new StringBuilder(SNAPSHOT_HEADER);
        // Keys are written in natural String order, so the same contents always give the same text
        // whatever the insertion order.
        Iterator<Map.Entry<String, String>> iterator = MapsKt.toSortedMap(newEntries).entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            String key = entry.getKey();
            String value = entry.getValue();
            byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
            Base64.Encoder encoder = ENCODER;
            builder.append(encoder.encodeToString(keyBytes));
            builder.append(':');
            byte[] valueBytes = value.getBytes(StandardCharsets.UTF_8);
            builder.append(encoder.encodeToString(valueBytes));
            builder.append('\n');
        }

        String snapshot = builder.toString();
        // Written before entries is swapped, so if write throws, the in-memory map keeps its
        // previous contents.
        this.storage.write(snapshot);
        this.entries = newEntries;
    }

    public synchronized void put(@NotNull String key, @NotNull String value) {
        // Validated before load, so bad input throws without reading or writing storage.
        requireValidEntry(key, value);
        this.load();
        // Changes a copy so that entries changes only after save has written it; an existing key
        // keeps its position and takes the new value.
        LinkedHashMap<String, String> copy = new LinkedHashMap<>(this.entries);
        copy.put(key, value);
        this.save(copy);
    }

    public synchronized void remove(@NotNull String key) {
        this.load();
        // An absent key costs no write.
        if (this.entries.containsKey(key)) {
            LinkedHashMap<String, String> copy = new LinkedHashMap<>(this.entries);
            copy.remove(key);
            this.save(copy);
        }

    }

    // Returns null unless the input is valid base64 of well-formed UTF-8.
    public static String decodeValue(String encoded) {
        try {
            byte[] bytes = DECODER.decode(encoded);
            String decoded = new String(bytes, StandardCharsets.UTF_8);
            // new String replaces malformed UTF-8 with U+FFFD, so re-encoding no longer matches
            // the decoded bytes and the input is rejected.
            if (Arrays.equals(bytes, decoded.getBytes(StandardCharsets.UTF_8))) {
                return decoded;
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static void requireValidEntry(String key, String value) {
        // Limits are counted in UTF-8 bytes, not chars: a key of 300 'é' characters is 600 bytes
        // and fails the 512-byte limit even though its length is 300; a value may be empty but
        // must not exceed 524288 bytes.
        if (key.length() <= 0 || key.getBytes(StandardCharsets.UTF_8).length > 512) {
            throw new IllegalArgumentException("invalid secure-map key");
        } else if (value.getBytes(StandardCharsets.UTF_8).length > 512 * 1024) {
            throw new IllegalArgumentException("secure-map value exceeds bound");
        }
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * One map per store name. The snapshot lives in the encrypted blob store "<name>_map"; the
         * legacy encrypted preferences "<name>" are migrated from on first load. A snapshot file
         * that already existed but reads empty counts as corrupt.
         */
        @NotNull
        public SecureStringMap open(@NotNull Context context, @NotNull String name) {
            synchronized (CACHE) {
                // A cached instance is returned for that name whatever context is passed in.
                SecureStringMap cached = (SecureStringMap) CACHE.get(name);
                if (cached != null) {
                    return cached;
                }
                Context app = context.getApplicationContext();
                String dataDir = app.getApplicationInfo().dataDir;
                // Checked once here and captured, so the answer reflects the moment this instance
                // was created, not the moment load runs.
                boolean snapshotExisted = new File(dataDir, "shared_prefs/" + name + "_map.xml").exists();
                File legacyFile = new File(dataDir, "shared_prefs/" + name + ".xml");
                SecureStringMap map = new SecureStringMap(
                    new EncryptedBlobStore(app, name + "_map", "blob"),
                    () -> snapshotExisted,
                    () -> legacyFile.exists() ? new SecureStoreHolder(app, name) : null);
                CACHE.put(name, map);
                return map;
            }
        }
    }
}
