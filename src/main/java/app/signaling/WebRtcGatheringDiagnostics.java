/*
 * Immutable snapshot of ICE gathering: whether a local description was set and published, the
 * gathering state text, and candidate totals overall and by host, server-reflexive, relay and
 * other type. All eight fields take part in equals, hashCode and toString, in declaration order.
 */
package app.signaling;

public final class WebRtcGatheringDiagnostics {
    public final boolean localDescriptionSet;
    public final boolean localDescriptionPublished;

    public final String iceGatheringState;
    /**
     * The constructor does not require this total to equal the sum of the four per-type counts.
     */
    public final int candidateCount;
    public final int hostCandidateCount;
    public final int srflxCandidateCount;
    public final int relayCandidateCount;
    public final int otherCandidateCount;

    public WebRtcGatheringDiagnostics(
            boolean localDescriptionSet,
            boolean localDescriptionPublished,
            String iceGatheringState,
            int candidateCount,
            int hostCandidateCount,
            int srflxCandidateCount,
            int relayCandidateCount,
            int otherCandidateCount) {
        // Only the state string is checked; a null there throws before any field is assigned.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(iceGatheringState, "iceGatheringState");
        this.localDescriptionSet = localDescriptionSet;
        this.localDescriptionPublished = localDescriptionPublished;
        this.iceGatheringState = iceGatheringState;
        this.candidateCount = candidateCount;
        this.hostCandidateCount = hostCandidateCount;
        this.srflxCandidateCount = srflxCandidateCount;
        this.relayCandidateCount = relayCandidateCount;
        this.otherCandidateCount = otherCandidateCount;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof WebRtcGatheringDiagnostics)) {
            return false;
        }
        WebRtcGatheringDiagnostics otherDiagnostics = (WebRtcGatheringDiagnostics) other;
        // Fields are compared in declaration order joined by &&, so the first mismatch ends the
        // check.
        return
                localDescriptionSet == otherDiagnostics.localDescriptionSet
                        && localDescriptionPublished == otherDiagnostics.localDescriptionPublished
                        && kotlin.jvm.internal.Intrinsics.areEqual(iceGatheringState, otherDiagnostics.iceGatheringState)
                        && candidateCount == otherDiagnostics.candidateCount
                        && hostCandidateCount == otherDiagnostics.hostCandidateCount
                        && srflxCandidateCount == otherDiagnostics.srflxCandidateCount
                        && relayCandidateCount == otherDiagnostics.relayCandidateCount
                        && otherCandidateCount == otherDiagnostics.otherCandidateCount
        ;
    }

    @Override
    public int hashCode() {
        int hash_eightfold;

        // Each step multiplies by 31 and adds the next field; true then false gives 1231 times 31
        // plus 1237, which is 39398, before the state string.
        hash_eightfold = Boolean.hashCode(localDescriptionSet);
        hash_eightfold = hash_eightfold * 31;
        hash_eightfold += Boolean.hashCode(localDescriptionPublished);
        hash_eightfold = hash_eightfold * 31;
        // The state cannot be null here, since the constructor rejects it.
        hash_eightfold += iceGatheringState.hashCode();
        hash_eightfold = hash_eightfold * 31;
        hash_eightfold += Integer.hashCode(candidateCount);
        hash_eightfold = hash_eightfold * 31;
        hash_eightfold += Integer.hashCode(hostCandidateCount);
        hash_eightfold = hash_eightfold * 31;
        hash_eightfold += Integer.hashCode(srflxCandidateCount);
        hash_eightfold = hash_eightfold * 31;
        hash_eightfold += Integer.hashCode(relayCandidateCount);
        hash_eightfold = hash_eightfold * 31;
        hash_eightfold += Integer.hashCode(otherCandidateCount);
        return hash_eightfold;
    }

    /**
     * Output has the form WebRtcGatheringDiagnostics(localDescriptionSet=true, ...,
     * otherCandidateCount=0).
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("WebRtcGatheringDiagnostics(");
        sb.append("localDescriptionSet="); sb.append(localDescriptionSet); sb.append(", ");
        sb.append("localDescriptionPublished="); sb.append(localDescriptionPublished); sb.append(", ");
        sb.append("iceGatheringState="); sb.append(iceGatheringState); sb.append(", ");
        sb.append("candidateCount="); sb.append(candidateCount); sb.append(", ");
        sb.append("hostCandidateCount="); sb.append(hostCandidateCount); sb.append(", ");
        sb.append("srflxCandidateCount="); sb.append(srflxCandidateCount); sb.append(", ");
        sb.append("relayCandidateCount="); sb.append(relayCandidateCount); sb.append(", ");
        sb.append("otherCandidateCount="); sb.append(otherCandidateCount); sb.append(")");
        String str = sb.toString();
        return str;
    }
}
