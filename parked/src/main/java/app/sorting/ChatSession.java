/*
 * Immutable value pairing a person key with an action, an optional device id and a route state,
 * with equality and hashing over all four fields.
 */
package app.sorting;

import runtime.Intrinsics;

import app.renbero.shared.identity.PersonAction;
import app.renbero.shared.identity.PersonRouteState;

public final class ChatSession {
    public final String personKey;
    public final PersonAction action;
    public final String deviceIdHex;
    public final PersonRouteState route;

    public ChatSession(
            String personKey,
            PersonAction action,
            String deviceIdHex,
            PersonRouteState route
    ) {
        super();
        // Only personKey is checked here; hashCode also dereferences action and route, so those
        // need to be non-null before hashing, while deviceIdHex may be null.
        Intrinsics.checkNotNullParameter(personKey, "personKey");
        this.personKey = personKey;
        this.action = action;
        this.deviceIdHex = deviceIdHex;
        this.route = route;
    }

    public final String getDeviceIdHex() {
        return this.deviceIdHex;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ChatSession)) {
            return false;
        }
        ChatSession that = (ChatSession) other;
        if (!Intrinsics.areEqual(this.personKey, that.personKey)) {
            return false;
        }
        // Action and route are compared by reference, which matches value equality for enum
        // constants.
        if (this.action != that.action) {
            return false;
        }
        if (!Intrinsics.areEqual(this.deviceIdHex, that.deviceIdHex)) {
            return false;
        }
        return this.route == that.route;
    }

    @Override
    public int hashCode() {
        // Chains the fields with multiplier 31 in the order personKey, action, deviceIdHex, route,
        // using 0 for a null device id.
        int result = this.personKey.hashCode() * 31;
        result = (result + this.action.hashCode()) * 31;
        int deviceHash = this.deviceIdHex == null ? 0 : this.deviceIdHex.hashCode();
        result = ((result + deviceHash) * 31) + this.route.hashCode();
        return result;
    }

    public String toString() {
        return "PersonRouteSelection(personKey=" + this.personKey + ", action=" + this.action + ", deviceIdHex=" + this.deviceIdHex + ", route=" + this.route + ")";
    }
}
