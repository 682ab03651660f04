/*
 * Kotlin property reference that reads messageIdHex from a ScheduledConversationMessage;
 * ScheduledMessageStore passes its singleton to P6.c_2 while loading.
 */
package app.chat;

public final class MessageIdHexProperty extends kotlin.jvm.internal.PropertyReference1Impl {
    public static final MessageIdHexProperty property = new MessageIdHexProperty(ScheduledConversationMessage.class, "messageIdHex", "getMessageIdHex()Ljava/lang/String;", 0);

    public MessageIdHexProperty(Class owner, String name, String signature, int flags) {
        super(owner, name, signature, flags);
    }

    @Override
    public final Object get(Object receiver) {
        // A receiver that is not a ScheduledConversationMessage throws ClassCastException.
        ScheduledConversationMessage scheduledConversationMessage = (ScheduledConversationMessage) receiver;
        return scheduledConversationMessage.messageIdHex;
    }
}
