/*
 * Implements a one-argument callback whose behaviour is fixed by the constructor's `kind`, with
 * `target` and `value` meaning different things per kind. Kinds 0 and 1 receive a canvas draw
 * scope and hand `value` to every draw call. Kind 0 picks one of three stroked outline shapes from
 * a `MainSection` ordinal. Kind 1 draws one vertical bar per number in a list. Kind 2 receives a
 * `TrustRequestRecord` and returns a `Long` timestamp or null, using a `MeshNode` target and
 * `value` as a comparison time.
 */
package app.renbero.chat;

import O5.w5_2;

import P5.V7_2;

import android.graphics.Path;
import android.graphics.RectF;

import app.renbero.mesh.MeshNode;
import app.renbero.ui.MainSection;

import dallavex.PublicIdentity;
import dallavex.TrustCancellationMessage;
import dallavex.TrustCancellationState;

import java.util.ArrayList;
import java.util.Arrays;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import app.renbero.dedup.TrustRequestRecord;

/* One-argument callback selected by kind: 0 draws a section icon, 1 draws level bars, 2 picks a timestamp from a trust record. */
public final class IconDrawer implements Function1 {

    /**
     * 0 for section icons, 1 for bars, and any other value for the trust record lookup.
     */
    public final int kind;

    /**
     * A `MainSection` in kind 0, an `ArrayList` of `Number` in kind 1, and a `MeshNode` in the
     * default kind.
     */
    public final Object target;

    /**
     * Passed as the long argument to every draw call in kinds 0 and 1; in the default kind it is
     * the time compared against the grant's expiry.
     */
    public final long value;

    public IconDrawer(Object obj, long j, int i) {
        this.kind = i;
        this.target = obj;
        this.value = j;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                Z0.d_2 drawScope = (Z0.d_2) obj;
                Intrinsics.checkNotNullParameter(drawScope, "$this$Canvas");
                // Stroke width is 0.085 times `W0.e_2.c` of the canvas size, so a result of 24
                // gives a width of about 2.04.
                Z0.h_2 stroke = new Z0.h_2(W0.e_2.c(drawScope.c()) * 0.085f, 0.0f, 1, 1, 18);
                // Ordinal 0 draws a rounded box with a tail, 1 draws a circle and three arcs, and
                // 2 draws one closed curved path; any other ordinal throws.
                int ordinal = ((MainSection) this.target).ordinal();
                long j = this.value;
                // Offsets and sizes are packed as two floats in one long: x in the high bits, y in the low bits.
                if (ordinal == 0) {
                    // If `W0.e_2.c` yields 24 and the height is 24, then `margin` is 2.88,
                    // `innerHeight` is 24 - 5.76 = 18.24, and `bubbleHeight` is 18.24 - 3.36 =
                    // 14.88.
                    float margin = W0.e_2.c(drawScope.c()) * 0.12f;
                    float innerHeight = Float.intBitsToFloat((int) (drawScope.c() & 4294967295L)) - (2 * margin);
                    // Subtracting 14% of the height leaves room under the box for the tail.
                    float bubbleHeight = innerHeight - (Float.intBitsToFloat((int) (drawScope.c() & 4294967295L)) * 0.14f);
                    // The box starts at (margin, margin) and spans the width minus both margins by
                    // `bubbleHeight`, with equal x and y corner radii.
                    long bubbleTopLeft = (((long) Float.floatToRawIntBits(margin)) << 32) | (Float.floatToRawIntBits(margin) & 4294967295L);
                    long bubbleSize = (((long) Float.floatToRawIntBits(Float.intBitsToFloat((int) (drawScope.c() >> 32)) - (2 * margin))) << 32) | (Float.floatToRawIntBits(bubbleHeight) & 4294967295L);
                    float cornerRadius = W0.e_2.c(drawScope.c()) * 0.28f;
                    Z0.d_2.n0(drawScope, j, bubbleTopLeft, bubbleSize, ((((long) Float.floatToRawIntBits(cornerRadius)) << 32) | (Float.floatToRawIntBits(cornerRadius) & 4294967295L)), stroke, 224);
                    X0.g tail = X0.i.a();
                    // The tail runs from 30% of the width at the box's bottom edge (`bubbleHeight`
                    // + `margin`), down to 26% of the width near the canvas bottom, then back up
                    // to 48%; it is left open and only stroked.
                    tail.a.moveTo(Float.intBitsToFloat((int) (drawScope.c() >> 32)) * 0.3f, bubbleHeight + margin);
                    tail.d(Float.intBitsToFloat((int) (drawScope.c() >> 32)) * 0.26f, Float.intBitsToFloat((int) (drawScope.c() & 4294967295L)) - (0.6f * margin));
                    tail.d(Float.intBitsToFloat((int) (drawScope.c() >> 32)) * 0.48f, bubbleHeight + margin);
                    Z0.d_2.T(drawScope, tail, j, stroke, 52);
                } else if (ordinal != 1) {
                    if (ordinal != 2) {
                        throw new H2.n_2(0);
                    }
                    // All points are fractions of the canvas width and height, so the shape scales
                    // with the canvas; `b` takes three coordinate pairs and `d` takes one.
                    float startX = Float.intBitsToFloat((int) (drawScope.c() >> 32)) * 0.24f;
                    float startY = Float.intBitsToFloat((int) (drawScope.c() & 4294967295L)) * 0.18f;
                    X0.g shape = X0.i.a();
                    Path path = shape.a;
                    path.moveTo(startX, startY);
                    shape.b(Float.intBitsToFloat((int) (drawScope.c() >> 32)) * 0.16f, Float.intBitsToFloat((int) (drawScope.c() & 4294967295L)) * 0.3f, Float.intBitsToFloat((int) (drawScope.c() >> 32)) * 0.28f, Float.intBitsToFloat((int) (drawScope.c() & 4294967295L)) * 0.58f, Float.intBitsToFloat((int) (drawScope.c() >> 32)) * 0.48f, Float.intBitsToFloat((int) (drawScope.c() & 4294967295L)) * 0.76f);
                    shape.b(Float.intBitsToFloat((int) (drawScope.c() >> 32)) * 0.66f, Float.intBitsToFloat((int) (drawScope.c() & 4294967295L)) * 0.92f, Float.intBitsToFloat((int) (drawScope.c() >> 32)) * 0.84f, Float.intBitsToFloat((int) (drawScope.c() & 4294967295L)) * 0.84f, Float.intBitsToFloat((int) (drawScope.c() >> 32)) * 0.84f, Float.intBitsToFloat((int) (drawScope.c() & 4294967295L)) * 0.7f);
                    shape.d(Float.intBitsToFloat((int) (drawScope.c() >> 32)) * 0.66f, Float.intBitsToFloat((int) (drawScope.c() & 4294967295L)) * 0.56f);
                    shape.d(Float.intBitsToFloat((int) (drawScope.c() >> 32)) * 0.52f, Float.intBitsToFloat((int) (drawScope.c() & 4294967295L)) * 0.66f);
                    shape.b(Float.intBitsToFloat((int) (drawScope.c() >> 32)) * 0.4f, Float.intBitsToFloat((int) (drawScope.c() & 4294967295L)) * 0.56f, Float.intBitsToFloat((int) (drawScope.c() >> 32)) * 0.34f, Float.intBitsToFloat((int) (drawScope.c() & 4294967295L)) * 0.46f, Float.intBitsToFloat((int) (drawScope.c() >> 32)) * 0.3f, Float.intBitsToFloat((int) (drawScope.c() & 4294967295L)) * 0.36f);
                    shape.d(Float.intBitsToFloat((int) (drawScope.c() >> 32)) * 0.42f, Float.intBitsToFloat((int) (drawScope.c() & 4294967295L)) * 0.24f);
                    // Closing the underlying `Path` joins the last point at (42%, 24%) back to the
                    // start at (24%, 18%).
                    path.close();
                    Z0.d_2.T(drawScope, shape, j, stroke, 52);
                } else {
                    // First figure: a circle of radius 0.15 times `W0.e_2.c` of the size, centred
                    // at 38% of the width and 33% of the height.
                    float headRadius = W0.e_2.c(drawScope.c()) * 0.15f;
                    float headX = Float.intBitsToFloat((int) (drawScope.c() >> 32)) * 0.38f;
                    float headY = Float.intBitsToFloat((int) (drawScope.c() & 4294967295L)) * 0.33f;
                    Z0.d_2.E(drawScope, j, headRadius, (((long) Float.floatToRawIntBits(headX)) << 32) | (Float.floatToRawIntBits(headY) & 4294967295L), stroke, 104);
                    X0.g body = X0.i.a();
                    float bodyLeft = Float.intBitsToFloat((int) (drawScope.c() >> 32)) * 0.14f;
                    float bodyTop = Float.intBitsToFloat((int) (drawScope.c() & 4294967295L)) * 0.52f;
                    float bodyRight = Float.intBitsToFloat((int) (drawScope.c() >> 32)) * 0.62f;
                    float bodyBottom = Float.intBitsToFloat((int) (drawScope.c() & 4294967295L)) * 1.02f;
                    // The `RectF` on the path wrapper is created on first use and then reused for
                    // `arcTo`.
                    if (body.b == null) {
                        body.b = new RectF();
                    }
                    RectF rectF = body.b;
                    Intrinsics.checkNotNull(rectF);
                    rectF.set(bodyLeft, bodyTop, bodyRight, bodyBottom);
                    RectF rectF2 = body.b;
                    Intrinsics.checkNotNull(rectF2);
                    // Starting at 180 degrees and sweeping 180 degrees clockwise traces the upper
                    // half of the oval, so the bottom at 1.02 of the height, just past the canvas,
                    // stays undrawn.
                    body.a.arcTo(rectF2, 180.0f, 180.0f, true);
                    Z0.d_2.T(drawScope, body, j, stroke, 52);
                    X0.g secondHead = X0.i.a();
                    float secondHeadLeft = Float.intBitsToFloat((int) (drawScope.c() >> 32)) * 0.52f;
                    float secondHeadTop = Float.intBitsToFloat((int) (drawScope.c() & 4294967295L)) * 0.18f;
                    float secondHeadRight = Float.intBitsToFloat((int) (drawScope.c() >> 32)) * 0.86f;
                    float secondHeadBottom = Float.intBitsToFloat((int) (drawScope.c() & 4294967295L)) * 0.52f;
                    if (secondHead.b == null) {
                        secondHead.b = new RectF();
                    }
                    RectF rectF3 = secondHead.b;
                    Intrinsics.checkNotNull(rectF3);
                    rectF3.set(secondHeadLeft, secondHeadTop, secondHeadRight, secondHeadBottom);
                    RectF rectF4 = secondHead.b;
                    Intrinsics.checkNotNull(rectF4);
                    // Sweeping from -70 to 70 degrees draws only the right-hand part of this oval,
                    // so the second head appears partly behind the first figure.
                    secondHead.a.arcTo(rectF4, -70.0f, 140.0f, true);
                    Z0.d_2.T(drawScope, secondHead, j, stroke, 52);
                    X0.g secondBody = X0.i.a();
                    float secondBodyLeft = Float.intBitsToFloat((int) (drawScope.c() >> 32)) * 0.56f;
                    float secondBodyTop = Float.intBitsToFloat((int) (drawScope.c() & 4294967295L)) * 0.56f;
                    float secondBodyRight = Float.intBitsToFloat((int) (drawScope.c() >> 32)) * 0.96f;
                    float secondBodyBottom = Float.intBitsToFloat((int) (drawScope.c() & 4294967295L)) * 1.02f;
                    if (secondBody.b == null) {
                        secondBody.b = new RectF();
                    }
                    RectF rectF5 = secondBody.b;
                    Intrinsics.checkNotNull(rectF5);
                    rectF5.set(secondBodyLeft, secondBodyTop, secondBodyRight, secondBodyBottom);
                    RectF rectF6 = secondBody.b;
                    Intrinsics.checkNotNull(rectF6);
                    // The arc from 200 to 310 degrees covers the upper-left stretch of this oval,
                    // giving the second body a shoulder.
                    secondBody.a.arcTo(rectF6, 200.0f, 110.0f, true);
                    Z0.d_2.T(drawScope, secondBody, j, stroke, 52);
                }
                return Unit.INSTANCE;
            case 1:
                Z0.d_2 drawScope2 = (Z0.d_2) obj;
                Intrinsics.checkNotNullParameter(drawScope2, "$this$Canvas");
                ArrayList arrayList = (ArrayList) this.target;
                // An empty list draws nothing, which also avoids dividing the width by zero.
                if (!arrayList.isEmpty()) {
                    // Width 100 with 4 entries gives `barWidth` 25, bar centres at x 12.5, 37.5,
                    // 62.5 and 87.5, and a stroke of max(2, 13.75) = 13.75.
                    float barWidth = Float.intBitsToFloat((int) (drawScope2.c() >> 32)) / arrayList.size();
                    int size = arrayList.size();
                    int i = 0;
                    int index = 0;
                    while (index < size) {
                        Object next = arrayList.get(index);
                        index++;
                        int i2 = i + 1;
                        if (i >= 0) {
                            // Each value goes through `w5_2.c` with bounds 0 and 1, then is scaled
                            // by 45% of the height. On a height of 40, a result of 0.5 gives
                            // `halfLength` 9, so the bar runs from y 11 to 29 around the centre at
                            // 20.
                            float halfLength = w5_2.c(((Number) next).floatValue(), 0.0f, 1.0f) * Float.intBitsToFloat((int) (drawScope2.c() & 4294967295L)) * 0.45f;
                            float x = (i + 0.5f) * barWidth;
                            float centerY = Float.intBitsToFloat((int) (drawScope2.c() & 4294967295L)) / 2;
                            long start = (((long) Float.floatToRawIntBits(x)) << 32) | (Float.floatToRawIntBits(centerY - halfLength) & 4294967295L);
                            long end = (((long) Float.floatToRawIntBits(x)) << 32) | (Float.floatToRawIntBits((Float.intBitsToFloat((int) (drawScope2.c() & 4294967295L)) / 2) + halfLength) & 4294967295L);
                            // The 2.0 floor keeps bars visible when many entries make `barWidth`
                            // small.
                            float strokeWidth = Math.max(2.0f, 0.55f * barWidth);
                            Z0.d_2.x(drawScope2, this.value, start, end, strokeWidth, 1, 480);
                            i = i2;
                        } else {
                            V7_2.m();
                            throw null;
                        }
                    }
                }
                return Unit.INSTANCE;
            default:
                // Picks the timestamp that applies to the record's status, or null.
                TrustRequestRecord trustRequestRecord = (TrustRequestRecord) obj;
                Intrinsics.checkNotNullParameter(trustRequestRecord, "record");
                int statusOrdinal = trustRequestRecord.status.ordinal();
                MeshNode meshNode = (MeshNode) this.target;
                PublicIdentity publicIdentity = trustRequestRecord.grant;
                // Ordinal 0 uses the request's expiry; 1 and 2 use the acceptance's or grant's
                // expiry when present; 3 and 5 yield null; 4 and 6 apply extra checks; larger
                // ordinals throw.
                switch (statusOrdinal) {
                    case 0:
                        return trustRequestRecord.request.expiresAtMs;
                    case 1:
                        PublicIdentity publicIdentity2 = trustRequestRecord.acceptance;
                        if (publicIdentity2 != null) {
                            return publicIdentity2.expiresAtMs;
                        }
                        break;
                    case 2:
                        if (publicIdentity != null) {
                            return publicIdentity.expiresAtMs;
                        }
                        break;
                    case 3:
                    case 5:
                        break;
                    case 4:
                        // A terminal-control expiry is returned only if there is no revocation
                        // receipt, the control's key bytes equal this node's public key, and a
                        // grant exists.
                        if (trustRequestRecord.revocationReceipt == null) {
                            PublicIdentity terminalControl = trustRequestRecord.terminalControl;
                            if (terminalControl != null && Arrays.equals(terminalControl.keyBytes(), meshNode.publicKey) && publicIdentity != null) {
                                long grantExpiry = publicIdentity.expiresAtMs;
                                // With `value` 1000 and grant expiry 5000, the terminal control's
                                // expiry is returned; with `value` 6000, the record falls through
                                // to null.
                                if (this.value < grantExpiry) {
                                    return terminalControl.expiresAtMs;
                                }
                            }
                        }
                        break;
                    case 6:
                        TrustCancellationState trustCancellationState = trustRequestRecord.cancellationState;
                        // Only an unresolved cancellation that carries a local cancel message
                        // contributes its expiry.
                        if (trustCancellationState != null && !trustCancellationState.isResolved()) {
                            TrustCancellationMessage trustCancellationMessage = trustCancellationState.localCancel;
                            if (trustCancellationMessage != null) {
                                return trustCancellationMessage.expiresAtMs;
                            }
                        }
                        break;
                    default:
                        throw new H2.n_2(0);
                }
                // Reached by every `break` above, including record states whose needed part is
                // null.
                return null;
        }
    }
}
