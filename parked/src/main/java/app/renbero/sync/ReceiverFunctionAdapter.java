/*
 * Wraps a bound function reference as a one-argument Kotlin Function1 whose work is chosen by an
 * integer kind fixed at construction, with the target object held by the FunctionReference base as
 * receiver. invoke casts the argument and the receiver to the types that kind expects. It then
 * signs a byte array with IdentityKeys, hashes it with SHA-256, queues a focus action on a
 * FocusRoot, asks the Android FocusFinder for a next focus candidate in a direction, or hands an
 * encrypted LAN connection to LanPeerManager. Any throwable raised along the way, checked ones
 * included, leaves invoke unchanged through rethrow. The class keeps no state of its own beyond
 * the kind, so one instance can be invoked repeatedly.
 */
package app.renbero.sync;

import android.graphics.Rect;
import android.view.FocusFinder;
import android.view.View;

import app.renbero.core.FocusRoot;
import app.renbero.crypto.IdentityKeys;
import app.renbero.lan2.EncryptedLanConnection;
import app.renbero.lan2.LanPeerManager;

import app.circle.envelope.CircleInviteService;
import app.circle.envelope.EnvelopeDigest;

import focus.FocusDirectionMapper;
import focus.FocusEvent;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import geometry.FocusBounds;
import graphics.PlatformContext;
import jvm.FunctionReference;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import runtime.ActionVector;

import java.security.MessageDigest;

// Adapts a function reference to Function1; the kind selects the referenced target.
public final class ReceiverFunctionAdapter extends FunctionReference implements Function1 {
    /**
     * Selects the target in invoke: most values sign the bytes with IdentityKeys, 3, 7 and 17 hash
     * them, 27 and 28 handle focus, and any other value treats the argument as a LAN connection.
     */
    public final int I_kind;

    /**
     * The first six arguments are forwarded to the base constructor in the reordered sequence
     * shown, and only the last int is kept here as the kind.
     */
    public ReceiverFunctionAdapter(int i, Object obj, Class cls, String str, String str2, int i2, int i3) {
        super(i, i2, cls, obj, str, str2);
        // The kind is final, so an instance always takes the same branch. It must fit the
        // receiver: for example, kind 3 needs an EnvelopeDigest and kind 28 a FocusRoot, or invoke
        // fails at the cast.
        this.I_kind = i3;
    }

    /**
     * The receiver and argument types must match the kind; a mismatch fails with
     * ClassCastException at the cast.
     */
    @Override
    public final Object invoke(Object p0) {
        // The try spans every branch so that a checked exception can leave this undeclared method,
        // such as NoSuchAlgorithmException from MessageDigest.getInstance in kind 3.
        try {
            // Dispatch is a plain integer switch with no shared code between cases. Adding a kind
            // means adding a case here and constructing with that number and a matching receiver.
            // Values below 0 or above 28 reach the default branch.
            switch (this.I_kind) {
                case 0: {
                    byte[] data = (byte[]) p0;
                    // A null argument passes the cast but is rejected here, reported under the
                    // parameter name p0, before the receiver is touched.
                    Intrinsics.checkNotNullParameter(data, "p0");
                    // The signature is whatever signWithIdentity returns for these bytes, and the
                    // adapter returns it unchanged.
                    return ((IdentityKeys) this.receiver).signWithIdentity(data);
                }
                case 1: {
                    byte[] data = (byte[]) p0;
                    Intrinsics.checkNotNullParameter(data, "p0");
                    return ((IdentityKeys) this.receiver).signWithIdentity(data);
                }
                case 2: {
                    byte[] data = (byte[]) p0;
                    Intrinsics.checkNotNullParameter(data, "p0");
                    return ((IdentityKeys) this.receiver).signWithIdentity(data);
                }
                case 3: {
                    byte[] data = (byte[]) p0;
                    Intrinsics.checkNotNullParameter(data, "p0");
                    ((EnvelopeDigest) this.receiver).getClass();
                    // The receiver is only cast to EnvelopeDigest and null-checked on the line
                    // above. The hash comes from a fresh MessageDigest instance, so calls share no
                    // digest state and the result is always 32 bytes, even for an empty array.
                    byte[] digest = MessageDigest.getInstance("SHA-256").digest(data);
                    // Guards the platform call's return value, which Kotlin treats as possibly
                    // null, before it becomes the result.
                    Intrinsics.checkNotNullExpressionValue(digest, "digest(...)");
                    return digest;
                }
                case 4: {
                    byte[] data = (byte[]) p0;
                    Intrinsics.checkNotNullParameter(data, "p0");
                    return ((IdentityKeys) this.receiver).signWithIdentity(data);
                }
                case 5: {
                    byte[] data = (byte[]) p0;
                    Intrinsics.checkNotNullParameter(data, "p0");
                    return ((IdentityKeys) this.receiver).signWithIdentity(data);
                }
                case 6: {
                    byte[] data = (byte[]) p0;
                    Intrinsics.checkNotNullParameter(data, "p0");
                    return ((IdentityKeys) this.receiver).signWithIdentity(data);
                }
                case 7: {
                    byte[] data = (byte[]) p0;
                    Intrinsics.checkNotNullParameter(data, "p0");
                    ((CircleInviteService) this.receiver).getClass();
                    // Unlike kind 3, hashing is delegated to the static
                    // CircleInviteService.sha256. The receiver matters only for the cast and null
                    // check above.
                    return CircleInviteService.sha256(data);
                }
                case 8: {
                    byte[] data = (byte[]) p0;
                    Intrinsics.checkNotNullParameter(data, "p0");
                    return ((IdentityKeys) this.receiver).signWithIdentity(data);
                }
                case 9: {
                    byte[] data = (byte[]) p0;
                    Intrinsics.checkNotNullParameter(data, "p0");
                    return ((IdentityKeys) this.receiver).signWithIdentity(data);
                }
                case 10: {
                    byte[] data = (byte[]) p0;
                    Intrinsics.checkNotNullParameter(data, "p0");
                    return ((IdentityKeys) this.receiver).signWithIdentity(data);
                }
                case 11: {
                    byte[] data = (byte[]) p0;
                    Intrinsics.checkNotNullParameter(data, "p0");
                    return ((IdentityKeys) this.receiver).signWithIdentity(data);
                }
                case 12: {
                    byte[] data = (byte[]) p0;
                    Intrinsics.checkNotNullParameter(data, "p0");
                    return ((IdentityKeys) this.receiver).signWithIdentity(data);
                }
                case 13: {
                    byte[] data = (byte[]) p0;
                    Intrinsics.checkNotNullParameter(data, "p0");
                    return ((IdentityKeys) this.receiver).signWithIdentity(data);
                }
                case 14: {
                    byte[] data = (byte[]) p0;
                    Intrinsics.checkNotNullParameter(data, "p0");
                    return ((IdentityKeys) this.receiver).signWithIdentity(data);
                }
                case 15: {
                    byte[] data = (byte[]) p0;
                    Intrinsics.checkNotNullParameter(data, "p0");
                    return ((IdentityKeys) this.receiver).signWithIdentity(data);
                }
                case 16: {
                    byte[] data = (byte[]) p0;
                    Intrinsics.checkNotNullParameter(data, "p0");
                    return ((IdentityKeys) this.receiver).signWithIdentity(data);
                }
                case 17: {
                    byte[] data = (byte[]) p0;
                    Intrinsics.checkNotNullParameter(data, "p0");
                    ((CircleInviteService) this.receiver).getClass();
                    // Behaves exactly like kind 7.
                    return CircleInviteService.sha256(data);
                }
                case 18: {
                    byte[] data = (byte[]) p0;
                    Intrinsics.checkNotNullParameter(data, "p0");
                    return ((IdentityKeys) this.receiver).signWithIdentity(data);
                }
                case 19: {
                    byte[] data = (byte[]) p0;
                    Intrinsics.checkNotNullParameter(data, "p0");
                    return ((IdentityKeys) this.receiver).signWithIdentity(data);
                }
                case 20: {
                    byte[] data = (byte[]) p0;
                    Intrinsics.checkNotNullParameter(data, "p0");
                    return ((IdentityKeys) this.receiver).signWithIdentity(data);
                }
                case 21: {
                    byte[] data = (byte[]) p0;
                    Intrinsics.checkNotNullParameter(data, "p0");
                    return ((IdentityKeys) this.receiver).signWithIdentity(data);
                }
                case 22: {
                    byte[] data = (byte[]) p0;
                    Intrinsics.checkNotNullParameter(data, "p0");
                    return ((IdentityKeys) this.receiver).signWithIdentity(data);
                }
                case 23: {
                    byte[] data = (byte[]) p0;
                    Intrinsics.checkNotNullParameter(data, "p0");
                    return ((IdentityKeys) this.receiver).signWithIdentity(data);
                }
                case 24: {
                    byte[] data = (byte[]) p0;
                    Intrinsics.checkNotNullParameter(data, "p0");
                    return ((IdentityKeys) this.receiver).signWithIdentity(data);
                }
                case 25: {
                    byte[] data = (byte[]) p0;
                    Intrinsics.checkNotNullParameter(data, "p0");
                    return ((IdentityKeys) this.receiver).signWithIdentity(data);
                }
                case 26: {
                    byte[] data = (byte[]) p0;
                    Intrinsics.checkNotNullParameter(data, "p0");
                    return ((IdentityKeys) this.receiver).signWithIdentity(data);
                }
                case 27: {
                    // This branch only stores the function and never calls it.
                    Function0 function0 = (Function0) p0;
                    ActionVector pendingActions = ((FocusRoot) this.receiver).pendingActions;
                    // Adds the action only once, so registering the same function twice leaves one
                    // pending entry.
                    if (pendingActions.indexOf(function0) < 0) {
                        pendingActions.add(function0);
                    }
                    // The result is Unit because this branch only changes the receiver's queue.
                    return Unit.INSTANCE;
                }
                case 28: {
                    // Only the direction field of the event is read. Nothing else in the event
                    // affects the result.
                    int direction = ((FocusEvent) p0).direction;
                    FocusRoot focusRoot = (FocusRoot) this.receiver;
                    // Calling getClass on the receiver fails fast if it is null, before any focus
                    // lookup.
                    focusRoot.getClass();
                    boolean moved;
                    // Directions 7 and 8 never move focus and return false without consulting the
                    // FocusFinder.
                    if (direction != 7 && direction != 8) {
                        // The mapper converts the event's direction to the int that FocusFinder
                        // takes, or returns null when there is no such value.
                        Number focusDirection = FocusDirectionMapper.toFocusDirection(direction);
                        if (focusDirection == null) {
                            // A direction with no platform mapping is an error, not a no-move
                            // result.
                            throw new IllegalStateException("Invalid focus direction");
                        }
                        int intValue = focusDirection.intValue();
                        FocusBounds focusBounds = focusRoot.focusBounds();
                        // Bounds are converted to an Android Rect only when the root reports some.
                        // A null rect here selects the search from the currently focused view
                        // below.
                        Rect rect = focusBounds != null ? PlatformContext.toAndroidRect(focusBounds) : null;
                        FocusFinder focusFinder = FocusFinder.getInstance();
                        // With no current focus bounds the search starts from the focused view;
                        // otherwise it starts from the bounds rectangle.
                        View nextFocus = rect == null
                                ? focusFinder.findNextFocus(focusRoot, focusRoot.findFocus(), intValue)
                                : focusFinder.findNextFocusFromRect(focusRoot, rect, intValue);
                        if (nextFocus != null) {
                            // A found view still counts as moved only if it passes the candidate
                            // check against the direction and rectangle.
                            moved = FocusDirectionMapper.isValidCandidate(nextFocus, intValue, rect);
                        } else {
                            moved = false;
                        }
                    } else {
                        moved = false;
                    }
                    // Boxed to Boolean because invoke returns Object. It is true only when a
                    // candidate was found and passed the check. No view is given focus by this
                    // branch.
                    return moved;
                }
                default: {
                    // Any kind outside 0 to 28 lands here, so the receiver must be a
                    // LanPeerManager and the argument an EncryptedLanConnection.
                    EncryptedLanConnection connection = (EncryptedLanConnection) p0;
                    Intrinsics.checkNotNullParameter(connection, "p0");
                    ((LanPeerManager) this.receiver).onConnection(connection);
                    // The adapter returns Unit whatever onConnection does, so callers get no value
                    // from this branch.
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable thrown) {
            // Every failure, checked ones included, propagates unchanged to the caller.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast makes the compiler accept throwing a checked exception from a method
        // that does not declare it.
        throw (T) thrown;
    }
}
