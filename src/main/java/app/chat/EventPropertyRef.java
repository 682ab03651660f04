/*
 * Kotlin property reference to StoredEvent's event field, shared as the singleton eventProperty;
 * get casts its argument to StoredEvent and returns that field.
 */
package app.chat;

import kotlin.jvm.internal.PropertyReference1Impl;

public final class EventPropertyRef extends PropertyReference1Impl {
    public static final EventPropertyRef eventProperty = new EventPropertyRef(StoredEvent.class, "event", "getEvent()Lapp/renbero/shared/chat/ChatActionEvent;", 0);

    public EventPropertyRef(Class owner, String name, String signature, int flags) {
        super(owner, name, signature, flags);
    }

    @Override
    public final Object get(Object obj) {
        return ((StoredEvent) obj).event;
    }
}
