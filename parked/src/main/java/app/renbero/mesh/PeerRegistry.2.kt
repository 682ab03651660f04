package app.renbero.mesh

internal fun groupPeersByPerson(peers: List<PeerInfo>): List<PersonInfo> {
    return peers
        .groupBy { it.personIdentityKey() }
        .map { (identityKey, devices) ->
            val sortedDevices = devices.sortedWith(
                compareByDescending<PeerInfo> { it.connected }
                    .thenByDescending { it.lastSeenMs },
            )
            // Devices are ordered connected first, then most recently seen, so the first non-blank
            // alias or nickname comes from the best device; blank values are skipped.
            val aliases = sortedDevices.mapNotNull { it.alias?.trim()?.takeIf(String::isNotEmpty) }.distinct()
            val names = sortedDevices.mapNotNull { it.nickname?.trim()?.takeIf(String::isNotEmpty) }.distinct()
            PersonInfo(
                identityKey = identityKey,
                profileName = names.firstOrNull(),
                localAlias = aliases.firstOrNull(),
                devices = sortedDevices,
                linkedByAuthenticatedRoot = identityKey.startsWith("root:") && sortedDevices.size > 1,
                conflictingProfileNames = names.size > 1,
            )
        }
        .sortedByDescending { person -> person.devices.maxOfOrNull { it.lastSeenMs } ?: 0L }
}
