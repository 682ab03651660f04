/*
 * Outcome of an offer: enqueued with any evicted ids, a duplicate, or refused for capacity.
 */
package app.renbero.shared.core

sealed interface OfferResult {
    data class Enqueued(val evictedIds: List<String>) : OfferResult
    data object Duplicate : OfferResult
    data object RejectedCapacity : OfferResult
}
