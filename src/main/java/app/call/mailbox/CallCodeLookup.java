package app.call.mailbox;

import app.renbero.shared.call.CallIceCandidateKind;

/** Maps a stats candidateType value to its kind; anything else gives null. */
final class CallCodeLookup {
    private CallCodeLookup() {}

    /**
     * A non-String value, null included, gives null, as does any name that isn't a kind's exact,
     * case-sensitive stats name.
     */
    static CallIceCandidateKind parseCandidateKind(Object value) {
        if (!(value instanceof String)) return null;
        for (CallIceCandidateKind kind : CallIceCandidateKind.values()) {
            if (kind.getStatsName().equals(value)) return kind;
        }
        return null;
    }
}
