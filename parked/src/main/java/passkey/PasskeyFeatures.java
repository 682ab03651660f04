/*
 * Defines two shared FeatureId constants, both built with 1L, for authenticator availability in
 * general and per credential.
 */
package passkey;

import features.FeatureId;

public abstract class PasskeyFeatures {
    public static final FeatureId userVerifyingAuthenticator = new FeatureId(1L, "is_user_verifying_platform_authenticator_available");

    public static final FeatureId userVerifyingAuthenticatorForCredential = new FeatureId(1L, "is_user_verifying_platform_authenticator_available_for_credential");
}
