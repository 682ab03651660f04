package app.renbero.sync;

/** A step of the e-mail login flow: nothing yet (EmptyState), code sent (EnterCode), password (EnterPasswordStep). */
public interface LoginStep {
}
