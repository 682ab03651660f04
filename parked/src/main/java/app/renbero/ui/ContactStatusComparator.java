package app.renbero.ui;

import P5.q8_2;

import app.renbero.RenbeRoApp;
import app.renbero.shared.ui.ContactDirectoryStatus;
import app.renbero.delivery2.PeerEntry;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

/**
 * Orders contacts by directory status rank. Contacts with the same status compare as equal, so a
 * stable sort keeps their existing order.
 */
public final class ContactStatusComparator implements Comparator {
    public final Set knownPeerIds;
    public final HashSet onlinePeerIds;
    public final RenbeRoApp app;
    public final HashSet requestedPeerIds;

    public ContactStatusComparator(Set knownPeerIds, HashSet onlinePeerIds, RenbeRoApp app, HashSet requestedPeerIds) {
        this.knownPeerIds = knownPeerIds;
        this.onlinePeerIds = onlinePeerIds;
        this.app = app;
        this.requestedPeerIds = requestedPeerIds;
    }

    @Override
    public final int compare(Object first, Object second) {
        PeerEntry firstContact = (PeerEntry) first;
        Set knownPeerIds = this.knownPeerIds;
        HashSet onlinePeerIds = this.onlinePeerIds;
        RenbeRoApp app = this.app;
        HashSet requestedPeerIds = this.requestedPeerIds;
        // The status is rebuilt from the sets on every comparison. The sets must not change during
        // a sort, or the ordering can become inconsistent.
        ContactDirectoryStatus status = AccountScreenKt.buildContactDirectoryEntry(knownPeerIds, onlinePeerIds, app, requestedPeerIds, firstContact).status;
        I6.m_2.e(status, "status");
        // Sort rank of each status; lower ranks come first.
        int rank;
        switch (status.ordinal()) {
            case 0:
                rank = 0;
                break;
            case 1:
                rank = 5;
                break;
            case 2:
                rank = 10;
                break;
            case 3:
                // Ordinal 3 ranks 50, after ordinals 4 to 6 (20 to 40), so it does not follow the
                // enum order.
                rank = 50;
                break;
            case 4:
                rank = 20;
                break;
            case 5:
                rank = 30;
                break;
            case 6:
                rank = 40;
                break;
            case 7:
                rank = 60;
                break;
            case 8:
                rank = 70;
                break;
            default:
                // An ordinal outside 0 to 8 throws. A new status value needs a rank here and in
                // the second switch.
                throw new H2.n_2(0);
        }
        Integer firstRank = rank;
        ContactDirectoryStatus otherStatus = AccountScreenKt.buildContactDirectoryEntry(knownPeerIds, onlinePeerIds, app, requestedPeerIds, (PeerEntry) second).status;
        I6.m_2.e(otherStatus, "status");
        int secondRank;
        // This mirrors the first table. Both must stay identical, or compare stops being
        // antisymmetric.
        switch (otherStatus.ordinal()) {
            case 0:
                secondRank = 0;
                break;
            case 1:
                secondRank = 5;
                break;
            case 2:
                secondRank = 10;
                break;
            case 3:
                secondRank = 50;
                break;
            case 4:
                secondRank = 20;
                break;
            case 5:
                secondRank = 30;
                break;
            case 6:
                secondRank = 40;
                break;
            case 7:
                secondRank = 60;
                break;
            case 8:
                secondRank = 70;
                break;
            default:
                throw new H2.n_2(0);
        }
        return q8_2.b(firstRank, secondRank);
    }
}
