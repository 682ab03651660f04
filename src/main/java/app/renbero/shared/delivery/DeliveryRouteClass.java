package app.renbero.shared.delivery;

/** The route a chat message took: unknown, a direct link, a relay, or a carrying device. */
public enum DeliveryRouteClass {
    /**
     * UNKNOWN comes first, so ordinal 0 means the route is not known.
     */
    UNKNOWN,
    DIRECT,
    RELAY,
    CARRIER
}
