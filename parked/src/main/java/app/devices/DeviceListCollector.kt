/*
 * Feeds the device lists the repository emits into the sink's collector, backed by a fresh local
 * list.
 */
package app.devices

import app.renbero.trust.MutableState

internal suspend fun collectDevices(
    deviceStore: DeviceRepository,
    listSink: MutableState<List<DeviceIdentity>>,
) {
    val values = mutableListOf<List<DeviceIdentity>>()
    deviceStore.observeDevices().collect(listSink.collector(values))
}
