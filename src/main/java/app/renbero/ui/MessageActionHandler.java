/*
 * Maps an int kind, fixed at construction, to one of thirty branches. Each branch takes a
 * composer-typed first argument and an Integer flag word as its second argument. Every branch asks
 * the composer's P method about the flag word. Except for kind 18, a branch whose test passes
 * calls b4_2.b with a value that j8_2.a builds from a per-branch integer constant. When the test
 * fails, the branch calls the composer's S method instead. Most branches differ only in that
 * constant, and each returns Unit.INSTANCE.
 */
package app.renbero.ui;

import B0.b4_2;
import E0.o_2;
import H6.e_2;
import P5.j8_2;
import kotlin.Unit;

/**
 * Holds no state besides kind, so one instance can serve any number of calls, and the branch it
 * takes never changes between calls.
 */
public final class MessageActionHandler implements e_2 {
    /**
     * Selects the branch in f: values 0 to 28 each have their own case, and every other int,
     * including negatives and 29 or more, falls to default.
     */
    public final int kind;

    /**
     * No range check is made here; an out-of-range k is not rejected but sends every later call to
     * the default branch.
     */
    public MessageActionHandler(int k) {
        this.kind = k;
    }

    /**
     * For any kind, p1 must be an o_2 and p2 an Integer: a p1 of another type throws
     * ClassCastException at the cast, and a null p2 throws NullPointerException when unboxed to
     * int.
     */
    @Override
    public final Object f(Object p1, Object p2) {
        // In each branch P gets two values derived from $changed: its lowest bit, and whether its
        // low two bits differ from binary 10. For $changed = 2 these are 0 and false; for 3 they
        // are 1 and true; for 6 they are 0 and false, since 6 & 3 is 2. Whether output happens
        // depends only on P's answer.
        switch (kind) {
            case 0: {
                o_2 $composer = (o_2) p1;
                int $changed = (Integer) p2;
                // Only the first argument of b4_2.b varies between branches. The remaining
                // arguments, from null through 131070, are identical in every case, so editing
                // them in one call leaves that call unlike its siblings.
                if ($composer.P($changed & 1, ($changed & 3) != 2)) {
                    b4_2.b(j8_2.a(2131820713, $composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer, 0, 0, 131070);
                } else {
                    // This path emits nothing; it calls S on the same composer that P was asked,
                    // and the branch still returns Unit.
                    $composer.S();
                }
                // Every branch returns at its end, so no case falls through into the next.
                return Unit.INSTANCE;
            }
            case 1: {
                o_2 composer = (o_2) p1;
                int $changed = (Integer) p2;
                if (composer.P($changed & 1, ($changed & 3) != 2)) {
                    // Case 1 passes 2131820719, the same constant as case 5, so kinds 1 and 5 make
                    // identical calls.
                    b4_2.b(j8_2.a(2131820719, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                } else {
                    composer.S();
                }
                return Unit.INSTANCE;
            }
            case 2: {
                o_2 $composer = (o_2) p1;
                int $changed = (Integer) p2;
                if ($composer.P($changed & 1, ($changed & 3) != 2)) {
                    // Constants do not follow kind order: case 2 uses 2131820716 while case 7 uses
                    // 2131820715, so a kind cannot be worked out from its constant or the reverse.
                    b4_2.b(j8_2.a(2131820716, $composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer, 0, 0, 131070);
                } else {
                    $composer.S();
                }
                return Unit.INSTANCE;
            }
            case 3: {
                o_2 $composer = (o_2) p1;
                int $changed = (Integer) p2;
                if ($composer.P($changed & 1, ($changed & 3) != 2)) {
                    // Case 3 shares 2131820718 with case 13, so both kinds make the same call.
                    b4_2.b(j8_2.a(2131820718, $composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer, 0, 0, 131070);
                } else {
                    $composer.S();
                }
                return Unit.INSTANCE;
            }
            case 4: {
                o_2 $composer = (o_2) p1;
                int $changed = (Integer) p2;
                if ($composer.P($changed & 1, ($changed & 3) != 2)) {
                    // Case 4 shares 2131820725 with case 20, so both kinds make the same call.
                    b4_2.b(j8_2.a(2131820725, $composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer, 0, 0, 131070);
                } else {
                    $composer.S();
                }
                return Unit.INSTANCE;
            }
            case 5: {
                o_2 $composer = (o_2) p1;
                int $changed = (Integer) p2;
                if ($composer.P($changed & 1, ($changed & 3) != 2)) {
                    // Matches case 1 in behaviour; the two differ only in the local name given to
                    // the composer, which has no effect.
                    b4_2.b(j8_2.a(2131820719, $composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer, 0, 0, 131070);
                } else {
                    $composer.S();
                }
                return Unit.INSTANCE;
            }
            case 6: {
                o_2 composer = (o_2) p1;
                int $changed = (Integer) p2;
                // Case 6 uses 2131820723, which no other branch passes, so kind 6 is the only
                // route to this call.
                if (composer.P($changed & 1, ($changed & 3) != 2)) {
                    b4_2.b(j8_2.a(2131820723, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                } else {
                    composer.S();
                }
                return Unit.INSTANCE;
            }
            case 7: {
                o_2 $composer = (o_2) p1;
                int $changed = (Integer) p2;
                if ($composer.P($changed & 1, ($changed & 3) != 2)) {
                    b4_2.b(j8_2.a(2131820715, $composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer, 0, 0, 131070);
                } else {
                    $composer.S();
                }
                return Unit.INSTANCE;
            }
            case 8: {
                o_2 $composer = (o_2) p1;
                int $changed = (Integer) p2;
                if ($composer.P($changed & 1, ($changed & 3) != 2)) {
                    b4_2.b(j8_2.a(2131820671, $composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer, 0, 0, 131070);
                } else {
                    $composer.S();
                }
                return Unit.INSTANCE;
            }
            case 9: {
                o_2 $composer = (o_2) p1;
                int $changed = (Integer) p2;
                if ($composer.P($changed & 1, ($changed & 3) != 2)) {
                    // Case 9 shares 2131820714 with case 26, so both kinds make the same call.
                    b4_2.b(j8_2.a(2131820714, $composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer, 0, 0, 131070);
                } else {
                    $composer.S();
                }
                return Unit.INSTANCE;
            }
            case 10: {
                o_2 $composer = (o_2) p1;
                int $changed = (Integer) p2;
                if ($composer.P($changed & 1, ($changed & 3) != 2)) {
                    // Unlike the four shared pairs, cases 10 and 11 each pass a constant used by
                    // no other branch.
                    b4_2.b(j8_2.a(2131820837, $composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer, 0, 0, 131070);
                } else {
                    $composer.S();
                }
                return Unit.INSTANCE;
            }
            case 11: {
                o_2 $composer = (o_2) p1;
                int $changed = (Integer) p2;
                if ($composer.P($changed & 1, ($changed & 3) != 2)) {
                    b4_2.b(j8_2.a(2131820834, $composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer, 0, 0, 131070);
                } else {
                    $composer.S();
                }
                return Unit.INSTANCE;
            }
            case 12: {
                o_2 $composer = (o_2) p1;
                int $changed = (Integer) p2;
                if ($composer.P($changed & 1, ($changed & 3) != 2)) {
                    b4_2.b(j8_2.a(2131820751, $composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer, 0, 0, 131070);
                } else {
                    $composer.S();
                }
                return Unit.INSTANCE;
            }
            case 13: {
                o_2 $composer = (o_2) p1;
                int $changed = (Integer) p2;
                if ($composer.P($changed & 1, ($changed & 3) != 2)) {
                    b4_2.b(j8_2.a(2131820718, $composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer, 0, 0, 131070);
                } else {
                    $composer.S();
                }
                return Unit.INSTANCE;
            }
            case 14: {
                o_2 $composer = (o_2) p1;
                int $changed = (Integer) p2;
                if ($composer.P($changed & 1, ($changed & 3) != 2)) {
                    b4_2.b(j8_2.a(2131820818, $composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer, 0, 0, 131070);
                } else {
                    $composer.S();
                }
                return Unit.INSTANCE;
            }
            case 15: {
                o_2 $composer = (o_2) p1;
                int $changed = (Integer) p2;
                if ($composer.P($changed & 1, ($changed & 3) != 2)) {
                    b4_2.b(j8_2.a(2131820672, $composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer, 0, 0, 131070);
                } else {
                    $composer.S();
                }
                return Unit.INSTANCE;
            }
            case 16: {
                o_2 $composer = (o_2) p1;
                int $changed = (Integer) p2;
                if ($composer.P($changed & 1, ($changed & 3) != 2)) {
                    // Cases 16 and 17 use close but distinct constants, 2131820853 and 2131820851,
                    // so each still leads to its own call.
                    b4_2.b(j8_2.a(2131820853, $composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer, 0, 0, 131070);
                } else {
                    $composer.S();
                }
                return Unit.INSTANCE;
            }
            case 17: {
                o_2 $composer = (o_2) p1;
                int $changed = (Integer) p2;
                if ($composer.P($changed & 1, ($changed & 3) != 2)) {
                    b4_2.b(j8_2.a(2131820851, $composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer, 0, 0, 131070);
                } else {
                    $composer.S();
                }
                return Unit.INSTANCE;
            }
            case 18: {
                o_2 $composer = (o_2) p1;
                int $changed = (Integer) p2;
                // Case 18 is the only branch that never calls b4_2.b. When P's test passes it does
                // nothing, and only a failing test leads to the S call, so this kind produces no
                // output for any $changed.
                if (!$composer.P($changed & 1, ($changed & 3) != 2)) {
                    $composer.S();
                }
                // Both outcomes of case 18 still return Unit.INSTANCE, like every other branch.
                return Unit.INSTANCE;
            }
            case 19: {
                o_2 $composer = (o_2) p1;
                int $changed = (Integer) p2;
                if ($composer.P($changed & 1, ($changed & 3) != 2)) {
                    b4_2.b(j8_2.a(2131820759, $composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer, 0, 0, 131070);
                } else {
                    $composer.S();
                }
                return Unit.INSTANCE;
            }
            case 20: {
                o_2 $composer = (o_2) p1;
                int $changed = (Integer) p2;
                if ($composer.P($changed & 1, ($changed & 3) != 2)) {
                    b4_2.b(j8_2.a(2131820725, $composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer, 0, 0, 131070);
                } else {
                    $composer.S();
                }
                return Unit.INSTANCE;
            }
            case 21: {
                o_2 $composer = (o_2) p1;
                int $changed = (Integer) p2;
                if ($composer.P($changed & 1, ($changed & 3) != 2)) {
                    b4_2.b(j8_2.a(2131820598, $composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer, 0, 0, 131070);
                } else {
                    $composer.S();
                }
                return Unit.INSTANCE;
            }
            case 22: {
                o_2 $composer = (o_2) p1;
                int $changed = (Integer) p2;
                if ($composer.P($changed & 1, ($changed & 3) != 2)) {
                    // Case 22 passes 2131820579, the smallest constant in the switch; like cases
                    // 21 and 23 to 25, it is used by no other branch.
                    b4_2.b(j8_2.a(2131820579, $composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer, 0, 0, 131070);
                } else {
                    $composer.S();
                }
                return Unit.INSTANCE;
            }
            case 23: {
                o_2 $composer = (o_2) p1;
                int $changed = (Integer) p2;
                if ($composer.P($changed & 1, ($changed & 3) != 2)) {
                    b4_2.b(j8_2.a(2131820591, $composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer, 0, 0, 131070);
                } else {
                    $composer.S();
                }
                return Unit.INSTANCE;
            }
            case 24: {
                o_2 $composer = (o_2) p1;
                int $changed = (Integer) p2;
                if ($composer.P($changed & 1, ($changed & 3) != 2)) {
                    b4_2.b(j8_2.a(2131820587, $composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer, 0, 0, 131070);
                } else {
                    $composer.S();
                }
                return Unit.INSTANCE;
            }
            case 25: {
                o_2 $composer = (o_2) p1;
                int $changed = (Integer) p2;
                if ($composer.P($changed & 1, ($changed & 3) != 2)) {
                    b4_2.b(j8_2.a(2131820588, $composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer, 0, 0, 131070);
                } else {
                    $composer.S();
                }
                return Unit.INSTANCE;
            }
            case 26: {
                o_2 $composer = (o_2) p1;
                int $changed = (Integer) p2;
                if ($composer.P($changed & 1, ($changed & 3) != 2)) {
                    b4_2.b(j8_2.a(2131820714, $composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer, 0, 0, 131070);
                } else {
                    $composer.S();
                }
                return Unit.INSTANCE;
            }
            case 27: {
                o_2 $composer = (o_2) p1;
                int $changed = (Integer) p2;
                if ($composer.P($changed & 1, ($changed & 3) != 2)) {
                    b4_2.b(j8_2.a(2131820589, $composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer, 0, 0, 131070);
                } else {
                    $composer.S();
                }
                return Unit.INSTANCE;
            }
            case 28: {
                o_2 $composer = (o_2) p1;
                int $changed = (Integer) p2;
                // Case 28 is the highest explicit kind; anything beyond it goes to default.
                if ($composer.P($changed & 1, ($changed & 3) != 2)) {
                    b4_2.b(j8_2.a(2131820809, $composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer, 0, 0, 131070);
                } else {
                    $composer.S();
                }
                return Unit.INSTANCE;
            }
            // The default branch handles kind 29 and also any value outside 0 to 28, so an
            // unexpected kind still makes the call with 2131820744 rather than throwing.
            default: {
                o_2 $composer = (o_2) p1;
                int $changed = (Integer) p2;
                if ($composer.P($changed & 1, ($changed & 3) != 2)) {
                    b4_2.b(j8_2.a(2131820744, $composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer, 0, 0, 131070);
                } else {
                    $composer.S();
                }
                // Returning Unit.INSTANCE from every branch means f never gives back a value that
                // differs by kind or by $changed.
                return Unit.INSTANCE;
            }
        }
    }
}
