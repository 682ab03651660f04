/*
 * A marker type with no members that lets incoming and outgoing entries be held under one type.
 */
package app.renbero.transfer;

public interface TransferEntry {
}
