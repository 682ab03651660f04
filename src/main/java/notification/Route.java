package notification;

/**
 * The screen a notification opens (the later version's root route): PrivateChat and TrustRequest
 * carry the peer they open.
 */
public abstract class Route {
}
