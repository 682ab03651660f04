/*
 * Works as a function over PeerInfo snapshots for one fixed action. Kind 0 returns a Boolean
 * permission. Any other kind builds a PeerTriple of route rank, device id and snapshot, which
 * CircleMemberMapper kind 0 can sort by rank, or returns null when the route does not qualify.
 */
package app.sorting;

import errors.ExhaustiveBranchException;

import runtime.Intrinsics;

import app.renbero.shared.identity.PersonAction;
import app.renbero.shared.identity.PersonTrustState;

import functions.Function1;

import windowing.SetFactory;

import tuples.PeerTriple;

// Kind 0 tests whether a verified person allows the action; other kinds rank the person's route for the action.
public final class PersonActionMatcher implements Function1 {
    public final int kind;
    public final PersonAction action;

    public PersonActionMatcher(PersonAction action, int kind) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public final Object invoke(Object item) {
        int kind = this.kind;
        final PeerInfo snapshot = (PeerInfo) item;
        // Case order in the switch does not matter: kind 0 runs the case 0 block even though
        // default is written first.
        switch (kind) {
            default: {
                Intrinsics.checkNotNullParameter(snapshot, "snapshot");
                int ordinal = snapshot.route.ordinal();
                PeerTriple triple = null;
                Integer rank;
                // Route ordinals 2 and 3 rank 0 and 1; ordinal 4 ranks 2 only for MESSAGE, FILE
                // and PUSH_TO_TALK, and every other route yields null.
                if (ordinal == 2) {
                    rank = 0;
                } else if (ordinal == 3) {
                    rank = 1;
                } else if (ordinal == 4 && SetFactory.of(new PersonAction[]{PersonAction.MESSAGE, PersonAction.FILE,
                        PersonAction.PUSH_TO_TALK}).contains(this.action)) {
                    rank = 2;
                } else {
                    rank = null;
                }
                if (rank != null) {
                    triple = new PeerTriple(rank.intValue(), snapshot.deviceIdHex, snapshot);
                }
                return triple;
            }
            case 0:
                Intrinsics.checkNotNullParameter(snapshot, "it");
                // Any trust other than VERIFIED breaks out of the switch to the final return
                // false, whatever the capabilities say.
                if (snapshot.trust != PersonTrustState.VERIFIED) break;
                // Action ordinals 0 to 4 pick messageAllowed, fileAllowed, audioAllowed,
                // videoAllowed and pushToTalkAllowed in turn; any other ordinal throws.
                int n = this.action.ordinal();
                if (n == 0) {
                    return snapshot.capabilities.messageAllowed;
                }
                if (n == 1) {
                    return snapshot.capabilities.fileAllowed;
                }
                if (n == 2) {
                    return snapshot.capabilities.audioAllowed;
                }
                if (n == 3) {
                    return snapshot.capabilities.videoAllowed;
                }
                if (n != 4) throw new ExhaustiveBranchException(0);
                return snapshot.capabilities.pushToTalkAllowed;
        }
        return false;
    }
}
