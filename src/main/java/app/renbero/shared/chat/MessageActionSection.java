package app.renbero.shared.chat;

/** Where a message action stands in the action sheet, top to bottom. */
public enum MessageActionSection {
    /**
     * Declaration order is the sheet's order; put new sections where they should appear.
     */
    REACTION_ROW,
    PRIMARY,
    CONTEXT,
    DESTRUCTIVE
}
