package app.renbero.ui;

import app.renbero.RenbeRoApp;
import callbacks.ListItemLambda;
import contacts.ContactsHeader;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * Fills the contacts LazyColumn. There is always a header item, followed by either a single
 * empty-state item or one row per contact.
 */
public final class ContactListBuilder implements H6.c_2 {
    public final List contacts;
    public final ContactsHeader header;
    public final Set knownPeerIds;
    public final HashSet onlinePeerIds;
    public final RenbeRoApp app;
    public final HashSet requestedPeerIds;
    public final O0.v_2 rowStates;
    public final LinkedHashMap previewsById;
    public final H6.c_2 onContactClick;
    public final T6.y_2 scope;
    public final H6.a_2 onDismiss;
    public final LinkedHashMap labelsById;
    public final O0.v_2 actionStates;

    public ContactListBuilder(H6.a_2 onDismiss, H6.c_2 onContactClick, O0.v_2 rowStates, O0.v_2 actionStates,
            ContactsHeader header, T6.y_2 scope, RenbeRoApp app, HashSet onlinePeerIds, HashSet requestedPeerIds,
            LinkedHashMap previewsById, LinkedHashMap labelsById, List contacts, Set knownPeerIds) {
        this.contacts = contacts;
        this.header = header;
        this.knownPeerIds = knownPeerIds;
        this.onlinePeerIds = onlinePeerIds;
        this.app = app;
        this.requestedPeerIds = requestedPeerIds;
        this.rowStates = rowStates;
        this.previewsById = previewsById;
        this.onContactClick = onContactClick;
        this.scope = scope;
        this.onDismiss = onDismiss;
        this.labelsById = labelsById;
        this.actionStates = actionStates;
    }

    /**
     * Runs with the LazyColumn scope as receiver, and that scope must be non-null. The list is
     * read once per call, so rows show the list as it was when the call began.
     */
    @Override
    public final Object c(Object listScopeArg) {
        o0.e_2 listScope = (o0.e_2) listScopeArg;
        I6.m_2.e(listScope, "$this$LazyColumn");
        ContactsHeader header = this.header;
        ContactsHeaderContent headerContent = new ContactsHeaderContent(header, 1);
        // The header is added first so it stays above both the empty state and the rows.
        o0.e_2.a(listScope, new M0.f_2(-754747141, headerContent, true));
        List contacts = this.contacts;
        // An empty list shows one placeholder item instead of zero rows.
        if (contacts.isEmpty()) {
            o0.e_2.a(listScope, AccountScreenSingletons.emptyContacts);
        } else {
            ContactRowKey rowKey = ContactRowKey.INSTANCE;
            int size = contacts.size();
            // The key and content-type lambdas index the same list as the rows. Keys stay tied to
            // contacts when the list reorders.
            ListItemLambda keyLambda = new ListItemLambda(contacts, 9);
            ListItemLambda contentTypeLambda = new ListItemLambda(10, contacts, false);
            HashSet onlinePeerIds = this.onlinePeerIds;
            RenbeRoApp app = this.app;
            HashSet requestedPeerIds = this.requestedPeerIds;
            LinkedHashMap previewsById = this.previewsById;
            LinkedHashMap labelsById = this.labelsById;
            O0.v_2 actionStates = this.actionStates;
            Set knownPeerIds = this.knownPeerIds;
            O0.v_2 rowStates = this.rowStates;
            H6.c_2 onContactClick = this.onContactClick;
            T6.y_2 scope = this.scope;
            H6.a_2 onDismiss = this.onDismiss;
            // Each row receives the shared sets and maps, not copies, so a row sees later changes
            // to them.
            ContactRowContent rowContent = new ContactRowContent(contacts, knownPeerIds, onlinePeerIds, app, requestedPeerIds,
                    rowStates, previewsById, onContactClick, scope, onDismiss, labelsById, actionStates);
            listScope.b(size, keyLambda, contentTypeLambda, new M0.f_2(-632812321, rowContent, true));
        }
        return s6.x_2.a;
    }
}
