package app.renbero.internal;

/**
 * The later node's classification of one received packet (the counterpart of the built
 * {@code app.renbero.mesh.IngressResult}, a Kotlin sealed class that Java kinds cannot extend):
 * the {@code delivery2} packet kinds are its subclasses.
 */
public abstract class PacketEvent {
}
