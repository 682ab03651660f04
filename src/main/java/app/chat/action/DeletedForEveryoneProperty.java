/*
 * Exposes LocalConversationSearchItem's deletedForEveryone flag as a Kotlin property reference.
 */
package app.chat.action;

import kotlin.jvm.internal.PropertyReference1Impl;

public final class DeletedForEveryoneProperty extends PropertyReference1Impl {
    /**
     * Shared single instance, built with the owner class, the property name and its getter
     * signature.
     */
    public static final DeletedForEveryoneProperty deletedForEveryoneProperty = new DeletedForEveryoneProperty(LocalConversationSearchItem.class, "deletedForEveryone", "getDeletedForEveryone()Z", 0);

    @Override
    public final Object get(Object obj) {
        // Boxes the item's flag; the argument must be a LocalConversationSearchItem, or the cast
        // throws.
        return Boolean.valueOf(((LocalConversationSearchItem)obj).deletedForEveryone);
    }

    public DeletedForEveryoneProperty(Class p0, String p1, String p2, int p3) {
        super(p0, p1, p2, p3);
    }
}
