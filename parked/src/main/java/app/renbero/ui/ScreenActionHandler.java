/*
 * Runs one of two actions when invoked, chosen by mode. Mode 0 stores a chat core and an
 * enrollment candidate as a pair and clears a text state. Any other mode confirms a trust request
 * by key lookup and a mesh check, then passes the key to a callback. The four Object fields take
 * different types per mode and are cast only inside the chosen branch.
 */
package app.renbero.ui;

import app.renbero.RenbeRoApp;
import app.renbero.dedup.TrustRequestRecord;
import app.renbero.delivery2.ChatCore;
import app.renbero.mesh.MeshNode;
import app.renbero.trust.MutableState;
import app.circle.envelope.CircleEnrollmentCandidate;

import functions.Function0;
import functions.Function1;

import lang.Pair;
import lang.Unit;

import java.util.LinkedHashMap;
import java.util.Locale;

public final class ScreenActionHandler implements Function0 {
    public final int mode;
    public final Object value;
    public final Object state;
    public final Object app;
    public final Object callback;

    public ScreenActionHandler(Object value, Object state, Object app, Object callback, int mode) {
        this.mode = mode;
        this.value = value;
        this.state = state;
        this.app = app;
        this.callback = callback;
    }

    /**
     * Mode 0: value, state, app and callback must be a ChatCore, a CircleEnrollmentCandidate and
     * two MutableStates.
     */
    private Object selectCandidate() {
        Pair pair = new Pair((ChatCore) this.value, (CircleEnrollmentCandidate) this.state);
        ((MutableState) this.app).setValue(pair);
        ((MutableState) this.callback).setValue("");
        return Unit.INSTANCE;
    }

    /**
     * A null key does nothing. The lookup uses the key lowercased with Locale.ROOT, so map keys
     * must be stored lowercase. The callback gets the original string, and only if
     * MeshNode.isAllowed accepts the record's request hex and key.
     */
    private Object confirmTrustRequest() {
        String str = (String) this.value;
        if (str != null) {
            String lowerCase = str.toLowerCase(Locale.ROOT);
            TrustRequestRecord trustRequestRecord = (TrustRequestRecord) ((LinkedHashMap) this.state).get(lowerCase);
            if (trustRequestRecord != null && MeshNode.isAllowed(((RenbeRoApp) this.app).mesh(), trustRequestRecord.requestHex(), trustRequestRecord.request.key)) {
                ((Function1) this.callback).invoke(str);
            }
        }
        return Unit.INSTANCE;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                return selectCandidate();
            // Every mode other than 0 takes this branch.
            default:
                return confirmTrustRequest();
        }
    }
}
