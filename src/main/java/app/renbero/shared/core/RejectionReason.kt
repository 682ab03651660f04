/*
 * Names three rejection reasons: no common protocol, no common transport, missing required
 * feature.
 */
package app.renbero.shared.core

enum class RejectionReason { NO_COMMON_PROTOCOL, NO_COMMON_TRANSPORT, REQUIRED_FEATURE_MISSING }
