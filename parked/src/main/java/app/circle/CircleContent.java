/*
 * Holds one item of circle content, identified by circle, epoch, author and sequence, and checks
 * it in the constructor. The constructor copies the body, then applies rules that depend on the
 * kind. Ordinal 0 carries text, ordinal 1 carries a fixed 48-byte body, and any other kind throws
 * ExhaustiveBranchException.
 */
package app.circle;

import app.renbero.shared.circle.CircleContentKind;

import app.galrabex.CirclePublicKey;

import errors.ExhaustiveBranchException;

import intrinsics.Intrinsics;

import text.Strings;

import java.util.Arrays;

public final class CircleContent {
    public final CircleRef circleId;
    public final long epoch;
    public final CirclePublicKey key;
    public final Tag16 author;
    public final long sequence;
    public final CircleContentKind kind;
    public final byte[] body;

    public CircleContent(CircleRef circleId, long epoch, CirclePublicKey circlePublicKey, Tag16 tag16, long sequence, CircleContentKind circleContentKind, byte[] body) {
        Intrinsics.checkNotNullParameter(circleId, "circleId");
        this.circleId = circleId;
        this.epoch = epoch;
        this.key = circlePublicKey;
        this.author = tag16;
        this.sequence = sequence;
        this.kind = circleContentKind;
        // The body is copied before any check runs, so the checks and the stored bytes both use
        // this copy; a null body throws NullPointerException here.
        byte[] copy = Arrays.copyOf(body, body.length);
        Intrinsics.checkNotNullExpressionValue(copy, "copyOf(...)");
        this.body = copy;
        // Epoch must be at least 1 and sequence at least 0; a null kind throws at ordinal().
        if (epoch >= 1 && sequence >= 0) {
            int ordinal = circleContentKind.ordinal();
            if (ordinal != 0) {
                if (ordinal == 1) {
                    if (this.body.length != 48) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    return;
                }
                throw new ExhaustiveBranchException(0);
            }
            byte[] text = this.body;
            // Text bodies must be 1 to 4096 bytes long, so an empty body or one of 4097 bytes
            // throws.
            if (1 <= text.length && text.length < 4097) {
                // text bodies must survive a UTF-8 decode/encode round trip unchanged
                if (!Arrays.equals(Strings.encodeToByteArray(Strings.decodeToString(0, text.length, text)), this.body)) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                return;
            }
            throw new IllegalArgumentException("Failed requirement.");
        }
        throw new IllegalArgumentException("Failed requirement.");
    }
}
