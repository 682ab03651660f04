/*
 * Three outcomes that an index apply step can report to its caller.
 */
package app.renbero.shared.circle

enum class CircleIndexApplyResult { APPLIED, NO_CHANGE, CONFLICT }
