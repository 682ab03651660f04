/*
 * Closed set of four outcomes; only Ok carries a CourierBagEntry, the others are singletons.
 */
package app.renbero.store

sealed class CourierOfferResult {
    data class Ok(val entry: CourierBagEntry) : CourierOfferResult()
    data object Duplicate : CourierOfferResult()
    data object Full : CourierOfferResult()
    data object Rejected : CourierOfferResult()
}
