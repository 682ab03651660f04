/*
 * Holds the state and callbacks of a circle details screen and, when invoked with a composer and
 * change flags, builds three pieces in one pass and hands them to B0.z_2.b: a header from
 * ChatScreenHeader, a content part from ChatScreenContent and a body from CircleDetailsBody. Every
 * value is fixed at construction, so a change needs a new instance. entries reaches all three
 * pieces, and onFirstAction, onSecondAction and onDone each reach two, so the same objects are
 * shared between them.
 */
package app.renbero.ui;

import android.content.Context;

import app.renbero.RenbeRoApp;
import app.renbero.chat.ChatScreenContent;
import app.renbero.chat.ChatUiCallbacks;
import app.sorting.ChatSession;
import app.sorting.PeerInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The two-argument f is the only behaviour; every other member is a final field read by f.
 */
public final class CircleDetailsScaffold implements H6.e_2 {
    /**
     * Passed to the header, the content part and the body.
     */
    public final ArrayList entries;
    public final String circleName;
    public final PeerInfo identityStore;
    public final E0.Z_2 onFirstAction;
    public final E0.Z_2 onSecondAction;
    public final H6.a_2 onDone;
    public final ChatSession deviceSource;
    public final Set selectedIds;
    public final Context context;
    public final E0.Z_2 onSelect;
    public final ChatUiCallbacks repository;
    public final ChatSession keySource;
    public final E0.Z_2 onCancel;
    public final E0.Z_2 onConfirm;
    public final E0.Z_2 onRetry;
    public final Map labels;
    public final E0.Z_2 onShare;
    public final E0.Z_2 onDismiss;
    public final E0.Z_2 onRefresh;
    public final RenbeRoApp app;
    public final String subtitle;
    public final ArrayList items;
    public final E0.Z_2 onOpenSettings;
    public final E0.Z_2 onToggle;
    public final E0.Z_2 onExpand;
    public final E0.Z_2 onCollapse;
    public final E0.Z_2 onMore;
    public final List roles;
    public final List members;
    public final List invites;
    public final E0.Z_2 onInvite;
    public final E0.Z_2 onRemove;
    public final Set expandedIds;
    public final E0.Z_2 onPromote;
    public final E0.Z_2 onDemote;
    public final boolean isOwner;
    public final boolean isAdmin;
    public final boolean isLoading;
    public final Set pendingIds;
    public final E0.Z_2 onReport;
    public final long circleId;
    public final E0.Z_2 onLeave;
    public final E0.Z_2 onEdit;
    public final E0.Z_2 onBack;

    /**
     * Stores each argument by reference with no checks, so lists, sets and the map stay shared
     * with whoever passed them in, and null values pass straight through.
     */
    public CircleDetailsScaffold(ArrayList entries, String circleName, PeerInfo identityStore, E0.Z_2 onFirstAction, E0.Z_2 onSecondAction, H6.a_2 onDone, ChatSession deviceSource, Set selectedIds, Context context, E0.Z_2 onSelect, ChatUiCallbacks repository, ChatSession keySource, E0.Z_2 onCancel, E0.Z_2 onConfirm, E0.Z_2 onRetry, Map labels, E0.Z_2 onShare, E0.Z_2 onDismiss, E0.Z_2 onRefresh, RenbeRoApp app, String subtitle, ArrayList items, E0.Z_2 onOpenSettings, E0.Z_2 onToggle, E0.Z_2 onExpand, E0.Z_2 onCollapse, E0.Z_2 onMore, List roles, List members, List invites, E0.Z_2 onInvite, E0.Z_2 onRemove, Set expandedIds, E0.Z_2 onPromote, E0.Z_2 onDemote, boolean isOwner, boolean isAdmin, boolean isLoading, Set pendingIds, E0.Z_2 onReport, long circleId, E0.Z_2 onLeave, E0.Z_2 onEdit, E0.Z_2 onBack) {
        this.entries = entries;
        this.circleName = circleName;
        this.identityStore = identityStore;
        this.onFirstAction = onFirstAction;
        this.onSecondAction = onSecondAction;
        this.onDone = onDone;
        this.deviceSource = deviceSource;
        this.selectedIds = selectedIds;
        this.context = context;
        this.onSelect = onSelect;
        this.repository = repository;
        this.keySource = keySource;
        this.onCancel = onCancel;
        this.onConfirm = onConfirm;
        this.onRetry = onRetry;
        this.labels = labels;
        this.onShare = onShare;
        this.onDismiss = onDismiss;
        this.onRefresh = onRefresh;
        this.app = app;
        this.subtitle = subtitle;
        this.items = items;
        this.onOpenSettings = onOpenSettings;
        this.onToggle = onToggle;
        this.onExpand = onExpand;
        this.onCollapse = onCollapse;
        this.onMore = onMore;
        this.roles = roles;
        this.members = members;
        this.invites = invites;
        this.onInvite = onInvite;
        this.onRemove = onRemove;
        this.expandedIds = expandedIds;
        this.onPromote = onPromote;
        this.onDemote = onDemote;
        this.isOwner = isOwner;
        this.isAdmin = isAdmin;
        this.isLoading = isLoading;
        this.pendingIds = pendingIds;
        this.onReport = onReport;
        this.circleId = circleId;
        this.onLeave = onLeave;
        this.onEdit = onEdit;
        this.onBack = onBack;
    }

    /**
     * Casts obj to the composer and obj2 to the change flags; any other argument types fail with a
     * ClassCastException.
     */
    @Override
    public final Object f(Object obj, Object obj2) {
        E0.o_2 composer = (E0.o_2) obj;
        int changed = (Integer) obj2;
        // Only the lowest bit of changed and whether its two lowest bits equal 2 reach composer.P:
        // changed = 2 gives a false second argument, changed = 3 gives true. Nothing is built when
        // P returns false.
        if (composer.P(changed & 1, (changed & 3) != 2)) {
            // Variant 3 of ChatScreenHeader gets entries, circleName, identityStore and
            // onFirstAction. Each piece is wrapped through M0.l_2.d with its own fixed integer key
            // and the same composer.
            M0.f_2 header = M0.l_2.d(-1740337146, new ChatScreenHeader(this.entries, this.circleName, this.identityStore, this.onFirstAction, 3), composer);
            // Variant 4 of ChatScreenContent gets only entries, onSecondAction and onDone.
            M0.f_2 content = M0.l_2.d(-1720796024, new ChatScreenContent(this.entries, this.onSecondAction, this.onDone, 4), composer);
            // The body gets every field except circleName and identityStore, with onFirstAction,
            // onSecondAction and onDone placed differently than in the constructor. The null
            // slots, 0.0F and the two trailing integers are the same on every call.
            B0.z_2.b(header, null, content,
                    M0.l_2.d(-1407489935,
                    new CircleDetailsBody(this.entries, this.deviceSource, this.selectedIds, this.context, this.onSelect, this.repository, this.keySource, this.onCancel, this.onConfirm, this.onRetry, this.onFirstAction, this.labels, this.onSecondAction, this.onShare, this.onDismiss, this.onRefresh, this.app, this.subtitle, this.items, this.onOpenSettings, this.onToggle, this.onExpand, this.onCollapse, this.onMore, this.roles, this.members, this.invites, this.onInvite, this.onRemove, this.expandedIds, this.onPromote, this.onDone, this.onDemote, this.isOwner, this.isAdmin, this.isLoading, this.pendingIds, this.onReport, this.circleId, this.onLeave, this.onEdit, this.onBack),
                    composer), 0.0F, null, null, composer, 3462, 242);
        } else {
            // On this path composer.S() is the only call, yet the same unit value is still
            // returned.
            composer.S();
        }
        return s6.x_2.a;
    }
}
