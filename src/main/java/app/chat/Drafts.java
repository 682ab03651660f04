package app.chat;

import app.renbero.dedup.SecureBlobStore;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Per-device DMs compose-box drafts.
 *
 * <p>A draft is a UTF-8 string of at most 4096 bytes per peer. An empty draft
 * is removed.
 */
public final class Drafts {
    public static final Pattern PEER_ID_PATTERN = Pattern.compile("[0-9a-f]{16}");
    public static final Base64.Encoder BASE64_ENCODER = Base64.getUrlEncoder().withoutPadding();
    public static final Base64.Decoder BASE64_DECODER = Base64.getUrlDecoder();

    public final SecureBlobStore source;
    public final MutableStateFlow<Map<String, String>> drafts;

    public Drafts(final SecureBlobStore source) {
        this.source = source;
        final LinkedHashMap<String, String> entries = new LinkedHashMap<>();
        source.read()
            .lines()
            .map(entry -> {
                final int separator = entry.indexOf(':');
                if (separator <= 0) return null;
                final String peer = entry.substring(0, separator);
                if (!PEER_ID_PATTERN.matcher(peer).matches()) return null;
                return Map.entry(peer, entry.substring(separator + 1));
            })
            .filter(Objects::nonNull)
            .map(entry -> {
                try {
                    final byte[] bytes = BASE64_DECODER.decode(entry.getValue());
                    final String draft = new String(bytes, StandardCharsets.UTF_8);
                    validateDraft(draft);
                    return Map.entry(entry.getKey(), draft);
                } catch (final RuntimeException e) {
                    return null;
                }
            })
            .filter(Objects::nonNull)
            .forEachOrdered(entry -> entries.put(entry.getKey(), entry.getValue()));
        final TreeMap<String, String> sorted = new TreeMap<>(entries);
        this.drafts = StateFlowKt.MutableStateFlow(sorted);
    }

    public String getDraft(final String peerHex) {
        final Map<String, String> value = drafts.getValue();
        final String normalized = peerHex.toLowerCase(Locale.ROOT);
        if (!PEER_ID_PATTERN.matcher(normalized).matches())
            throw new IllegalArgumentException("invalid peer id");
        return value.getOrDefault(normalized, "");
    }

    /** Persists all drafts on each change. */
    public synchronized void setDraft(
        final String peerHex,
        final String draft
    ) {
        final String normalized = peerHex.toLowerCase(Locale.ROOT);
        if (!PEER_ID_PATTERN.matcher(normalized).matches())
            throw new IllegalArgumentException("invalid peer id");
        validateDraft(draft);
        final TreeMap<String, String> next = new TreeMap<>(drafts.getValue());
        if (draft.isEmpty()) next.remove(normalized);
        else next.put(normalized, draft);
        if (next.equals(drafts.getValue())) return;
        try {
            source.write(serialize(next));
            drafts.setValue(next);
        } catch (final RuntimeException e) {}
    }

    public static String serialize(final TreeMap<String, String> entries) {
        return entries.entrySet()
            .stream()
            .map(entry ->
                entry.getKey() +
                    ":" +
                    BASE64_ENCODER.encodeToString(
                        entry.getValue().getBytes(StandardCharsets.UTF_8)
                    )
            )
            .collect(Collectors.joining("\n", "", entries.isEmpty() ? "" : "\n"));
    }

    public static void validateDraft(final String draft) {
        final byte[] bytes = draft.getBytes(StandardCharsets.UTF_8);
        if (
            bytes.length > 4096 ||
            !new String(bytes, 0, bytes.length, StandardCharsets.UTF_8).equals(draft)
        ) throw new IllegalArgumentException(
            "draft is too large or invalid UTF-8"
        );
        for (int i = 0; i < draft.length(); i++) if (
            draft.charAt(i) == '\u0000'
        ) throw new IllegalArgumentException("draft contains NUL");
    }
}
