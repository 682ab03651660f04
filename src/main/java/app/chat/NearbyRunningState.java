/*
 * Value state for a running condition holding a nearby count, where equality and hash depend only
 * on that count.
 */
package app.chat;

import app.galrabex.BaseValue;

public final class NearbyRunningState extends BaseValue {
    public final int nearby;

    public NearbyRunningState(int nearby) {
        this.nearby = nearby;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NearbyRunningState)) {
            return false;
        }
        NearbyRunningState nearbyRunningState = (NearbyRunningState) obj;
        // Only the count is compared, so two instances with count 3 are equal and share
        // Integer.hashCode(3), which is 3.
        return this.nearby == nearbyRunningState.nearby;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.nearby);
    }

    @Override
    public final String toString() {
        return org.bouncycastle.jcajce.provider.digest.a_2.f(new StringBuilder("Running(nearby="), this.nearby, ")");
    }
}
