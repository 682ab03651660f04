/*
 * Creates a member invite for a circle when invoked and stores it in the joined-invite state. It
 * shows a localized failure message when no invite came back, then bumps a refresh counter in
 * every case.
 */
package app.renbero.ui;

import android.content.Context;

import app.renbero.RenbeRoApp;
import app.renbero.R;
import app.renbero.shared.circle.CircleRole;

import app.circle.envelope.CircleInvite;
import app.circle.envelope.CircleInviteService;
import app.circle.envelope.CircleMemberRef;

public final class JoinCircleAction implements H6.a_2 {
    public final RenbeRoApp $app;
    public final CircleMemberRef $circleRepository;
    public final Context $context;
    public final E0.Z_2 $errorMessage;
    public final E0.Z_2 $joinedInvite$delegate;
    public final E0.f0_2 $refreshKey$delegate;

    public JoinCircleAction(RenbeRoApp $app, CircleMemberRef $circleRepository, Context $context, E0.Z_2 $joinedInvite$delegate, E0.Z_2 $errorMessage, E0.f0_2 $refreshKey$delegate) {
        this.$app = $app;
        this.$circleRepository = $circleRepository;
        this.$context = $context;
        this.$joinedInvite$delegate = $joinedInvite$delegate;
        this.$errorMessage = $errorMessage;
        this.$refreshKey$delegate = $refreshKey$delegate;
    }

    @Override
    public Object invoke() {
        CircleInviteService inviteService = this.$app.getCircleInviteService();
        // The invite uses the id of the stored CircleMemberRef, always asks for the MEMBER role
        // and is stamped with the current wall-clock time in milliseconds.
        CircleInvite invite = inviteService.createInvite(this.$circleRepository.id, CircleRole.MEMBER, System.currentTimeMillis());
        E0.Z_2 joinedInvite = this.$joinedInvite$delegate;
        joinedInvite.setValue(invite);
        // The check reads the value back from the state rather than the local, so a null result
        // from createInvite is what triggers the error text.
        if (((CircleInvite) joinedInvite.getValue()) == null) {
            this.$errorMessage.setValue(this.$context.getString(R.string.circle_join_failed));
        }

        E0.f0_2 refreshKey = this.$refreshKey$delegate;
        // Runs on both success and failure; a counter at 3, for example, is written back as 4.
        AccountScreenKt.setCounter(refreshKey, refreshKey.g() + 1);
        return s6.x_2.a;
    }
}
