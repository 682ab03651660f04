/*
 * Suspends by passing the delay to the repository's dispatcher through dispatchSingle.
 */
package app.ui

suspend fun delayJob(timer: DeviceRepository, delayMillis: Long) {
	timer.dispatcher.dispatchSingle(delayMillis)
}
