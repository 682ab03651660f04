/*
 * Implements one two-argument function whose behaviour is fixed at construction by an integer tag,
 * so a single class serves many unrelated callbacks. Each invoke call casts its two untyped
 * arguments to the types its tag expects and runs one branch. The branches include callbacks
 * taking a composer and an int flag word that emit one string resource or screen, and fold steps
 * that count, pick or combine elements. Others are an unsigned byte comparator for circle members,
 * cancellation-aware runners for a zero-argument function, and a cleanup for link channels. The
 * tag is the only state; nothing is kept between calls.
 */
package app.renbero.ui;

import app.renbero.internal.ChatCancellation;
import app.renbero.internal.StringResources;
import app.renbero.chat.AppScreensKt;
import app.renbero.lan.LanPeer;
import app.circle.CircleMember;
import app.signaling.LinkEvents;
import app.renbero.delivery2.InterfaceFilter;
import app.renbero.dispatch.DispatchKeys;

import android.os.CancellationSignal;

import androidx.credentials.playservices.CredentialProviderPlayServicesImpl;

import java.util.Iterator;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

/** Two-argument lambda bodies shared by several call sites, selected by {@link #kind}. */
public final class LambdaSwitch implements Function2 {
    /**
     * Selects the branch of invoke: values 0 to 27 pick a case, and any other value runs the
     * default fold step. It is final and set once, so an instance always behaves the same way.
     */
    public final int kind;

    /**
     * Stores the tag without checking it; a tag that does not match the argument types only shows
     * up later, as a ClassCastException inside invoke.
     */
    public LambdaSwitch(int i) {
        this.kind = i;
    }

    /**
     * Arguments are cast without type checks, so a caller must pass exactly the types the chosen
     * case casts to; only some cases add explicit null checks.
     */
    @Override
    public final Object invoke(Object o, Object o2) {
        int intValue;
        // Shared return value for branches that produce no result; case 25 returns null instead,
        // and the fold and comparator cases return their own values.
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            // Cases 0 to 12, 17 and 18 share one shape: the int argument's lowest bit, and whether
            // its low two bits differ from 2, are passed to P, and when P returns false S runs
            // instead of the content. Example: 6 gives P(0, false) and 5 gives P(1, true).
            case 0:
                E0.o_2 composer = (E0.o_2) o;
                intValue = (Integer) o2;
                if (composer.P(intValue & 1, (intValue & 3) != 2)) {
                    // Only the resource id differs between the text cases 0 to 2, 4 to 10 and 12;
                    // every other argument, including the trailing 131070, is identical, and cases
                    // 1 and 4 use the same resource id.
                    B0.b4_2.b(StringResources.stringResource(2131821688, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                } else {
                    composer.S();
                }
                return unit;
            case 1:
                E0.o_2 composer2 = (E0.o_2) o;
                intValue = (Integer) o2;
                if (composer2.P(intValue & 1, (intValue & 3) != 2)) {
                    B0.b4_2.b(StringResources.stringResource(2131821691, composer2), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer2, 0, 0, 131070);
                } else {
                    composer2.S();
                }
                return unit;
            case 2:
                E0.o_2 composer3 = (E0.o_2) o;
                intValue = (Integer) o2;
                if (composer3.P(intValue & 1, (intValue & 3) != 2)) {
                    B0.b4_2.b(StringResources.stringResource(2131821689, composer3), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer3, 0, 0, 131070);
                } else {
                    composer3.S();
                }
                return unit;
            case 3:
                E0.o_2 composer4 = (E0.o_2) o;
                intValue = (Integer) o2;
                // Cases 3 and 11 emit nothing when P returns true; only the S call on the false
                // path remains.
                if (!composer4.P(intValue & 1, (intValue & 3) != 2)) {
                    composer4.S();
                }
                return unit;
            case 4:
                E0.o_2 composer5 = (E0.o_2) o;
                intValue = (Integer) o2;
                if (composer5.P(intValue & 1, (intValue & 3) != 2)) {
                    B0.b4_2.b(StringResources.stringResource(2131821691, composer5), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer5, 0, 0, 131070);
                } else {
                    composer5.S();
                }
                return unit;
            case 5:
                E0.o_2 composer6 = (E0.o_2) o;
                intValue = (Integer) o2;
                if (composer6.P(intValue & 1, (intValue & 3) != 2)) {
                    B0.b4_2.b(StringResources.stringResource(2131821700, composer6), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer6, 0, 0, 131070);
                } else {
                    composer6.S();
                }
                return unit;
            case 6:
                E0.o_2 composer7 = (E0.o_2) o;
                intValue = (Integer) o2;
                if (composer7.P(intValue & 1, (intValue & 3) != 2)) {
                    B0.b4_2.b(StringResources.stringResource(2131821701, composer7), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer7, 0, 0, 131070);
                } else {
                    composer7.S();
                }
                return unit;
            case 7:
                E0.o_2 composer8 = (E0.o_2) o;
                intValue = (Integer) o2;
                if (composer8.P(intValue & 1, (intValue & 3) != 2)) {
                    B0.b4_2.b(StringResources.stringResource(2131821747, composer8), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer8, 0, 0, 131070);
                } else {
                    composer8.S();
                }
                return unit;
            case 8:
                E0.o_2 composer9 = (E0.o_2) o;
                intValue = (Integer) o2;
                if (composer9.P(intValue & 1, (intValue & 3) != 2)) {
                    B0.b4_2.b(StringResources.stringResource(2131821687, composer9), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer9, 0, 0, 131070);
                } else {
                    composer9.S();
                }
                return unit;
            case 9:
                E0.o_2 composer10 = (E0.o_2) o;
                intValue = (Integer) o2;
                if (composer10.P(intValue & 1, (intValue & 3) != 2)) {
                    B0.b4_2.b(StringResources.stringResource(2131821844, composer10), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer10, 0, 0, 131070);
                } else {
                    composer10.S();
                }
                return unit;
            case 10:
                E0.o_2 composer11 = (E0.o_2) o;
                intValue = (Integer) o2;
                if (composer11.P(intValue & 1, (intValue & 3) != 2)) {
                    B0.b4_2.b(StringResources.stringResource(2131821805, composer11), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer11, 0, 0, 131070);
                } else {
                    composer11.S();
                }
                return unit;
            case 11:
                E0.o_2 composer12 = (E0.o_2) o;
                intValue = (Integer) o2;
                if (!composer12.P(intValue & 1, (intValue & 3) != 2)) {
                    composer12.S();
                }
                return unit;
            case 12:
                E0.o_2 composer13 = (E0.o_2) o;
                intValue = (Integer) o2;
                if (composer13.P(intValue & 1, (intValue & 3) != 2)) {
                    B0.b4_2.b(StringResources.stringResource(2131821869, composer13), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer13, 0, 0, 131070);
                } else {
                    composer13.S();
                }
                return unit;
            // Counting step: the accumulator is incremented once per element and the element is
            // ignored, so folding three elements from 0 yields 3.
            case 13:
                intValue = (Integer) o;
                x6.f_2 reducerInput = (x6.f_2) o2;
                return Integer.valueOf(intValue + 1);
            // Only elements of type T6.p0_2 affect the result; any other element breaks out of the
            // switch, and the accumulator is returned unchanged at the end of invoke.
            case 14:
                x6.f_2 reducerInput2 = (x6.f_2) o2;
                if (reducerInput2 instanceof T6.p0_2) {
                    // A non-Integer accumulator counts as 1. Example: accumulator 2 gives 3, and a
                    // non-Integer gives 2. Accumulator 0 is replaced by the element itself, so the
                    // next matching element sees a non-Integer and yields 2.
                    Integer count = o instanceof Integer ? (Integer) o : null;
                    intValue = count != null ? count : 1;
                    return intValue == 0 ? reducerInput2 : Integer.valueOf(intValue + 1);
                }
                break;
            // Keeps the first T6.p0_2 seen: a non-null accumulator wins, otherwise the element is
            // taken if it has that type, and null carries forward until one matches.
            case 15:
                T6.p0_2 marker = (T6.p0_2) o;
                x6.f_2 reducerInput3 = (x6.f_2) o2;
                if (marker != null) {
                    return marker;
                }
                if (reducerInput3 instanceof T6.p0_2) {
                    return (T6.p0_2) reducerInput3;
                }
                return null;
            // Returns the accumulator unchanged and only casts the element, so a fold with this
            // step yields its initial value.
            case 16:
                Y6.u_2 holder = (Y6.u_2) o;
                x6.f_2 reducerInput4 = (x6.f_2) o2;
                return holder;
            case 17:
                E0.o_2 composer14 = (E0.o_2) o;
                intValue = (Integer) o2;
                if (composer14.P(intValue & 1, (intValue & 3) != 2)) {
                    // The int flag word is not forwarded; the screen always receives 0 as its int
                    // argument.
                    AppScreensKt.MainScreen(0, composer14);
                } else {
                    composer14.S();
                }
                return unit;
            case 18:
                E0.o_2 composer15 = (E0.o_2) o;
                intValue = (Integer) o2;
                if (composer15.P(intValue & 1, (intValue & 3) != 2)) {
                    // The third argument is read through composer15.k on every call rather than
                    // fixed; the remaining arguments are constants.
                    B0.P3_2.a(androidx.compose.foundation.layout.c_2.c, null, ((B0.r0_2) composer15.k(B0.t0_2.a)).n, 0L, 0.0f, 0.0f, DispatchKeys.keyFirst, composer15, 12582918, 122);
                } else {
                    composer15.S();
                }
                return unit;
            // Comparator over circle members by their circle id bytes, returning a negative, zero
            // or positive Integer.
            case 19:
                CircleMember circleMember = (CircleMember) o;
                CircleMember circleMember2 = (CircleMember) o2;
                byte[] bytes = circleMember.circleId.toBytes();
                byte[] bytes2 = circleMember2.circleId.toBytes();
                // Order by the first differing byte, compared as unsigned.
                Iterator it = t6.l_2.t(bytes).iterator();
                // Holds the first index whose bytes differ, or stays null when every iterated
                // index matches.
                Object firstDiff = null;
                while (true) {
                    // Each iterated value is used as an index into both arrays, so the second id
                    // must be at least as long as the indices taken from the first.
                    N6.c_2 indexIterator = (N6.c_2) it;
                    if (!indexIterator.hasNext()) {
                        break;
                    }
                    Object next = indexIterator.next();
                    int intValue2 = ((Number) next).intValue();
                    if (bytes[intValue2] != bytes2[intValue2]) {
                        firstDiff = next;
                        break;
                    }
                }
                Integer num = (Integer) firstDiff;
                // Masking with 255 maps -128..-1 to 128..255. Example: bytes 0x80 and 0x01 compare
                // as 128 against 1, so the first member sorts after the second; with no differing
                // index the result is 0.
                return Integer.valueOf(num != null ? Intrinsics.compare(bytes[num.intValue()] & 255, bytes2[num.intValue()] & 255) : 0);
            // Accepts a name and a LAN peer, rejects null for either, and does nothing else.
            case 20:
                String str = (String) o;
                LanPeer lanPeer = (LanPeer) o2;
                Intrinsics.checkNotNullParameter(str, "<unused var>");
                Intrinsics.checkNotNullParameter(lanPeer, "<unused var>");
                return unit;
            // Predicate that is true for names InterfaceFilter.matches rejects; the first argument
            // is only null-checked.
            case 21:
                String str2 = (String) o;
                String str3 = (String) o2;
                Intrinsics.checkNotNullParameter(str2, "<unused var>");
                return !InterfaceFilter.matches(str3);
            // Runs f through ChatCancellation.invokeUnlessCanceled; only f is null-checked here,
            // not the signal.
            case 22:
                CancellationSignal cancellationSignal = (CancellationSignal) o;
                Function0 f = (Function0) o2;
                Intrinsics.checkNotNullParameter(f, "f");
                s2.a_2 companion = s2.c_2.a;
                ChatCancellation.invokeUnlessCanceled(cancellationSignal, f);
                return unit;
            // Cases 23, 24 and 26 share one body: f runs only when r2.d_2.a returns false for the
            // signal, and Unit is returned either way.
            case 23:
                CancellationSignal cancellationSignal2 = (CancellationSignal) o;
                Function0 f2 = (Function0) o2;
                Intrinsics.checkNotNullParameter(f2, "f");
                CredentialProviderPlayServicesImpl.Companion unused = CredentialProviderPlayServicesImpl.Companion;
                if (!r2.d_2.a(cancellationSignal2)) {
                    f2.invoke();
                }
                return unit;
            case 24:
                CancellationSignal cancellationSignal3 = (CancellationSignal) o;
                Function0 f3 = (Function0) o2;
                Intrinsics.checkNotNullParameter(f3, "f");
                CredentialProviderPlayServicesImpl.Companion unused2 = CredentialProviderPlayServicesImpl.Companion;
                if (!r2.d_2.a(cancellationSignal3)) {
                    f3.invoke();
                }
                return unit;
            // Cleanup for a link: the Long is only null-checked, and each of the two channels that
            // is non-null gets c(null); a null LinkEvents does nothing.
            case 25:
                Long l = (Long) o;
                LinkEvents linkEvents = (LinkEvents) o2;
                T6.p_2 channel;
                T6.p_2 channel2;
                Intrinsics.checkNotNullParameter(l, "<unused var>");
                if (linkEvents != null && (channel = linkEvents.localDescription) != null) {
                    ((T6.f0_2) channel).c(null);
                }
                if (linkEvents != null && (channel2 = linkEvents.channelRoute) != null) {
                    ((T6.f0_2) channel2).c(null);
                }
                // Returns null rather than Unit on every path, so callers reading the result
                // always see null.
                return null;
            case 26:
                CancellationSignal cancellationSignal4 = (CancellationSignal) o;
                Function0 f4 = (Function0) o2;
                Intrinsics.checkNotNullParameter(f4, "f");
                CredentialProviderPlayServicesImpl.Companion unused3 = CredentialProviderPlayServicesImpl.Companion;
                if (!r2.d_2.a(cancellationSignal4)) {
                    f4.invoke();
                }
                return unit;
            // Joins elements into a comma-separated string using each element's toString; the
            // separator is skipped only while the accumulator is empty. Example: "" then a gives
            // "a", then b gives "a, b".
            case 27:
                String str4 = (String) o;
                x6.f_2 reducerInput5 = (x6.f_2) o2;
                Intrinsics.checkNotNullParameter(str4, "acc");
                Intrinsics.checkNotNullParameter(reducerInput5, "element");
                StringBuilder sb = new StringBuilder(str4);
                if (sb.length() != 0) {
                    sb.append(", ");
                }
                sb.append(reducerInput5);
                return sb.toString();
            // Default fold step combining an x6.h_2 accumulator with one element; it also runs for
            // any tag outside 0 to 27.
            default:
                x6.h_2 reducer = (x6.h_2) o;
                x6.f_2 element = (x6.f_2) o2;
                Intrinsics.checkNotNullParameter(reducer, "acc");
                Intrinsics.checkNotNullParameter(element, "element");
                // The accumulator is first passed through y with the element's key; if that result
                // is the x6.i.c instance, compared by identity, the element alone is returned.
                x6.h_2 minusKey = reducer.y(element.getKey());
                x6.i emptyReducer = x6.i.c;
                if (minusKey != emptyReducer) {
                    x6.d_2 reducerKey = x6.d_2.c;
                    // Otherwise the entry under x6.d_2.c is fetched with A; when it is absent, the
                    // element is paired with the remainder as b_2(element, remainder).
                    x6.e_2 reducerElement = (x6.e_2) minusKey.A(reducerKey);
                    if (reducerElement == null) {
                        return new x6.b_2(element, minusKey);
                    }
                    // The element stored under reducerKey is kept outermost.
                    x6.h_2 minusKey2 = minusKey.y(reducerKey);
                    // Example: if the remainder held only that entry, the result is b_2(entry,
                    // element); with other entries left it is b_2(entry, b_2(element, rest)),
                    // where rest is the result of y with that key.
                    if (minusKey2 == emptyReducer) {
                        return new x6.b_2(reducerElement, element);
                    }
                    return new x6.b_2(reducerElement, new x6.b_2(element, minusKey2));
                }
                return element;
        }
        // Reached only from case 14 when the element is not a T6.p0_2, so the accumulator passes
        // through unchanged.
        return o;
    }
}
