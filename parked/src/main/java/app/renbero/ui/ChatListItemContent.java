/*
 * Supplies the content for one position of a chat list. It reads the entry at the given index from
 * items. For a contact entry, it works out the row state, selection, current marker and parent
 * name, then passes them with the shared callbacks to AccountScreenKt.chatRow. For a header entry,
 * it hands the title to headerContent. The four invoke arguments arrive untyped and are cast to
 * the item scope, index, composer and change bits. rowStates, selectedIds and contacts are only
 * read here; any entry of another kind ends in an exception.
 */
package app.renbero.ui;

import chats.ChatRowState;
import chats.Contact;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Renders one entry of the chat list: either a contact row or a header. */
public final class ChatListItemContent extends Lambda implements Function4 {
    public final List items;
    public final Map rowStates;
    public final Set selectedIds;
    public final String currentId;
    public final Function1 onClick;
    public final Function1 onLongClick;
    public final Function4 onAction;
    public final A1.N_2 controller;
    public final Function3 headerContent;
    public final List contacts;

    public ChatListItemContent(List items, Map rowStates, Set selectedIds, String currentId, Function1 onClick,
            Function1 onLongClick, Function4 onAction, A1.N_2 controller, Function3 headerContent, List contacts) {
        // Arity 4 matches the four untyped arguments that invoke receives through Function4.
        super(4);
        this.items = items;
        this.rowStates = rowStates;
        this.selectedIds = selectedIds;
        this.currentId = currentId;
        this.onClick = onClick;
        this.onLongClick = onLongClick;
        this.onAction = onAction;
        this.controller = controller;
        this.headerContent = headerContent;
        this.contacts = contacts;
    }

    @Override
    public final Object invoke(Object scopeArg, Object indexArg, Object composerArg, Object changedArg) {
        o0.b_2 itemScope = (o0.b_2) scopeArg;
        int index = ((Number) indexArg).intValue();
        E0.o_2 composer = (E0.o_2) composerArg;
        int changed = ((Number) changedArg).intValue();
        int flags;
        // If the bits under mask 6 arrive clear, flags gets 4 or 2 from composer.g(itemScope).
        // Likewise, mask 0x30 adds 32 or 16 from composer.e(index).
        if ((changed & 6) == 0) {
            flags = (composer.g(itemScope) ? 4 : 2) | changed;
        } else {
            flags = changed;
        }
        if ((changed & 0x30) == 0) {
            flags |= composer.e(index) ? 32 : 16;
        }
        // The second argument is false only when flags & 0x93 equals 146. For example, changed 0
        // with both checks false gives flags 2 | 16 = 18, and 18 & 0x93 = 18, so it is true. When
        // P returns false, only composer.S runs and no row or header is produced.
        if (composer.P(flags & 1, (flags & 0x93) != 146)) {
            ChatItemKey item = (ChatItemKey) items.get(index);
            composer.X(1892359232);
            if (item instanceof ContactItem) {
                composer.X(1030877129);
                ContactItem contactItem = (ContactItem) item;
                String id = contactItem.contact.id;
                ChatRowState rowState = (ChatRowState) rowStates.get(id);
                Contact contact = contactItem.contact;
                // A contact missing from rowStates still renders, using a fresh ChatRowState built
                // from the contact and its name.
                if (rowState == null) {
                    rowState = new ChatRowState(contact, contact.name);
                }
                String contactId = contact.id;
                boolean selected = selectedIds.contains(contactId);
                boolean current = Intrinsics.areEqual(contact.id, currentId);
                // selecting is true whenever at least one id is selected, even if this row itself
                // is not.
                boolean selecting = !((Collection) selectedIds).isEmpty();
                String parentHandle = contact.parentHandle;
                String parentName = null;
                // parentName stays null when the contact has no parentHandle or when no contact in
                // contacts matches it.
                if (parentHandle != null) {
                    // Look up the contact whose handle this one refers to.
                    Iterator iterator = contacts.iterator();
                    Object candidate;
                    // Linear scan: candidate ends as the first contact for which Q6.s_2.j(handle,
                    // parentHandle) returns true, or null once the iterator runs out.
                    do {
                        if (!iterator.hasNext()) {
                            candidate = null;
                            break;
                        }
                        candidate = iterator.next();
                    } while (!Q6.s_2.j(((Contact) candidate).handle, parentHandle));
                    Contact parent = (Contact) candidate;
                    if (parent != null) {
                        ChatRowState parentState = (ChatRowState) rowStates.get(parent.id);
                        // The parent's displayName from rowStates is preferred. parent.name is
                        // used when the parent has no row state or its displayName is null.
                        if (parentState == null || (parentName = parentState.displayName) == null) {
                            parentName = parent.name;
                        }
                    }
                }
                // rowState is never null at this point, and every contact row shares the same
                // onClick, onLongClick and onAction callbacks.
                AccountScreenKt.chatRow(rowState, selected, current, selecting, onClick, onLongClick, onAction,
                        parentName, controller, composer, 8);
                composer.p(false);
            } else {
                // Only ContactItem and HeaderItem are handled. Any other ChatItemKey type throws
                // H2.n_2(0) after its own X and p calls.
                if (!(item instanceof HeaderItem)) {
                    composer.X(1030875171);
                    composer.p(false);
                    throw new H2.n_2(0);
                }
                composer.X(1030920161);
                String title = ((HeaderItem) item).header.title;
                // headerContent is called with the title, the composer and 0 as its third
                // argument.
                Integer noChanges = 0;
                headerContent.invoke(title, composer, noChanges);
                composer.p(false);
            }
            // Runs after both the contact path and the header path, following the X(1892359232)
            // call made before the type check.
            composer.p(false);
        } else {
            composer.S();
        }
        return Unit.INSTANCE;
    }
}
