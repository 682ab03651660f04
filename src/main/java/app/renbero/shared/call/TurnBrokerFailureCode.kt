package app.renbero.shared.call

/** Why TURN credentials could not be had; [wireCode] is the text carried in errors. */
enum class TurnBrokerFailureCode(val wireCode: String) {
    CONSENT_REQUIRED("consent_required"),
    NETWORK_UNAVAILABLE("network_unavailable"),
    RATE_LIMITED("rate_limited"),
    SERVICE_UNAVAILABLE("service_unavailable"),
    REQUEST_REJECTED("request_rejected"),
    INVALID_RESPONSE("invalid_response"),
    CREDENTIALS_EXPIRED("credentials_expired"),
    CANCELLED("cancelled"),
}
