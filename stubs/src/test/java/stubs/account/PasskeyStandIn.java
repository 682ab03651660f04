/*
 * Stand-in for the system passkey provider behind Credential Manager (stub, not part of the app).
 * No passkey provider runs on this machine; this plain class answers the two WebAuthn requests the
 * account screens pass to Credential Manager: a creation request (register) and a get request
 * (sign in). It keeps the passkeys it made in memory, per relying party, shared by every device of
 * the process (like a synced passkey), and writes the public-key credential JSON a provider
 * returns, with clientDataJSON carrying the request's challenge. It does not sign: the account
 * server stand-in checks the ceremony's challenge and the credential id.
 */
package stubs.account;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PasskeyStandIn {
    private final SecureRandom random = new SecureRandom();
    private final Map<String, List<String>> credentialsByRp = new HashMap<>();

    /** Answers a creation request (CreatePublicKeyCredentialRequest.requestJson) with a new passkey. */
    public synchronized String register(String requestJson) throws JSONException {
        JSONObject request = new JSONObject(requestJson);
        String rpId = request.getJSONObject("rp").getString("id");
        String id = token(16);
        // excludeCredentials is never read, so an account can register twice; a real authenticator
        // refuses when a listed credential already exists.
        credentialsByRp.computeIfAbsent(rpId, k -> new ArrayList<>()).add(id);
        JSONObject response = new JSONObject()
                .put("clientDataJSON", clientData("webauthn.create", request.getString("challenge")))
                .put("attestationObject", token(32))
                .put("transports", new org.json.JSONArray().put("internal"));
        return credential(id, response).toString();
    }

    /**
     * Answers a get request (GetPublicKeyCredentialOption.requestJson) with the newest passkey of
     * its relying party; throws when there is none, as the provider reports "no credential".
     */
    public synchronized String authenticate(String requestJson) throws JSONException {
        JSONObject request = new JSONObject(requestJson);
        List<String> ids = credentialsByRp.get(request.getString("rpId"));
        if (ids == null || ids.isEmpty()) {
            throw new IllegalStateException("no passkey for " + request.getString("rpId"));
        }
        // allowCredentials is ignored and the newest passkey wins; a real provider offers only
        // listed credentials for the user to pick.
        String id = ids.get(ids.size() - 1);
        JSONObject response = new JSONObject()
                .put("clientDataJSON", clientData("webauthn.get", request.getString("challenge")))
                .put("authenticatorData", token(37))
                .put("signature", token(64));
        return credential(id, response).toString();
    }

    private JSONObject credential(String id, JSONObject response) throws JSONException {
        return new JSONObject()
                .put("id", id)
                .put("rawId", id)
                .put("type", "public-key")
                .put("authenticatorAttachment", "platform")
                .put("response", response)
                .put("clientExtensionResults", new JSONObject());
    }

    private static String clientData(String type, String challenge) throws JSONException {
        String json = new JSONObject().put("type", type).put("challenge", challenge).put("origin", "android:apk-key-hash:stand-in").toString();
        return Base64.getUrlEncoder().withoutPadding().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }

    private String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }
}
