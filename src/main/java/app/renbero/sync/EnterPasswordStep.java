/*
 * Login step for password entry. It holds the email from the code step, a validated account id,
 * whether a new account is being created, and whether a reset is pending.
 */
package app.renbero.sync;

import kotlin.jvm.internal.Intrinsics;

public final class EnterPasswordStep implements LoginStep {
  public final boolean create;
  public final String accountId;
  public final String email;
  public final boolean resetPending;
  /**
   * The arguments come in the order email, accountId, create, resetPending, which differs from the
   * field order. createEnterPasswordStep passes create as the inverse of accountExists.
   */
  public EnterPasswordStep(String email, String accountId, boolean create, boolean resetPending) {
    this.email = email;
    this.accountId = accountId;
    this.create = create;
    this.resetPending = resetPending;
  }

  public final boolean getCreate() {
    return create;
  }

  public final boolean getResetPending() {
    return resetPending;
  }

  @Override
  public boolean equals(final Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof EnterPasswordStep)) {
      return false;
    }
    EnterPasswordStep otherStep = (EnterPasswordStep) other;
    if (!Intrinsics.areEqual(this.email, otherStep.email)) {
      return false;
    }
    if (!Intrinsics.areEqual(this.accountId, otherStep.accountId)) {
      return false;
    }
    if (this.create != otherStep.create) {
      return false;
    }
    return this.resetPending == otherStep.resetPending;
  }

  @Override
  public int hashCode() {
    // email and accountId are hashed directly, so both must be non-null.
    int result = this.email.hashCode();
    result = 31 * result + this.accountId.hashCode();
    result = 31 * result + Boolean.hashCode(this.create);
    result = 31 * result + Boolean.hashCode(this.resetPending);
    return result;
  }

  @Override
  public String toString() {
    // The printed label is "EnterPassword", and the email is printed in full.
    return "EnterPassword(email=" + this.email + ", accountId=" + this.accountId + ", create=" + this.create + ", resetPending=" + this.resetPending + ")";
  }
}
