package app.renbero.delivery2;

/**
 * An event of the later version's mesh node (its MeshEvent): received and sent messages, acks,
 * sessions, outbox and trust notices are its subclasses.
 */
public abstract class ChatEvent {
}
