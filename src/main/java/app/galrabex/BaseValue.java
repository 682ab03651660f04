package app.galrabex;

/**
 * The later onboarding's readiness state, the value its readiness banner shows:
 * {@code app.chat.NearbyRunningState} (running, with the count of nearby phones) is one of its kinds.
 */
public abstract class BaseValue {
}
