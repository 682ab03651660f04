/*
 * Immutable value describing one enrollment candidate: the QR text, peer, display name,
 * fingerprint, SAS, circle, an optional member count, the offered role and an optional readiness.
 * Equality, hashing and the text form are all built from these nine fields.
 */
package app.circle.envelope;

import app.renbero.mesh.PairingReadiness;
import app.renbero.shared.circle.CircleRole;
import app.renbero.internal.DigestMixer;
import app.circle.CircleId;

import kotlin.jvm.internal.Intrinsics;

import org.bouncycastle.jcajce.provider.digest.a_2;

public final class CircleEnrollmentCandidate {

    public final String qrText;

    public final String peerHex;

    public final String displayName;

    public final String fingerprint;

    public final String sas;

    public final CircleId circleId;

    public final Integer currentMemberCount;

    public final CircleRole offeredRole;

    public final PairingReadiness readiness;

    /**
     * Rejects null for qrText, peerHex, fingerprint, sas, circleId and offeredRole; displayName,
     * currentMemberCount and readiness may be null.
     */
    public CircleEnrollmentCandidate(String qrText, String peerHex, String displayName, String fingerprint, String sas, CircleId circleId, Integer currentMemberCount, CircleRole offeredRole, PairingReadiness readiness) {
        Intrinsics.checkNotNullParameter(qrText, "qrText");
        Intrinsics.checkNotNullParameter(peerHex, "peerHex");
        Intrinsics.checkNotNullParameter(fingerprint, "fingerprint");
        Intrinsics.checkNotNullParameter(sas, "");
        Intrinsics.checkNotNullParameter(circleId, "circleId");
        Intrinsics.checkNotNullParameter(offeredRole, "offeredRole");
        this.qrText = qrText;
        this.peerHex = peerHex;
        this.displayName = displayName;
        this.fingerprint = fingerprint;
        this.sas = sas;
        this.circleId = circleId;
        this.currentMemberCount = currentMemberCount;
        this.offeredRole = offeredRole;
        this.readiness = readiness;
    }

    /**
     * Compares fields in declaration order and stops at the first difference. offeredRole and
     * readiness are compared with ==; the other fields go through Intrinsics.areEqual, which
     * treats two nulls as equal.
     */
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CircleEnrollmentCandidate)) {
            return false;
        }
        CircleEnrollmentCandidate circleEnrollmentCandidate = (CircleEnrollmentCandidate) other;
        if (!Intrinsics.areEqual(this.qrText, ((CircleEnrollmentCandidate) other).qrText)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.peerHex, circleEnrollmentCandidate.peerHex)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.displayName, circleEnrollmentCandidate.displayName)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.fingerprint, circleEnrollmentCandidate.fingerprint)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.sas, circleEnrollmentCandidate.sas)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.circleId, circleEnrollmentCandidate.circleId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.currentMemberCount, circleEnrollmentCandidate.currentMemberCount)) {
            return false;
        }
        if (this.offeredRole != circleEnrollmentCandidate.offeredRole) {
            return false;
        }
        return this.readiness == circleEnrollmentCandidate.readiness;
    }

    /**
     * Folds the fields together with a multiplier of 31, in the same order equals compares them.
     * circleId contributes through its bytes rather than its own hashCode, and a null member count
     * or readiness counts as 0.
     */
    public final int hashCode() {
        int result = DigestMixer.mix(a_2.a(a_2.a(DigestMixer.mix(a_2.a(this.qrText.hashCode() * 31, 31, this.peerHex), 31, this.displayName), 31, this.fingerprint), 31, this.sas), 31, this.circleId.bytes);
        Integer memberCount = this.currentMemberCount;
        int result2 = (result + (memberCount == null ? 0 : memberCount.hashCode())) * 31;
        int result3 = (this.offeredRole.hashCode() + result2) * 31;
        return (this.readiness == null ? 0 : this.readiness.hashCode()) + result3;
    }

    /**
     * Builds the text from all nine fields in declaration order; null fields print as null.
     */
    public final String toString() {
        return "CircleEnrollmentCandidate(qrText=" + this.qrText + ", peerHex=" + this.peerHex + ", displayName=" + this.displayName + ", fingerprint=" + this.fingerprint + "" + this.sas + ", circleId=" + this.circleId + ", currentMemberCount=" + this.currentMemberCount + ", offeredRole=" + this.offeredRole + ", readiness=" + this.readiness + ")";
    }
}
