/*
 * Passes the delay to dispatchPair in the first position when reverse is true, otherwise in the
 * second.
 */
package app.ui

suspend fun toggleDelayJob(reverse: Boolean, timer: DeviceRepository, delayMillis: Long) {
	if (!reverse) {
		timer.dispatcher.dispatchPair(0, delayMillis)
	} else {
		timer.dispatcher.dispatchPair(delayMillis, 0)
	}
}
