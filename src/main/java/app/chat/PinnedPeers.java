/*
 * Holds a sorted set of pinned peer ids, loaded from a SecureBlobStore as one 16-hex id per line
 * and lowercased, with any other line skipped. The set is exposed as a state flow. setPinned
 * builds a new set, writes the whole set back, and publishes it only after the write succeeds, so
 * the flow never shows an unsaved set. Changes are serialized by the instance lock.
 */
package app.chat;

import app.renbero.dedup.SecureBlobStore;

import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Per-device set of *pinned* peers.
 */
public final class PinnedPeers {
    public static final Pattern PEER_ID_PATTERN = Pattern.compile("[0-9a-f]{16}");

    public final SecureBlobStore source;
    public final MutableStateFlow<Set<String>> pinned;

    /** Read-only view of the pinned peers. */
    public final StateFlow<Set<String>> pinnedFlow;

    public PinnedPeers(final SecureBlobStore source) {
        this.source = source;
        // The TreeSet drops duplicate lines and keeps the ids sorted, so each rewrite is in sorted
        // order.
        final TreeSet<String> peers = source.read()
            .lines()
            .map(line -> {
                final String normalized = line.toLowerCase(Locale.ROOT);
                return PEER_ID_PATTERN.matcher(normalized).matches() ? normalized : null;
            })
            .filter(Objects::nonNull)
            .collect(Collectors.toCollection(TreeSet::new));
        this.pinned = StateFlowKt.MutableStateFlow(peers);
        this.pinnedFlow = FlowKt.asStateFlow(pinned);
    }

    /** Adds or removes the peer inside one persisted state transition. */
    public synchronized boolean setPinned(
        final String peerHex,
        final boolean value
    ) {
        final String normalized = peerHex.toLowerCase(Locale.ROOT);
        if (!PEER_ID_PATTERN.matcher(normalized).matches())
            throw new IllegalArgumentException("invalid peer id");
        final TreeSet<String> next = new TreeSet<>(pinned.getValue());
        if (value) next.add(normalized);
        else next.remove(normalized);
        // If nothing changed, nothing is written, and this still counts as success.
        if (next.equals(pinned.getValue())) return true;
        try {
            source.write(
                String.join("\n", next) + (next.isEmpty() ? "" : "\n")
            );
            pinned.setValue(next);
            return true;
        } catch (final RuntimeException e) {
            // A failed write leaves the published set unchanged and reports false.
            return false;
        }
    }

}
