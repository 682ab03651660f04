/*
 * Builds a mutable option table, a TreeMap ordered by BlobChunkReceipt.OPTION_ORDER that maps each
 * option key to an ArrayMap of priority-to-value entries. An instance starts empty through create
 * or as a copy of another source through from. insertOption then adds values, and it rejects a
 * second, different REQUIRED value for an option whose smallest stored priority is REQUIRED.
 */
package app.camera;

import android.util.ArrayMap;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

public final class OptionsBuilder extends BlobChunkReceipt implements OptionsSource {
    public static OptionsBuilder create() {
        return new OptionsBuilder(new TreeMap<>(BlobChunkReceipt.OPTION_ORDER));
    }
    /**
     * Every option, with each of its priorities and values, goes into fresh maps, so later inserts
     * on the builder never change the source's maps.
     */
    public static OptionsBuilder from(ConnectionState optionsSource) {
        final TreeMap treeMap = new TreeMap<>(BlobChunkReceipt.OPTION_ORDER);
        for (final DiscoveryListener discoveryListener : (Set<DiscoveryListener>) optionsSource.listOptions()) {
            final Set priorities = optionsSource.getPriorities(discoveryListener);
            final ArrayMap value = new ArrayMap<>();
            for (final AccountApiClient accountApiClient : (Set<AccountApiClient>) priorities) {
                value.put(accountApiClient, optionsSource.retrieveOption(discoveryListener, accountApiClient));
            }
            treeMap.put(discoveryListener, value);
        }
        return new OptionsBuilder(treeMap);
    }
    public final void insertOption(final DiscoveryListener key, final AccountApiClient key2, final Object o) {
        final TreeMap options = this.options;
        final Map map = (Map) options.get(key);
        // The first value for a key gets its own ArrayMap, so there is nothing to conflict with.
        if (map == null) {
            final ArrayMap value = new ArrayMap<>();
            options.put(key, value);
            value.put(key2, o);
            return;
        }
        // Collections.min picks the smallest stored priority by natural order, and only a REQUIRED
        // existing value against a REQUIRED new value that differs under Objects.equals fails.
        // Example: with REQUIRED=1 stored, adding REQUIRED=2 throws, adding REQUIRED=1 rewrites
        // it, and adding OPTIONAL=2 is stored beside it.
        final AccountApiClient accountApiClient = (AccountApiClient) Collections.min(map.keySet());
        if (!Objects.equals(map.get(accountApiClient), o) && accountApiClient == AccountApiClient.REQUIRED && key2 == AccountApiClient.REQUIRED) {
            throw new IllegalArgumentException("Option values conflicts: " + key.id + ", existing value (" + accountApiClient + ")=" + map.get(accountApiClient) + ", conflicting (" + key2 + ")=" + o);
        }
        map.put(key2, o);
    }
    public final void insertOptional(DiscoveryListener discoveryListener, Object o) {
        this.insertOption(discoveryListener, AccountApiClient.OPTIONAL, o);
    }
    public OptionsBuilder(TreeMap map) {
        super(map);
    }
}
