/*
 * Whether the content envelope store loaded cleanly and can accept commits.
 */
package app.renbero.circle

enum class CircleContentEnvelopeStoreHealth { HEALTHY, CORRUPT_OR_UNAVAILABLE }
