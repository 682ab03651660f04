package app.renbero.dedup;

import app.renbero.shared.trust.TrustCapability;
import app.renbero.store.TrustRequestStatus;
import app.renbero.trust.TrustStore;
import dallavex.PublicIdentity;
import dallavex.TrustHashing;

import kotlin.jvm.internal.Intrinsics;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Iterator;

// Rule 0 applies an acceptance, 1 a proof acknowledgement, 2 a revocation, 3 a grant, any other a decline.
// Each returns the updated record, the same record if the message was already applied, or null if rejected.
public final class TrustRequestTransition implements H6.c_2 {
    public final int ruleId;
    public final TrustStore validator;
    public final PublicIdentity request;

    public TrustRequestTransition(TrustStore validator, PublicIdentity request, int ruleId) {
        this.ruleId = ruleId;
        this.validator = validator;
        this.request = request;
    }

    /**
     * Each rule first checks for a replay: if the stored message of that kind equals the incoming
     * one, the record is returned unchanged. Otherwise the rule checks its allowed prior states.
     */
    @Override
    public final Object c(Object obj) {
        try {
            switch (this.ruleId) {
                case 0: {
                    TrustRequestRecord current = (TrustRequestRecord) obj;
                    Intrinsics.checkNotNullParameter(current, "current");
                    PublicIdentity publicIdentity = this.request;
                    PublicIdentity acceptance = current.acceptance;
                    if (acceptance != null && this.validator.requestsEqualSafe(acceptance, publicIdentity)) {
                        return current;
                    }
                    // Only PENDING and ACCEPTED_PENDING_PROOF records accept a new acceptance, so
                    // a later acceptance replaces an earlier one still awaiting proof.
                    if (!t6.B_2.d(new TrustRequestStatus[]{TrustRequestStatus.PENDING, TrustRequestStatus.ACCEPTED_PENDING_PROOF}).contains(current.status)) {
                        return null;
                    }
                    PublicIdentity original = current.request;
                    if (!this.validator.matchesRequest(original, publicIdentity)) {
                        return null;
                    }
                    // The acceptance may not add capabilities beyond the request.
                    Iterator iterator = ((Iterable) publicIdentity.capabilities).iterator();
                    while (iterator.hasNext()) {
                        TrustCapability capability = (TrustCapability) iterator.next();
                        if (!original.capabilities.contains(capability)) {
                            return null;
                        }
                    }
                    // The acceptance may not be issued before the request. Example: issued at 1000
                    // with the request expiring at 400000, an expiry of 301000 passes, but 301001
                    // exceeds five minutes.
                    long issuedAtMs = publicIdentity.issuedAtMs;
                    if (issuedAtMs >= original.issuedAtMs) {
                        long expiresAtMs = publicIdentity.expiresAtMs;
                        // Must lie within the request's validity and last at most five minutes.
                        if (expiresAtMs <= original.expiresAtMs && expiresAtMs - issuedAtMs <= 300000L) {
                            return TrustRequestRecord.copy$default(current, TrustRequestStatus.ACCEPTED_PENDING_PROOF, publicIdentity, null, null, null, null, null, 501);
                        }
                    }
                    return null;
                }
                case 1: {
                    TrustRequestRecord current = (TrustRequestRecord) obj;
                    Intrinsics.checkNotNullParameter(current, "current");
                    PublicIdentity publicIdentity = this.request;
                    PublicIdentity proofAck = current.proofAck;
                    if (proofAck != null && this.validator.requestsEqualSafe(proofAck, publicIdentity)) {
                        return current;
                    }
                    PublicIdentity acceptance = current.acceptance;
                    if (acceptance == null) {
                        return null;
                    }
                    MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                    byte[] domainTag = TrustHashing.domainTag;
                    // The expected binding hash covers the request and the stored acceptance. A
                    // proof ack or grant made for an older acceptance fails after a re-acceptance.
                    byte[] expectedHash = messageDigest.digest(TrustHashing.preimage(current.request, acceptance));
                    if (current.status == TrustRequestStatus.ACCEPTED_PENDING_PROOF && this.validator.matchesRequest(current.request, publicIdentity) && publicIdentity.epoch == acceptance.epoch && Arrays.equals(publicIdentity.bindingHash, expectedHash)) {
                        return TrustRequestRecord.copy$default(current, null, null, publicIdentity, null, null, null, null, 495);
                    }
                    return null;
                }
                case 2: {
                    TrustRequestRecord current = (TrustRequestRecord) obj;
                    Intrinsics.checkNotNullParameter(current, "current");
                    PublicIdentity publicIdentity = this.request;
                    PublicIdentity terminalControl = current.terminalControl;
                    if (terminalControl != null && this.validator.requestsEqualSafe(terminalControl, publicIdentity)) {
                        return current;
                    }
                    // A revocation needs a prior grant. REVOKED is accepted again, so a newer
                    // revocation replaces the stored control message.
                    if (t6.B_2.d(new TrustRequestStatus[]{TrustRequestStatus.ACTIVE, TrustRequestStatus.REVOKED}).contains(current.status) && current.grant != null && this.validator.matchesRequest(current.request, publicIdentity)) {
                        return TrustRequestRecord.copy$default(current, TrustRequestStatus.REVOKED, null, null, null, publicIdentity, null, null, 317);
                    }
                    return null;
                }
                case 3: {
                    TrustRequestRecord current = (TrustRequestRecord) obj;
                    Intrinsics.checkNotNullParameter(current, "current");
                    PublicIdentity publicIdentity = this.request;
                    PublicIdentity grant = current.grant;
                    if (grant != null && this.validator.requestsEqualSafe(grant, publicIdentity)) {
                        return current;
                    }
                    PublicIdentity acceptance = current.acceptance;
                    if (acceptance == null) {
                        return null;
                    }
                    // A grant needs a prior proof ack and must carry exactly the accepted
                    // capabilities and epoch.
                    if (current.status == TrustRequestStatus.ACCEPTED_PENDING_PROOF && current.proofAck != null) {
                        MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                        byte[] domainTag = TrustHashing.domainTag;
                        byte[] expectedHash = messageDigest.digest(TrustHashing.preimage(current.request, acceptance));
                        if (this.validator.matchesRequest(current.request, publicIdentity) && Intrinsics.areEqual(publicIdentity.capabilities, acceptance.capabilities) && publicIdentity.epoch == acceptance.epoch && Arrays.equals(publicIdentity.bindingHash, expectedHash)) {
                            return TrustRequestRecord.copy$default(current, TrustRequestStatus.ACTIVE, null, null, publicIdentity, null, null, null, 413);
                        }
                    }
                    return null;
                }
                default: {
                    TrustRequestRecord current = (TrustRequestRecord) obj;
                    Intrinsics.checkNotNullParameter(current, "current");
                    PublicIdentity publicIdentity = this.request;
                    PublicIdentity terminalControl = current.terminalControl;
                    if (terminalControl != null && this.validator.requestsEqualSafe(terminalControl, publicIdentity)) {
                        return current;
                    }
                    // A decline is only possible before any acceptance. It shares terminalControl
                    // with revocation, so each replay check also matches the other kind's stored
                    // message.
                    if (current.status == TrustRequestStatus.PENDING && this.validator.matchesRequest(current.request, publicIdentity)) {
                        return TrustRequestRecord.copy$default(current, TrustRequestStatus.DECLINED, null, null, null, publicIdentity, null, null, 445);
                    }
                    return null;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions unchanged without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
